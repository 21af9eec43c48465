package im.crisp.client.internal.payload;

/**
 * Base of the socket event payloads.
 */
public abstract class Event extends BasePayload {

    protected String payloadType;

    public String getType() {
        return this.payloadType;
    }
}
