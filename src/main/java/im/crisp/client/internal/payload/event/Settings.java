/*
 * Carries widget settings parsed by Gson, including the chat settings that SessionJoined reads
 * through ServiceLocator to decide identity requirements. A private writeObject/readObject pair
 * stores the whole object as one Gson JSON string in place of default Java serialization.
 * identifier is not read from JSON; it is set through setIdentifier and survives a restore along
 * with the mapped fields.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.message.Channels;
import im.crisp.client.internal.message.ChatSettings;
import im.crisp.client.internal.message.Visitor;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.Event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * A payload model for settings
 */
@SuppressWarnings("unused")
public final class Settings extends Event {
    public static final String TYPE = "settings";
    /**
     * NAME is an alias of TYPE, and the constructor uses the same value as the event name.
     */
    public static final String NAME = TYPE;

    @SerializedName("channels")
    public Channels channels;

    @SerializedName("domain")
    public String domain;

    @SerializedName("mailer")
    public String mailer;

    @SerializedName("online")
    public boolean online;

    @SerializedName("operators")
    public List<Visitor> operators;

    @SerializedName("settings")
    public ChatSettings chatSettings;

    @SerializedName("trial")
    public boolean trial;

    @SerializedName("website")
    public String website;

    /**
     * Has no SerializedName and is filled only through setIdentifier.
     */
    private @NonNull String identifier;

    public Settings() {
        super();

        this.eventName = TYPE;
    }

    // Custom serialization through Gson
    private void writeObject(final ObjectOutputStream out) throws IOException {
        Gson gson = GsonProvider.getGson();
        // Written with writeUTF, so readObject must read it back with readUTF; the two calls have
        // to stay paired.
        out.writeUTF(gson.toJson(this));
    }

    // Custom deserialization through Gson
    private void readObject(final ObjectInputStream in) throws IOException {
        // Java deserialization skips this class's constructor, so the transient eventName is set
        // by hand. Every field is then copied from a Gson-parsed temporary; a new field needs a
        // matching line here.
        Gson gson = GsonProvider.getGson();
        String json = in.readUTF();
        final Settings settings = gson.fromJson(json, Settings.class);

        this.eventName = TYPE;
        this.channels = settings.channels;
        this.domain = settings.domain;
        this.mailer = settings.mailer;
        this.online = settings.online;
        this.operators = settings.operators;
        this.chatSettings = settings.chatSettings;
        this.trial = settings.trial;
        this.website = settings.website;
        this.identifier = settings.identifier;
    }

    public final @NonNull String getIdentifier() {
        return this.identifier;
    }

    public final void setIdentifier(@NonNull String identifier) {
        this.identifier = identifier;
    }
}
