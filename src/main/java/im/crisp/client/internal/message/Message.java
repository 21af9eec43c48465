package im.crisp.client.internal.message;

import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.Crisp;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.event.SessionJoined;
import im.crisp.client.internal.payload.event.Settings;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.AudioContent;
import im.crisp.client.internal.model.content.FieldContent;
import im.crisp.client.internal.model.content.FileContent;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.PickerContent;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java serialization is handled by the readObject and writeObject methods below. Most fields
 * travel as Gson JSON strings inside the object stream.
 */
public final class Message implements Serializable {

    /**
     * Type of a list of link previews.
     */
    public static final Type LIST_TYPE = new TypeToken<List<LinkPreview>>() { }.getType();
    /**
     * JSON key for the content of the message.
     */
    public static final String CONTENT_KEY = "content";
    /**
     * JSON key for the content type of the message.
     */
    public static final String TYPE_KEY = "type";

    /**
     * The content of this message.
     */
    @SerializedName("content")
    private MessageContent content;
    /**
     * The fingerprint identifying the message.
     */
    @SerializedName("fingerprint")
    private long fingerprint;
    /**
     * The message sender.
     */
    @SerializedName("from")
    private Sender sender;
    /**
     * Indicates whether this message was sent by the current user.
     */
    @SerializedName("is_me")
    private boolean fromMe;
    /**
     * The source of the message, like network, chat, history..
     */
    @SerializedName("origin")
    private Origin origin;
    /**
     * Link previews of the message.
     */
    @SerializedName("preview")
    @Nullable
    private List<LinkPreview> preview;
    /**
     * The timestamp of the message.
     */
    @SerializedName("timestamp")
    private Date timestamp;
    /**
     * The internal message date, set from {@link #timestamp} on creation.
     */
    private transient Date date;
    /**
     * The message type: text, file, animation, audio, picker, or field.
     * For those types, the content structure varies.
     */
    @SerializedName("type")
    private MessageType type;
    /**
     * Whether this message was already read.
     */
    @SerializedName("read")
    private boolean read;
    /**
     * Details about the sending user.
     */
    @SerializedName("user")
    @Nullable
    private User user;

    /**
     * Whether this message was sent.
     */
    private transient boolean sent;
    /**
     * Whether this message was delivered.
     */
    private transient boolean delivered;
    /**
     * Whether this message is the typing indicator.
     */
    private transient boolean typing;
    /**
     * Whether this message is pending.
     */
    private transient boolean pending;
    /**
     * Whether this message is visible.
     */
    private transient boolean visible = true;
    /**
     * Whether this message is highlighted.
     */
    private transient boolean highlighted = false;

    /**
     * Constructs a new Message model object.
     *
     * @param content     The content of this message.
     * @param fingerprint The fingerprint identifying the message.
     * @param sender      The message sender.
     * @param fromMe      Indicates whether this message was sent by the current user.
     * @param origin      The source of the message, like network, chat, history..
     * @param preview     A list of link previews.
     * @param timestamp   The timestamp of the message.
     * @param type        The message type. For each type, the content structure varies.
     * @param read        Whether this message was already read.
     * @param user        Details about the sending user.
     */
    public Message(
            MessageContent content,
            long fingerprint,
            Sender sender,
            boolean fromMe,
            Origin origin,
            @Nullable List<LinkPreview> preview,
            Date timestamp,
            MessageType type,
            boolean read,
            @Nullable User user
    ) {
        this.content = content;
        this.fingerprint = fingerprint;
        this.sender = sender;
        this.fromMe = fromMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        // Both fields start as the same Date. setDate later replaces only the display date.
        this.date = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
    }

