package im.crisp.client.internal.message;

import com.google.gson.annotations.SerializedName;

/**
 * Response time metrics of the operators.
 */
public final class ResponseMetrics {

    @SerializedName("count")
    private int count;

    @SerializedName("mean")
    private long mean;
}
