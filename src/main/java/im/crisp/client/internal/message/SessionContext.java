/*
 * Holds a session's page address and referrer, which Gson fills from the url and referrer keys.
 */
package im.crisp.client.internal.message;

import com.google.gson.annotations.SerializedName;

/**
 * Context of the chat session.
 */
public final class SessionContext {

    @SerializedName("url")
    private String url;

    @SerializedName("referrer")
    private String referrer;
}
