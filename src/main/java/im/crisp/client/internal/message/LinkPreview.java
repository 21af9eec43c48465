package im.crisp.client.internal.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.data.ChatNavigator;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.event.Settings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Website link preview details.
 */
public final class LinkPreview implements Serializable {

    @SerializedName("website")
    private String website;

    /**
     * Being transient keeps the icon out of Gson JSON, but writeObject still stores it explicitly.
     * A value of 0 means no icon.
     */
    @DrawableRes
    private transient int iconRes = 0;

    @Nullable
    @SerializedName("preview")
    private Preview preview;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private URL url;

    private LinkPreview(@NonNull final URL urlRef, @NonNull final String titleRef) {
        this.url = urlRef;
        this.title = titleRef;
    }

    private LinkPreview(@NonNull final URL urlRef, @NonNull final String titleRef,
                        @DrawableRes final int icon) {
        this(urlRef, titleRef);
        this.iconRes = icon;
    }

    /**
     * Get a link preview from a specific uri reference.
     *
     * @param urlRef the website url.
     * @return LinkPreview instance with a custom icon and title.
     */
    public static LinkPreview fromUri(@NonNull final Uri urlRef) {
        // Returns null when the Uri is not a valid URL, so callers must handle null.
        // Crisp.getContext() must be available for the title string.
        try {
            final URL url = new URL(urlRef.toString());
            return new LinkPreview(url, Crisp.getContext().getResources().getString(R.string
                    .crisp_chat_chat_welcome_helpdesk), R.drawable.crisp_channel_helpdesk);
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Field order must match writeObject exactly: title, website, url, preview JSON, then icon.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.title = (String) in.readObject();
        this.website = (String) in.readObject();
        this.url = (URL) in.readObject();
        final Gson gson = GsonProvider.getGson();
        // Gson writes a null preview as "null" and reads it back as null.
        this.preview = gson.fromJson(in.readUTF(), Preview.class);
        this.iconRes = in.readInt();
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(this.title);
        out.writeObject(this.website);
        out.writeObject(this.url);
        final Gson gson = GsonProvider.getGson();
        out.writeUTF(gson.toJson(this.preview));
        out.writeInt(this.iconRes);
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Attempt to open the link preview through an activity intent.
     *
     * @param ctx the context to start the activity from.
     */
    public final void open(@NonNull final Context ctx) {
        if (this.url == null) {
            return;
        }
        // Helpdesk links open inside the chat instead of in an external browser.
        if (this.isHelpdesk()) {
            ChatNavigator.getInstance().openHelpdesk();
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url.toString()));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Starts the activity only when one can handle the intent, which avoids
        // ActivityNotFoundException. Otherwise the call does nothing.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        }
    }

    /**
     * Get whether the page has any preview set.
     *
     * @return if preview and its image are not null
     */
    public final boolean hasPreview() {
        // Only the image decides this. A preview with just an embed or an excerpt counts as none.
        return (this.preview != null) && (this.preview.image != null);
    }

    /**
     * Get the image url for link preview.
     *
     * @return Link preview image URL.
     */
    @Nullable
    public final URL getEmbedUrl() {
        // Returns the preview image URL, not the embed field.
        return this.hasPreview() ? this.preview.image : null;
    }

    /**
     * Get whether the link preview url is a video url (YouTube or Dailymotion).
     *
     * @return value indicating whether the link preview &quot;url&quot; is a video url.
     */
    public final boolean isEmbeddable() {
        return embeddableHosts.contains(this.url.getHost().toLowerCase());
    }

    /**
     * Get whether the url is the server helpdesk link.
     *
     * @return value indicating whether the link preview &quot;url&quot; is the server helpdesk link.
     */
    public final boolean isHelpdesk() {
        final Settings settings = ServiceLocator.getInstance().getSettings();
        if (settings != null) {
            final Channels.Channel helpdeskChannel = settings.channels.getHelpdeskChannel(false);
            if (helpdeskChannel != null) {
                final Uri helpdesk = helpdeskChannel.getUri();
                if (helpdesk != null) {
                    try {
                        final URL helpdeskUrl = new URL(helpdesk.toString());
                        // Matches only the bare site root. Any path, even a single "/", makes
                        // getPath() non-empty and returns false. The query string is not compared.
                        return this.url.getHost().equals(helpdeskUrl.getHost()) &&
                                this.url.getPath().isEmpty();
                    } catch (final MalformedURLException ignore) {
                        // Malformed helpdesk Uri, url won't be helpdesk link
                    }
                }
            }
        }
        return false;
    }

    public final URL getUrl() {
        return this.url;
    }

    /**
     * Get whether icon for link preview is set.
     *
     * @return if icon is set.
     */
    public final boolean hasIcon() {
        return this.iconRes != 0;
    }

    /**
     * Get the link preview icon.
     *
     * @return value of the link preview icon set.
     */
    @DrawableRes
    public final int getIcon() {
        return this.iconRes;
    }

    /**
     * Every entry must be lowercase, since the host is lowercased before lookup.
     */
    private static final List<String> embeddableHosts = Arrays.asList("youtube.com",
            "www.youtube.com", "dailymotion.com", "www.dailymotion.com");

    private static final class Preview {

        @SerializedName("embed")
        @Nullable
        private URL embed;

        @Nullable
        @SerializedName("excerpt")
        private String excerpt;

        @SerializedName("image")
        private URL image;
    }
}