    /**
     * Constructs a Message from {@link MessageContent}.
     * This constructor is used internally for user message and operator message creation.
     *
     * @param origin  The origin of the message.
     * @param content The content of the message.
     * @param fromOperator {@code true} if this message should be considered as sent by operator,
     *                     {@code false} by user.
     * @throws IllegalStateException if there is no session.
     */
    private Message(Origin origin, MessageContent content, boolean fromOperator) {
        SessionJoined session = ServiceLocator.getInstance().getSession();
        if (session == null) {
            // Thrown before any field is set, so no half-built message escapes.
            throw new IllegalStateException("no_session");
        }
        this.origin = origin;
        this.content = content;
        // The lookup uses the exact runtime class. A subclass of a content type gets a null type.
        this.type = MessageType.CLASS_TO_TYPE.get(content.getClass());
        // Timestamp and date share one Date. The fingerprint is derived from that same instant.
        this.timestamp = this.date = new Date();
        this.fingerprint = Utils.getFingerprint(timestamp);
        this.sender = fromOperator ? Sender.OPERATOR : Sender.USER;
        this.fromMe = !fromOperator;
        this.preview = null;
        this.read = false;
        // Locally created messages start as already sent and delivered.
        this.sent = true;
        this.delivered = true;

        final String sessionId = session.getSessionId();
        final String locale = session.getLocale();
        this.user = fromOperator ? User.createSystem() : new User(locale, sessionId);
    }

    /**
     * Creates a message to temporary display that operator is typing.
     *
     * @return a message with the text content {@code "typing…"}.
     */
    public static Message createTyping() {
        MessageContent content = new TextContent("typing…");
        // Fixed negative fingerprints mark synthetic messages: -10001 welcome, -10002 picker,
        // -10003 typing. Because equals compares fingerprints, any two typing messages are equal.
        long fingerprint = -10003;
        Sender sender = Sender.OPERATOR;
        boolean fromMe = false;
        Origin origin = new Origin(Origin.OriginType.CHAT);
        List<LinkPreview> preview = null;
        Date timestamp = Utils.TYPING_DATE;
        MessageType type = MessageType.TEXT;
        boolean read = true;
        User user = User.createSystem();
        Message message = new Message(
                content,
                fingerprint,
                sender,
                fromMe,
                origin,
                preview,
                timestamp,
                type,
                read,
                user
        );
        // The constructor leaves this flag false, so it is set afterwards.
        message.typing = true;
        return message;
    }

    /**
     * Creates a message sent by the user from given {@link MessageContent}.
     *
     * @param content The content of the newly created message.
     * @return The created message.
     */
    public static Message create(MessageContent content) {
        return create(content, false);
    }

    /**
     * Creates a message from given {@link MessageContent}.
     *
     * @param content The content of the newly created message.
     * @param fromOperator {@code true} if this message should be considered as sent by operator,
     *                     {@code false} by user.
     * @return The created message.
     */
    public static Message create(MessageContent content, boolean fromOperator) {
        Origin initialOrigin = new Origin(Origin.OriginType.CHAT);
        return new Message(initialOrigin, content, fromOperator);
    }

    /**
     * Creates a welcome message.
     * <p>
     * The content is the localized string {@code "crisp_theme_welcome_$THEME_chat"},
     * formatted with the name from the current {@link Settings}.
     * The preview is built from the helpdesk address, when there is one.
     *
     * @param date The date of the message.
     * @return The welcome message.
     */
    public static Message createWelcome(@NonNull Date date) {
        final ServiceLocator serviceLocator = ServiceLocator.getInstance();
        final Settings settings = serviceLocator.getSettings();
        // Without settings the resource name becomes "crisp_theme_welcome_default_chat".
        final String theme = settings != null ? settings.chatSettings.welcomeMessage : ChatSettings.defaultValue;
        final String helpdeskName = settings != null ? settings.website : null;
        final Resources resources = Crisp.getContext().getResources();
        final int resourceId = Utils.getStringResourceId(
                "crisp_theme_welcome_" + theme + "_chat"
        );
        // helpdeskName fills the format argument of the string. It is null when there are no
        // settings.
        final String text = resources.getString(resourceId, helpdeskName);
        final MessageContent content = new TextContent(text);
        final Uri helpdeskUri = settings != null && settings.channels.hasHelpdesk()
                ? settings.channels.getHelpdeskChannel().getUri() : null;
        final LinkPreview preview = helpdeskUri != null ? LinkPreview.fromUri(helpdeskUri) : null;
        final Sender sender = Sender.OPERATOR;
        final Origin origin = new Origin(Origin.OriginType.CHAT);
        // The list always has exactly one element, which is null when there is no helpdesk.
        // getFirstPreview() then returns null.
        final List<LinkPreview> previews = Collections.singletonList(preview);
        final MessageType type = MessageType.TEXT;
        final boolean read = true;
        final User user = User.createSystem();
        return new Message(
                content,
                -10001L,
                sender,
                false,
                origin,
                previews,
                date,
                type,
                read,
                user
        );
    }

