/*
 * Holds a session error event with a type and a value string, both read by Gson from JSON.
 */
package im.crisp.client.internal.payload.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.payload.Event;

/**
 * A payload model for errors in chat session
 */
@SuppressWarnings("unused")
public final class SessionError extends Event {

    public static final String EVENT_NAME = "session:error";

    @SerializedName("type")
    private String type;

    @SuppressWarnings("unused")
    @SerializedName("value")
    private String value;

    public SessionError() {
        super();

        this.eventName = EVENT_NAME;
    }

    /**
     * Returns the error type and also stores it into the inherited payloadType, so payloadType
     * holds type once this has been called.
     */
    @Override
    public String getType() {
        return this.payloadType = type;
    }
}
