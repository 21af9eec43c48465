/*
 * Carries a message edit under the message:updated event name: the fingerprint of the edited
 * message and its new content. fromMessage takes just those two values from a Message, and the two
 * getters return them unchanged.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.message.Message;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.payload.Event;

/**
 * A payload model for updating messages
 */
@SuppressWarnings("unused")
public class MessageUpdated extends Event {
    public static final String EVENT_NAME = "message:updated";

    @SerializedName("fingerprint")
    private long fingerprint;

    @SerializedName("content")
    private @NonNull MessageContent content;

    public MessageUpdated() {
        super();

        this.eventName = EVENT_NAME;
    }

    /**
     * Parameter order is fingerprint, then content; fromMessage passes them in that order.
     */
    public MessageUpdated(long fingerprint,
                          @NonNull MessageContent content) {
        this();

        this.content = content;
        this.fingerprint = fingerprint;
    }

    /**
     * Copies only the fingerprint and content; sender, timestamp and flags of the Message are not
     * carried.
     */
    public static @NonNull MessageUpdated fromMessage(@NonNull Message message) {
        return new MessageUpdated(
                message.getFingerprint(),
                message.getContent()
        );
    }

    public final @NonNull MessageContent getContent() {
        return content;
    }

    public final long getFingerprint() {
        return fingerprint;
    }
}