    /**
     * Creates a message with a picker from current {@link Settings}.
     *
     * @param date  The date of the message.
     * @return The picker message, or {@code null} if no picker should be shown.
     */
    public static Message createPicker(@NonNull Date date) {
        return createPicker(date, false);
    }

    /**
     * Creates a message with a picker from current {@link Settings}.
     * <p>
     * Returns {@code null} when there are no settings, the picker is disabled or there is no session.
     * <ul>
     *     <li>If {@code forcePicker} is {@code false}, the picker is only added when the session
     *     asks for it, with the identity type stored in the session.</li>
     *     <li>If {@code forcePicker} is {@code true}, the picker asks for the email,
     *     or the phone when email is not a contact method, and this choice is stored in the session.</li>
     * </ul>
     *
     * @param date  The date of the message.
     * @param forcePicker {@code true} to always add the picker with an email or phone field.
     * @return The picker message, or {@code null} otherwise.
     */
    public static Message createPicker(@NonNull Date date, boolean forcePicker) {
        final ServiceLocator serviceLocator = ServiceLocator.getInstance();
        final Settings settings = serviceLocator.getSettings();
        final SessionJoined session = serviceLocator.getSession();
        if (settings == null || !settings.chatSettings.requiresIdentity() || session == null) {
            return null;
        } else if (!(forcePicker || session.isRequirementPending())) {
            return null;
        }
        final ChatState.Intent.Identity identity;
        if (forcePicker) {
            // Email is preferred. Phone is used whenever email is not among the contact methods.
            if (settings.chatSettings.getIdentityMethods().contains(ChatSettings.ContactMethod.EMAIL)) {
                identity = ChatState.Intent.Identity.EMAIL;
            } else {
                identity = ChatState.Intent.Identity.PHONE;
            }
            // Storing the choice in the session means later calls without forcePicker reuse this
            // identity type.
            session.getStorageSession().setIdentity(identity);
        } else {
            identity = session.getStorageSession().getIdentity();
        }
        final PickerContent picker = PickerContent.create(identity);
        // A null picker content yields no message rather than an empty picker.
        if (picker == null) {
            return null;
        }
        return new Message(
                picker,
                -10002L,
                Sender.OPERATOR,
                false,
                new Origin(Origin.OriginType.CHAT),
                null,
                date,
                MessageType.PICKER,
                true,
                User.createSystem()
        );
    }

    /**
     * Returns a new list in the same order and leaves the input unchanged. An empty input gives an
     * empty list.
     */
    public static List<Message> filterNonNull(@NonNull List<Message> messages) {
        final List<Message> messagesNonNull = new ArrayList<>(messages.size());
        for (final Message message : messages) {
            if (message != null) {
                messagesNonNull.add(message);
            }
        }
        return messagesNonNull;
    }

    /**
     * Reads must follow exactly the order and types used in writeObject. pending, visible and
     * highlighted are never written. Field initializers do not run during deserialization, so
     * visible is set back to true here, and pending and highlighted come back as false.
     */
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        final Gson gson = GsonProvider.getGson();

