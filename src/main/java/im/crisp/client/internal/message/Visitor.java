package im.crisp.client.internal.message;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.event.Settings;
import im.crisp.client.internal.data.url.avatar.AvatarUrls;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;

/**
 * Representation of visitor runtime data that processed for the current SDK environment.
 */
public final class Visitor implements Serializable {

    /**
     * Marker user id for visitors without a real identity. isUnknown() and the User factories
     * rely on this exact value.
     */
    static final String defaultUserId = "¯\\_(ツ)_/¯";

    @Nullable
    @SerializedName("avatar")
    private URL avatar;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("timestamp")
    public Date timestamp;

    @SerializedName("user_id")
    public String userId;

    private Visitor(@Nullable final URL avatar, final String nickname, final Date timestamp,
                    final String userId) {
        // userId must be assigned before resolveAvatar, which reads this.userId to choose a
        // per-user avatar.
        this.userId = userId;
        this.avatar = resolveAvatar(avatar);
        this.nickname = nickname;
        this.timestamp = timestamp;
    }

    /**
     * Gets a default visitor for the current SDK environment.
     *
     * @return Visitor instance for the current default values
     */
    public static Visitor createDefault() {
        final Settings settings = ServiceLocator.getInstance().getSettings();
        final String nickname = (settings != null) ? settings.website : "John Doe";
        final URL avatar = AvatarUrls.getDefault();
        // Long.MIN_VALUE is the earliest representable date, so a default visitor sorts before any
        // real timestamp.
        return new Visitor(avatar, nickname, new Date(Long.MIN_VALUE), defaultUserId);
    }

    /**
     * Gets the SDK visitor that was created from an {@code User} object.
     *
     * @param user The {@link User} representation
     * @return Visitor instance for a specific sender
     */
    public static Visitor fromSender(@Nullable final User user) {
        if (user == null) {
            return createDefault();
        }
        URL avatar = user.getAvatar();
        final String userId = user.getUserId();
        // With no avatar and no user id, the default avatar is chosen here. Otherwise the
        // constructor would see the marker id and build a per-user avatar from it.
        if (avatar == null) {
            if (userId == null) {
                avatar = AvatarUrls.getDefault();
            }
        }
        final String nickname = user.getNickname();
        final Date timestamp = new Date();
        return new Visitor(avatar, nickname, timestamp, (userId != null) ? userId : defaultUserId);
    }

    private URL resolveAvatar(URL avatar) {
        if (avatar != null) {
            return avatar;
        }
        if (this.userId != null) {
            avatar = AvatarUrls.forUser(this.userId);
        } else {
            avatar = AvatarUrls.getDefault();
        }
        return avatar;
    }

    /**
     * Must mirror writeObject. The stream holds one JSON string, which is decoded into a temporary
     * Visitor whose fields are then copied over.
     */
    private void readObject(final ObjectInputStream in) throws IOException {
        final Gson gson = GsonProvider.getGson();
        final Visitor visitor = gson.fromJson(in.readUTF(), Visitor.class);
        this.avatar = visitor.avatar;
        this.nickname = visitor.nickname;
        this.timestamp = visitor.timestamp;
        this.userId = visitor.userId;
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        final Gson gson = GsonProvider.getGson();
        // writeUTF limits the encoded string to 65535 bytes and throws UTFDataFormatException
        // beyond that.
        out.writeUTF(gson.toJson(this));
    }

    /**
     * Gets whether or not the visitor is a unknown visitor.
     *
     * @return Indicate whether or not the visitor is a unknown visitor.
     */
    public final boolean isUnknown() {
        return this.userId == null || this.userId.equals(defaultUserId);
    }

    /**
     * Gets the visitor initials based on their nickname
     *
     * @return Nickname initials concatenated.
     */
    public final String getInitials() {
        // The trimmed nickname is split on runs of spaces, so no word is empty. A missing or blank
        // nickname gives "?". Only the first two words count, so "Ann Marie Lee" gives "AM".
        final String[] names = (this.nickname != null) ? this.nickname.trim().split(" +") : new String[0];
        if (names.length == 0 || names[0].isEmpty()) {
            return "?";
        }
        final char initial1 = names[0].toUpperCase().charAt(0);
        if (names.length == 1) {
            return String.valueOf(initial1);
        }
        final char initial2 = names[1].toUpperCase().charAt(0);
        return String.valueOf(new char[]{initial1, initial2});
    }

    /**
     * Get the visitors first name derived from their nickname.
     *
     * @return The nickname first name.
     */
    public final String getFirstName() {
        final String[] names = (this.nickname != null) ? this.nickname.trim().split(" +") : new String[0];
        if (names.length == 0 || names[0].isEmpty()) {
            return "?";
        }
        return names[0];
    }
}
