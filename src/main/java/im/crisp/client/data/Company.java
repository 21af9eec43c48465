package im.crisp.client.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Company details of the user of a chat session.
 */
public final class Company {

    @Nullable
    @SerializedName("name")
    public String name;

    @Nullable
    @SerializedName("url")
    public URL url;

    @Nullable
    @SerializedName("description")
    public String description;
}