        fingerprint = input.readLong();
        final String senderJson = input.readUTF();
        sender = gson.fromJson(senderJson, Sender.class);
        fromMe = input.readBoolean();
        final String originJson = input.readUTF();
        origin = gson.fromJson(originJson, Origin.class);
        // The preview list goes through plain Java serialization, not Gson.
        preview = (List<LinkPreview>) input.readObject();
        timestamp = new Date(input.readLong());
        final String typeJson = input.readUTF();
        type = gson.fromJson(typeJson, MessageType.class);
        // A null or unmapped type stops deserialization here, before the content JSON is read.
        final Class contentClass = MessageType.TYPE_TO_CLASS.get(type);
        if (contentClass == null) {
            throw new ClassNotFoundException("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
        }
        final String contentJson = (String) input.readObject();
        content = (MessageContent) gson.fromJson(contentJson, contentClass);
        read = input.readBoolean();
        final String userJson = input.readUTF();
        user = gson.fromJson(userJson, User.class);
        // The display date is stored separately from the timestamp, so a value set by setDate
        // survives a round trip.
        date = new Date(input.readLong());
        sent = input.readBoolean();
        delivered = input.readBoolean();
        typing = input.readBoolean();
        visible = true;
    }

    /**
     * Field order is the stream format and must match readObject. A null timestamp or date throws
     * here.
     */
    private void writeObject(ObjectOutputStream output) throws IOException {
        final Gson gson = GsonProvider.getGson();

        output.writeLong(fingerprint);
        output.writeUTF(gson.toJson(sender));
        output.writeBoolean(fromMe);
        output.writeUTF(gson.toJson(origin));
        output.writeObject(preview);
        output.writeLong(timestamp.getTime());
        output.writeUTF(gson.toJson(type));
        // The content is written as a String object, because writeUTF fails with
        // UTFDataFormatException when the encoded JSON exceeds 65535 bytes.
        output.writeObject(gson.toJson(content));
        output.writeBoolean(read);
        output.writeUTF(gson.toJson(user));
        output.writeLong(date.getTime());
        output.writeBoolean(sent);
        output.writeBoolean(delivered);
        output.writeBoolean(typing);
    }

    /**
     * Modify the {@link #highlighted} state of the message.
     * @param isHighlighted the new {@link #highlighted} state of the message.
     */
    public final void setHighlighted(boolean isHighlighted) {
        highlighted = isHighlighted;
    }

    /**
     * Checks whether this message {@link #fingerprint}
     * is equal to the given fingerprint or not.
     * @param fingerprint The fingerprint to compare with {@link #fingerprint}.
     *
     * @return {@code this.fingerprint == fingerprint}.
     */
    public final boolean isSameFingerprint(long fingerprint) {
        return fingerprint == this.fingerprint;
    }

    /**
     * Returns the content of this message.
     *
     * @return The {@link #content}.
     */
    public final MessageContent getContent() {
        return content;
    }

    public final void setContent(@NonNull MessageContent content) {
        this.content = content;
    }

    /**
     * Modify the {@link #sent} state of the message.
     * @param isSent the new {@link #sent} state of the message.
     */
    public final void setSent(boolean isSent) {
        sent = isSent;
    }

    /**
     * Returns the fingerprint of the message.
     *
     * @return The {@link #fingerprint}.
     */
    public final long getFingerprint() {
        return fingerprint;
    }

    public final void setDate(@NonNull Date date) {
        this.date = date;
    }

    public final void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    /**
     * Returns the source of the message, like network, chat, history...
     *
     * @return The {@link #origin}.
     */
    public final Origin getOrigin() {
        return origin;
    }

    /**
     * Modify the {@link #read} state of the message.
     * @param isRead the new {@link #read} state of the message.
     */
    public final void setRead(boolean isRead) {
        read = isRead;
    }

    /**
     * Returns the preview of the message.
     * @return The {@link #preview}.
     */
    @Nullable
    public final List<LinkPreview> getPreview() {
        return preview;
    }

    public final void setPending(boolean isPending) {
        pending = isPending;
    }

