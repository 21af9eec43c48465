package im.crisp.client.internal.data.url.avatar;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Avatar image addresses, all under one base address.
 */
public final class AvatarUrls {

    private static final String BASE_URL = "https://avatar.crisp.im/";

    private AvatarUrls() {
    }

    @NonNull
    public static URL getDefault() {
        return create(BASE_URL + "default");
    }

    /**
     * @param userId the user id, encoded into the path.
     */
    @NonNull
    public static URL forUser(@NonNull final String userId) {
        return create(BASE_URL + "user/" + Uri.encode(userId));
    }

    @NonNull
    private static URL create(@NonNull final String url) {
        try {
            return new URL(url);
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
