/*
 * Lists the two compose states, which Gson maps to the JSON strings start and stop.
 */
package im.crisp.client.internal.message;

import com.google.gson.annotations.SerializedName;

/**
 * Compose state of the operator.
 */
public final class Compose {

    public enum Type {
        @SerializedName("start")
        START,
        @SerializedName("stop")
        STOP
    }
}
