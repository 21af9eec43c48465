package im.crisp.client.internal.message;

import com.google.gson.annotations.SerializedName;

/**
 * Health status of the website's services.
 */
public final class SessionStatus {

    @SerializedName("health")
    private String health;

    @SerializedName("period")
    private long period;
}
