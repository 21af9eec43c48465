/*
 * Model of a sent message under the message:sent event name, with the same ten JSON-mapped fields
 * as a received message. fromMessage builds the payload from a Message's getters, and toMessage
 * passes the fields back into the Message constructor in the same order. As a result, each value
 * crosses unchanged in both directions. The full constructor first calls the no-arg constructor so
 * that the event name is set before any field.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.message.LinkPreview;
import im.crisp.client.internal.message.Message;
import im.crisp.client.internal.message.User;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.payload.Event;

import java.util.Date;
import java.util.List;

/**
 * A payload model for sent messages
 */
@SuppressWarnings("unused")
public final class MessageSent extends Event {

    public static final String EVENT_NAME = "message:sent";

    @SerializedName("content")
    private @NonNull MessageContent content;

    @SerializedName("fingerprint")
    private long fingerprint;

    @SerializedName("from")
    private @NonNull Message.Sender from;

    /**
     * Maps the is_me key, filled from Message.isFromMe and passed back in the same position.
     */
    @SerializedName("is_me")
    private boolean isMe;

    @SerializedName("origin")
    private @NonNull Message.Origin origin;

    @SerializedName("preview")
    private @Nullable List<LinkPreview> preview;

    @SerializedName("timestamp")
    private @NonNull Date timestamp;

    @SerializedName("type")
    private @NonNull Message.MessageType type;

    /**
     * Maps the read key; it sits beside isMe in the argument lists, and both are booleans, so the
     * compiler cannot tell them apart.
     */
    @SerializedName("read")
    private boolean read;

    @SerializedName("user")
    private @NonNull User user;

    /**
     * eventName is transient in BasePayload, so it is assigned here rather than parsed, and both
     * construction paths depend on this.
     */
    public MessageSent() {
        super();

        this.eventName = EVENT_NAME;
    }

    public MessageSent(@NonNull MessageContent content,
                       long fingerprint,
                       @NonNull Message.Sender from,
                       boolean isMe,
                       @NonNull Message.Origin origin,
                       @Nullable List<LinkPreview> preview,
                       @NonNull Date timestamp,
                       @NonNull Message.MessageType type,
                       boolean read,
                       @NonNull User user) {
        this();

        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
    }

    /**
     * Each getter result goes to the constructor parameter at the same position; the ordering must
     * stay in step with both the constructor and toMessage.
     */
    public static @NonNull MessageSent fromMessage(@NonNull Message message) {
        return new MessageSent(
                message.getContent(),
                message.getFingerprint(),
                message.getSender(),
                message.isFromMe(),
                message.getOrigin(),
                message.getPreview(),
                message.getTimestamp(),
                message.getType(),
                message.isRead(),
                message.getUser()
        );
    }

    /**
     * Passes the fields back in fromMessage's order, so a Message converted to this payload and
     * back keeps the same content, fingerprint, sender and flags.
     */
    public Message toMessage() {
        return new Message(
                this.content,
                this.fingerprint,
                this.from,
                this.isMe,
                this.origin,
                this.preview,
                this.timestamp,
                this.type,
                this.read,
                this.user
        );
    }
}
