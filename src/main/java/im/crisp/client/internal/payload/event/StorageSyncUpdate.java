/*
 * Receives a storage sync update that carries only a ray string, under the storage:sync:update
 * event name. With only a private constructor, instances come from Gson's reflection and not from
 * direct construction.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.payload.Event;

/**
 * A payload model for storage sync updates
 */
@SuppressWarnings("unused")
public final class StorageSyncUpdate extends Event {

    public static final String EVENT_NAME = "storage:sync:update";

    @SerializedName("ray")
    private @NonNull String ray;

    private StorageSyncUpdate() {
        super();

        this.eventName = EVENT_NAME;
    }
}
