package im.crisp.client.internal.model.content;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * File content; its url is set once the file is uploaded.
 */
public final class FileContent extends MessageContent {

    @SerializedName("name")
    private String name;

    @Nullable
    @SerializedName("url")
    private URL url;

    @SerializedName("type")
    private String type;

    public boolean isUploaded() {
        return this.url != null;
    }
}
