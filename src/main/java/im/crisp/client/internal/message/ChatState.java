package im.crisp.client.internal.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Model holding the chat view state.
 */
public final class ChatState {

    /**
     * Alert visibilities and intent live in nested objects. The nested Alert setters take inverted
     * flags, so read the Alert methods before changing the callers here.
     */
    @SerializedName("alert")
    @Nullable
    private Alert alert;

    @SerializedName("intent")
    @Nullable
    private Intent intent;

    /**
     * This field is transient, so Gson's default exclusion neither reads nor writes it despite its
     * serialized name. The same applies to showGame.
     */
    @SerializedName("isBottomScrollPosition")
    private transient boolean bottomScrollPosition;

    @SerializedName("maximized")
    private boolean maximized;

    @SerializedName("operator")
    @Nullable
    private User operator;

    @SerializedName("scroll")
    private long scroll;

    @SerializedName("showGame")
    private transient boolean showGame;

    @SerializedName("textarea")
    @Nullable
    private String textarea;

    /**
     * Set the alert details on this chat state
     *
     * @param alert alert details
     */
    public final void setAlert(@Nullable final Alert alert) {
        this.alert = alert;
    }

    /**
     * Set the current chat identity on this chat state
     *
     * @param identity current chat identity
     */
    public final void setIdentity(@NonNull final Intent.Identity identity) {
        // Creates the intent lazily. A new Intent starts with the game set to
        // ALREADY_PLAYED_OR_DECLINED, while an existing one keeps its game status.
        if (intent == null) {
            intent = new Intent(identity);
        } else {
            intent.identity = identity;
        }
    }

    /**
     * Initialize alert and intent details on this chat state
     *
     * @param warnReply    whether the warn reply alert is shown
     * @param chatIdentity current chat identity
     */
    public final void initialize(final boolean warnReply, final Intent.Identity chatIdentity) {
        // Replaces both objects, so any earlier new_messages, wait_reply and game values are
        // discarded.
        this.alert = new Alert(warnReply);
        this.intent = new Intent(chatIdentity);
    }

    /**
     * Check if alert and intent is set.
     *
     * @return true if alert and intent is set
     */
    public final boolean hasAlertAndIntent() {
        return this.alert != null && this.intent != null;
    }

    @Nullable
    public final Alert getAlert() {
        return this.alert;
    }

    /**
     * Check whether the invalid email alert is shown.
     */
    public final boolean isEmailInvalid() {
        return (this.alert != null) && this.alert.isEmailInvalid();
    }

    /**
     * Check whether the warn reply alert is shown.
     */
    public final boolean isWarnReply() {
        return (this.alert != null) && this.alert.isWarnReply();
    }

    /**
     * Hide the alert view information.
     */
    public final void hideAlert() {
        // The Alert setters take a "hide" flag, where true stores HIDE. Both branches therefore
        // end with warn_reply and email_invalid hidden. Only the new-object branch also resets
        // new_messages and wait_reply.
        if (this.alert == null) {
            this.alert = new Alert(false);
        } else {
            this.alert.setWarnReply(true);
            this.alert.setEmailInvalid(true);
        }
        // Hiding the alert also settles the identity, so hasIdentity() returns false afterwards.
        if (this.intent == null) {
            this.intent = new Intent(Intent.Identity.PROVIDED_OR_NOT_REQUIRED);
        } else {
            this.intent.identity = Intent.Identity.PROVIDED_OR_NOT_REQUIRED;
        }
    }

    /**
     * Show the invalid email alert.
     */
    public final void showEmailInvalid() {
        // Both branches end with email_invalid set to SHOW. The constructor maps true to SHOW,
        // while setEmailInvalid maps false to SHOW.
        if (this.alert == null) {
            this.alert = new Alert(false, true);
        } else {
            this.alert.setEmailInvalid(false);
        }
    }

    @NonNull
    public final Intent.Identity getIdentity() {
        // A missing intent or identity counts as PROVIDED_OR_NOT_REQUIRED, so callers never
        // receive null.
        if (intent == null || intent.identity == null) {
            return Intent.Identity.PROVIDED_OR_NOT_REQUIRED;
        }
        return intent.identity;
    }

    /**
     * Check whether an identity still has to be provided.
     *
     * @return true if the identity is not yet provided or not required.
     */
    public final boolean hasIdentity() {
        // Returns true while the identity is UNDECIDED, EMAIL or PHONE. Returns false once it is
        // provided or not required, including when no intent exists.
        return getIdentity() != Intent.Identity.PROVIDED_OR_NOT_REQUIRED;
    }

    /**
     * Get the alert information for the chat view.
     */
    public static final class Alert {

        @SerializedName("email_invalid")
        @Nullable
        private Visibility emailInvalid;

        @SerializedName("new_messages")
        private Visibility newMessages;

        @SerializedName("wait_reply")
        private Visibility waitReply;

        @SerializedName("warn_reply")
        @Nullable
        private Visibility warnReply;

        /**
         * Initialize alert state
         *
         * @param warnReply {@code true} to show the warn reply alert
         */
        private Alert(final boolean warnReply) {
            this(warnReply, false);
        }

        /**
         * Initialize alert state
         *
         * @param warnReply    {@code true} to show the warn reply alert
         * @param emailInvalid {@code true} if invalid email
         */
        private Alert(final boolean warnReply, final boolean emailInvalid) {
            this.newMessages = Visibility.HIDE;
            this.warnReply = (warnReply ? Visibility.SHOW : Visibility.HIDE);
            this.waitReply = Visibility.HIDE;
            this.emailInvalid = (emailInvalid ? Visibility.SHOW : Visibility.HIDE);
        }

        public final void setWarnReply(final boolean warnReply) {
            // Inverted flag: true hides the warn reply alert and false shows it.
            this.warnReply = (warnReply ? Visibility.HIDE : Visibility.SHOW);
        }

        public final boolean isWarnReply() {
            return (this.warnReply != null) && (this.warnReply == Visibility.SHOW);
        }

        public final void setEmailInvalid(final boolean emailInvalid) {
            // Inverted flag: true hides the invalid email alert and false shows it.
            this.emailInvalid = (emailInvalid ? Visibility.HIDE : Visibility.SHOW);
        }

        public final boolean isEmailInvalid() {
            return (this.emailInvalid != null) && (this.emailInvalid == Visibility.SHOW);
        }

        public final void clearEmailInvalid() {
            // isEmailInvalid() treats null as not shown.
            this.emailInvalid = null;
        }

        public enum Visibility {
            @SerializedName("show")
            SHOW,
            @SerializedName("hide")
            HIDE
        }
    }

    /**
     * Get the intent information for the chat view.
     */
    public static final class Intent {

        @SerializedName("game")
        @Nullable
        private GameStatus game;

        @SerializedName("identity")
        @Nullable
        private Identity identity;

        private Intent(@NonNull final Identity identity) {
            this.identity = identity;
            // Every Intent built here starts with the game unavailable. Only deserialized data
            // can carry POSSIBLE.
            this.game = GameStatus.ALREADY_PLAYED_OR_DECLINED;
        }

        public enum GameStatus {
            POSSIBLE,
            ALREADY_PLAYED_OR_DECLINED
        }

        public enum Identity {
            UNDECIDED,
            EMAIL,
            PHONE,
            PROVIDED_OR_NOT_REQUIRED
        }
    }
}
