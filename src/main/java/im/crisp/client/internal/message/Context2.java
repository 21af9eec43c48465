package im.crisp.client.internal.message;

import com.google.gson.annotations.SerializedName;

/**
 * Context of the chat session.
 */
public final class Context2 {

    @SerializedName("url")
    private String url;

    @SerializedName("referrer")
    private String referrer;
}