    @Override
    public boolean equals(@Nullable Object objectToCompare) {
        // Identity first. Otherwise two messages are equal exactly when their fingerprints match,
        // whatever their content.
        if (super.equals(objectToCompare)) {
            return true;
        }
        return objectToCompare instanceof Message && ((Message) objectToCompare).getFingerprint() == fingerprint;
    }

    @Override
    public int hashCode() {
        // Equal messages share their fingerprint, so the hash code is taken from it alone.
        return Long.hashCode(fingerprint);
    }

    /**
     * Returns the first item from the {@link #preview} list.
     *
     * @return The first preview, can be {@code null} when {@link #preview} is {@code null} or empty.
     */
    @Nullable
    public final LinkPreview getFirstPreview() {
        return preview != null && !preview.isEmpty() ? preview.get(0) : null;
    }

    public final void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    /**
     * Returns the {@link #date} of the message.
     *
     * @return The {@link #date}.
     */
    @NonNull
    public final Date getDate() {
        return date;
    }

    /**
     * Returns the timestamp of the message.
     *
     * @return The {@link #timestamp}.
     */
    public final Date getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the type of the message.
     *
     * @return The {@link #type}.
     */
    public final MessageType getType() {
        return type;
    }

    /**
     * Returns the current {@link #user}
     *
     * @return The current {@link #user}.
     */
    @Nullable
    public final User getUser() {
        return user;
    }

    /**
     * Returns the {@code sent} state of the message.
     *
     * @return {@link #sent}.
     */
    public final boolean isSent() {
        return sent;
    }

    /**
     * Returns the {@code delivered} state of the message.
     *
     * @return {@link #delivered}.
     */
    public final boolean isDelivered() {
        return delivered;
    }

    /**
     * Returns the message sender.
     *
     * @return The {@link #sender}.
     */
    public final Sender getSender() {
        return sender;
    }

    /**
     * Returns whether the message is sent by the user.
     *
     * @return {@code this.fromMe || this.sender == USER}.
     */
    public final boolean isFromUser() {
        // Either flag is enough.
        return fromMe || sender == Sender.USER;
    }

    /**
     * Whether the message comes from the other party and has a user with a nickname.
     * The nickname {@code "¯\_(ツ)_/¯"} counts as no nickname.
     *
     * @return {@code true} if the message is not from me (or from the operator)
     *         and the user has a nickname, {@code false} otherwise.
     */
    public final boolean hasNamedUser() {
        // A message from me still counts when its sender is OPERATOR. The shrug nickname is
        // treated as anonymous.
        return (!fromMe || sender == Sender.OPERATOR) && user != null && !"¯\\_(ツ)_/¯".equals(user.getNickname());
    }

    /**
     * Whether the message comes from the other party and has no user nickname.
     * The nickname {@code "¯\_(ツ)_/¯"} counts as no nickname.
     *
     * @return {@code true} if the message is not from me (or from the operator)
     *         and there is no user or no nickname, {@code false} otherwise.
     */
    public final boolean hasAnonymousUser() {
        // The exact complement of hasNamedUser() among messages that pass the sender test.
        return (!fromMe || sender == Sender.OPERATOR) && (user == null || "¯\\_(ツ)_/¯".equals(user.getNickname()));
    }

    /**
     * Returns whether the message is sent from user.
     *
     * @return {@link #fromMe}.
     */
    public final boolean isFromMe() {
        return fromMe;
    }

    /**
     * Returns whether the message is uploaded.
     * Only apply to message with type {@link MessageType#FILE}.
     *
     * @return {@link FileContent#isUploaded()}.
     */
    public final boolean isUploaded() {
        // The type is checked before the cast, so content of other types is never cast to
        // FileContent.
        return type == MessageType.FILE &&
                content != null && ((FileContent) content).isUploaded();
    }

    /**
     * Returns whether the message is read.
     *
     * @return {@link #read}.
     */
    public final boolean isRead() {
        return read;
    }

    /**
     * Returns whether this message is highlighted.
     *
     * @return {@link #highlighted}.
     */
    public final boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Returns the pending state of the message.
     *
     * @return {@link #pending}.
     */
    public final boolean isPending() {
        return pending;
    }

    /**
     * Returns whether this message is currently visible.
     *
     * @return {@link #visible}.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Specifies the sender of a message.
     */
    public static enum Sender {
        @SerializedName("user")
        USER,

        @SerializedName("operator")
        OPERATOR
    }

    /**
     * Specifies the source origin of a {@link Message}.
     */
    public final static class Origin {

        /**
         * Specifies the source of a message.
         */
        public enum OriginType {
            @SerializedName("network")
            NETWORK("network"),

            @SerializedName("chat")
            CHAT("chat"),

            @SerializedName("diff")
            DIFF("diff"),

            @SerializedName("email")
            EMAIL("email"),

            @SerializedName("history")
            HISTORY("history"),

            @SerializedName("other")
            OTHER("other");

            private final String value;

            OriginType(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        private OriginType type;
        private String value;

        public Origin(@NonNull OriginType type) {
            this.type = type;
            this.value = type.getValue();
        }

        /**
         * Creates an origin.
         *
         * @param value a custom origin string; unknown values get the type {@link OriginType#OTHER}.
         */
        public Origin(@NonNull String value) {
            // Matching is exact and case-sensitive. "chat" maps to CHAT, while "Chat" maps to
            // OTHER and keeps "Chat" as its value.
            for (OriginType originType : OriginType.values()) {
                if (!value.equals(originType.getValue())) {
                    continue;
                }
                this.type = originType;
                break;
            }
            if (type == null) {
                this.type = OriginType.OTHER;
            }
            this.value = value;
        }

        /**
         * Returns the source of the message.
         *
         * @return {@link #type}.
         */
        public OriginType getType() {
            return type;
        }

        /**
         * Returns the origin string.
         *
         * @return {@link #value}.
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Specifies the type of a {@link Message}.
     */
    public static enum MessageType {
        @SerializedName("text")
        TEXT("text"),

        @SerializedName("file")
        FILE("file"),

        @SerializedName("animation")
        ANIMATION("animation"),

        @SerializedName("audio")
        AUDIO("audio"),

        @SerializedName("picker")
        PICKER("picker"),

        @SerializedName("field")
        FIELD("field");

        /**
         * The two maps must stay exact inverses. A type missing from CLASS_TO_TYPE gets a null
         * type in create(), and one missing from TYPE_TO_CLASS makes readObject throw.
         */
        public static final Map<Class, MessageType> CLASS_TO_TYPE = new HashMap<>();
        public static final Map<MessageType, Class> TYPE_TO_CLASS;
        static {
            TYPE_TO_CLASS = new HashMap<>();
            CLASS_TO_TYPE.put(TextContent.class, TEXT);
            CLASS_TO_TYPE.put(FileContent.class, FILE);
            CLASS_TO_TYPE.put(AnimationContent.class, ANIMATION);
            CLASS_TO_TYPE.put(AudioContent.class, AUDIO);
            CLASS_TO_TYPE.put(PickerContent.class, PICKER);
            CLASS_TO_TYPE.put(FieldContent.class, FIELD);

            TYPE_TO_CLASS.put(TEXT, TextContent.class);
            TYPE_TO_CLASS.put(FILE, FileContent.class);
            TYPE_TO_CLASS.put(ANIMATION, AnimationContent.class);
            TYPE_TO_CLASS.put(AUDIO, AudioContent.class);
            TYPE_TO_CLASS.put(PICKER, PickerContent.class);
            TYPE_TO_CLASS.put(FIELD, FieldContent.class);
        }

        /**
         * The key matches the serialized name of each constant.
         */
        private final String key;

        MessageType(String key) {
            this.key = key;
        }

        public final String getKey() {
            return key;
        }
    }
}
