/*
 * Holds the state delivered when a chat session is joined: session identity, operator
 * availability, the stored chat state with its messages, and a sync batch, plus user details set
 * locally. Gson fills the annotated fields, and the private writeObject/readObject pair replaces
 * Java serialization with a single Gson JSON string so that the payload can be saved and restored
 * whole. Several methods combine the global Settings held by ServiceLocator with the ChatState in
 * storage to decide whether identity must still be collected. The methods that touch storage or
 * sync expect those fields to be filled.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.message.ChatSettings.ContactMethod;
import im.crisp.client.internal.message.ChatState;
import im.crisp.client.internal.message.ChatState.Intent.Identity;
import im.crisp.client.internal.message.ChatUpdate;
import im.crisp.client.internal.message.Message;
import im.crisp.client.internal.message.MessageBatch;
import im.crisp.client.internal.message.ResponseMetrics;
import im.crisp.client.internal.message.SessionContext;
import im.crisp.client.internal.message.SessionStatus;
import im.crisp.client.internal.message.Visitor;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.Event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A payload model for joining chat session
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public final class SessionJoined extends Event {
    public static final String EVENT_NAME = "session:joined";

    @SuppressWarnings("unused")
    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("session_hash")
    private String sessionHash;

    @SerializedName("last_active")
    private Date lastActive;

    @SuppressWarnings("unused")
    @SerializedName("buster")
    private long buster;

    @SuppressWarnings("unused")
    @SerializedName("initiated")
    private boolean initiated;

    @SerializedName("socket")
    private boolean socket;

    // userId through company have no SerializedName and are filled by the setters below;
    // readObject copies them back like the mapped fields.
    private @Nullable String userId;
    private @Nullable String userKey;
    private @Nullable String locale;
    private @Nullable URL url;
    private @Nullable Company company;

    @SerializedName("segments")
    private List<String> segments;

    // Accumulates custom properties through addProperties, which creates it when the payload
    // arrived without one.
    @SerializedName("data")
    private JsonObject data;

    @SerializedName("users_available")
    private boolean usersAvailable;

    @SerializedName("last_available")
    private Date lastAvailable;

    @SuppressWarnings("unused")
    @SerializedName("response_metrics")
    private ResponseMetrics responseMetrics;

    @SuppressWarnings("unused")
    @SerializedName("count_operators")
    private int countOperators;

    @SerializedName("active_operators")
    private List<Visitor> activeOperators;

    @SerializedName("status")
    private @Nullable SessionStatus status;

    // Holds the ChatState and stored messages; every state method below dereferences it without a
    // null check, so it must be present.
    @SerializedName("storage")
    private @NonNull ChatUpdate storage;

    @SerializedName("sync")
    private MessageBatch sync;

    @SerializedName("context")
    private SessionContext context;

    // eventName is transient in BasePayload, so it is set here for new and Gson-built instances,
    // and again in readObject for deserialized ones.
    public SessionJoined() {
        super();

        this.eventName = EVENT_NAME;
    }

    // Custom serialization through Gson
    private void writeObject(final ObjectOutputStream out) throws IOException {
        // The whole payload is written as one Gson JSON String object, which, unlike writeUTF, has
        // no 65535-byte limit, so a long message history still fits.
        Gson gson = GsonProvider.getGson();
        out.writeObject(gson.toJson(this));
    }

    // Custom deserialization through Gson
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java deserialization cannot replace this with a new instance, so the JSON is parsed into
        // a temporary SessionJoined and each field is copied across. A field added to the class
        // must also be added to this list, or it is lost after a restore.
        Gson gson = GsonProvider.getGson();
        String json = (String) in.readObject();
        final SessionJoined sessionJoined = gson.fromJson(json, SessionJoined.class);

        // Java deserialization does not run this class's constructor, so the transient eventName
        // would otherwise stay null.
        this.eventName = EVENT_NAME;

        this.sessionId = sessionJoined.sessionId;
        this.sessionHash = sessionJoined.sessionHash;
        this.lastActive = sessionJoined.lastActive;
        this.buster = sessionJoined.buster;
        this.initiated = sessionJoined.initiated;
        this.socket = sessionJoined.socket;
        this.userId = sessionJoined.userId;
        this.userKey = sessionJoined.userKey;
        this.locale = sessionJoined.locale;
        this.url = sessionJoined.url;
        this.company = sessionJoined.company;
        this.segments = sessionJoined.segments;
        this.data = sessionJoined.data;
        this.usersAvailable = sessionJoined.usersAvailable;
        this.lastAvailable = sessionJoined.lastAvailable;
        this.responseMetrics = sessionJoined.responseMetrics;
        this.countOperators = sessionJoined.countOperators;
        this.activeOperators = sessionJoined.activeOperators;
        this.status = sessionJoined.status;
        this.storage = sessionJoined.storage;
        this.sync = sessionJoined.sync;
        this.context = sessionJoined.context;
        // payloadType comes from Event and is copied too, so the restored instance keeps it.
        this.payloadType = sessionJoined.payloadType;
    }

    // Writes each entry both into the session's data object and into a fresh object that is
    // returned, so the caller gets only this call's properties while data accumulates them all.
    // Maps are applied in the order booleans, integers, then strings, and a key found in several
    // maps ends with the later value. For example, booleans vip=true with strings vip="yes" leave
    // vip as "yes". A null Boolean or Integer value throws NullPointerException on unboxing.
    final public JsonObject addProperties(@Nullable HashMap<String, Boolean> booleans,
                                          @Nullable HashMap<String, Integer> integers,
                                          @Nullable HashMap<String, String> strings) {
        if (this.data == null) {
            this.data = new JsonObject();
        }
        JsonObject propertiesObject = new JsonObject();

        if (booleans != null) {
            for (Map.Entry<String, Boolean> item : booleans.entrySet()) {
                String key = item.getKey();
                boolean value = item.getValue();
                this.data.addProperty(key, value);
                propertiesObject.addProperty(key, value);
            }
        }

        if (integers != null) {
            for (Map.Entry<String, Integer> item : integers.entrySet()) {
                String key = item.getKey();
                int value = item.getValue();
                this.data.addProperty(key, value);
                propertiesObject.addProperty(key, value);
            }
        }

        if (strings != null) {
            for (HashMap.Entry<String, String> item : strings.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                this.data.addProperty(key, value);
                propertiesObject.addProperty(key, value);
            }
        }

        return propertiesObject;
    }

    public void setCompany(@Nullable Company company) {
        this.company = company;
    }

    public void setLocale(@Nullable String locale) {
        this.locale = locale;
    }

    public void setUrl(@Nullable URL url) {
        this.url = url;
    }

    public void setLastAvailable(Date date) {
        this.lastAvailable = date;
    }

    public final void setSegments(@NonNull List<String> segments) {
        this.segments = segments;
    }

    public final void setUsersAvailable(boolean usersAvailable) {
        this.usersAvailable = usersAvailable;
    }

    // Besides storing the id, hides the alert in the stored ChatState; storage must already be
    // set.
    public void setUserId(@Nullable String id) {
        this.userId = id;
        this.getStorageSession().hideAlert();
    }

    // Like setUserId, it also hides the stored state's alert, so storage must be present.
    public void setUserKey(@Nullable String key) {
        this.userKey = key;
        this.getStorageSession().hideAlert();
    }

    public final @NonNull ChatState getStorageSession() {
        return this.storage.getState();
    }

    // True only when settings are loaded, the chat settings require identity, and the stored state
    // shows a warned reply, an invalid email or an identity. isTranscriptEnabled is its only
    // caller here.
    private boolean needsIdentity() {
        final ServiceLocator serviceLocator = ServiceLocator.getInstance();

        final Settings settings = serviceLocator.getSettings();
        final ChatState state = this.storage.getState();

        return settings != null && settings.chatSettings.requiresIdentity() && (
                state.isWarnReply() || state.isEmailInvalid() || state.hasIdentity()
        );
    }

    // Returns false and leaves the state unchanged when it already has an alert and an intent.
    // Otherwise it initializes the state with the identity mode derived from settings and returns
    // true.
    public final boolean updateAvailability() {
        if (this.storage.getState().hasAlertAndIntent()) {
            return false;
        }

        final ServiceLocator serviceLocator = ServiceLocator.getInstance();
        final Settings settings = serviceLocator.getSettings();

        final boolean requireIdentity = settings != null && settings.chatSettings.requiresIdentity();

        final Identity identity;

        // With no settings loaded the set is empty, and requireIdentity is false as well, so the
        // first branch below is taken.
        @SuppressWarnings("ConstantConditions")
        final EnumSet<ContactMethod> methods = settings != null
                ? settings.chatSettings.getIdentityMethods()
                : EnumSet.noneOf(ContactMethod.class);
        // The set is copied to an array so that its single element can be picked by index.
        final ContactMethod[] methodArray = new ContactMethod[methods.size()];

        methods.toArray(methodArray);

        // Identity is not required, or no methods are set, gives PROVIDED_OR_NOT_REQUIRED. Two
        // methods give UNDECIDED, and a single method gives PHONE when it is PHONE and EMAIL for
        // anything else. For example, a required identity with only PHONE configured yields PHONE.
        if (!requireIdentity || methodArray.length == 0) {
            identity = Identity.PROVIDED_OR_NOT_REQUIRED;
        } else if (methodArray.length == 2) {
            identity = Identity.UNDECIDED;
        } else {
            final ContactMethod method = methodArray[0];
            identity = method == ContactMethod.PHONE ? Identity.PHONE : Identity.EMAIL;
        }

        this.storage.getState().initialize(requireIdentity, identity);

        return true;
    }

    public final boolean isWarnReply() {
        return this.storage.getState().isWarnReply();
    }

    // Delegates to the state's email-invalid flag, the same flag that resetSessionState sets
    // through showEmailInvalid.
    public final boolean hasPendingMessages() {
        return this.storage.getState().isEmailInvalid();
    }

    public final void resetSessionState() {
        this.storage.getState().showEmailInvalid();
    }

    // Any identity mode other than PROVIDED_OR_NOT_REQUIRED, UNDECIDED included, counts as
    // pending.
    public final boolean isRequirementPending() {
        return this.storage.getState().getIdentity() != Identity.PROVIDED_OR_NOT_REQUIRED;
    }

    // Needs forced identity in the chat settings on top of every condition in needsIdentity; it is
    // false whenever settings are not loaded.
    public final boolean isTranscriptEnabled() {
        final ServiceLocator serviceLocator = ServiceLocator.getInstance();

        final Settings settings = serviceLocator.getSettings();

        return settings != null && settings.chatSettings.requiresForcedIdentity() && this.needsIdentity();
    }

    public final List<Message> getStorageItems() {
        return this.storage.getMessages();
    }

    // Reads from the sync batch, which is only set from JSON, so it must be present in the joined
    // payload.
    public final List<Message> getSyncItems() {
        return this.sync.getMessages();
    }

    public final long getBuster() {
        return this.buster;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final List<Visitor> getActiveOperators() {
        return this.activeOperators;
    }

    public Date getLastAvailable() {
        return this.lastAvailable;
    }

    public final ResponseMetrics getResponseMetrics() {
        return this.responseMetrics;
    }

    public final String getSessionHash() {
        return this.sessionHash;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final SessionStatus getStatus() {
        return this.status;
    }

    public final boolean isUsersAvailable() {
        return this.usersAvailable;
    }
}
