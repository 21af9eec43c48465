/*
 * Describes a message sender, either read from JSON or built locally. The constructor sets only
 * nickname and userId, so avatar and type are filled only by Gson. The two factories make
 * placeholder senders whose userId is the visitor marker, which Visitor.isUnknown treats as
 * unknown.
 */
package im.crisp.client.internal.message;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.payload.event.Settings;

import java.net.URL;

/**
 * Representation of the {@code User} details.
 */
public final class User {

    @Nullable
    @SerializedName("avatar")
    private URL avatar;

    @Nullable
    @SerializedName("nickname")
    private String nickname;

    @Nullable
    @SerializedName("type")
    private String type;

    @Nullable
    @SerializedName("user_id")
    private String userId;

    /**
     * Initializes sender details
     *
     * @param nickname sender nickname
     * @param userId   sender user_id
     */
    public User(@Nullable final String nickname,
                @Nullable final String userId) {
        this.nickname = nickname;
        this.userId = userId;
    }

    /**
     * Uses the website name from settings when they are loaded, and otherwise the literal system.
     * createWebsite differs only in that fallback name.
     */
    public static User createSystem() {
        final Settings settings = ServiceLocator.getInstance().getSettings();
        if (settings != null) {
            return new User(settings.website, Visitor.defaultUserId);
        }
        return new User("system", Visitor.defaultUserId);
    }

    /**
     * Returns a new User on each call, so the nickname reflects any settings loaded since the
     * previous call.
     */
    public static User createWebsite() {
        final Settings settings = ServiceLocator.getInstance().getSettings();
        if (settings != null) {
            return new User(settings.website, Visitor.defaultUserId);
        }
        return new User("website", Visitor.defaultUserId);
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final URL getAvatar() {
        return this.avatar;
    }

    @Nullable
    public final String getNickname() {
        return this.nickname;
    }
}
