package im.crisp.client.internal.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import im.crisp.client.internal.network.json.GsonProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for all socket payloads. It is Java-serializable and converts to and from org.json through
 * the shared Gson setup.
 */
public abstract class BasePayload implements Serializable {
    /**
     * Transient, so both Gson and Java serialization skip it. Every subclass constructor must set
     * it, and any custom readObject must restore it.
     */
    @SuppressWarnings("unused")
    protected transient @NonNull String eventName;

    @NonNull
    public final String getEventName() {
        return eventName;
    }

    @Nullable
    public static <T> T fromJson(@NonNull JSONObject jsonObject, @NonNull Class<T> classOfT) {
        Gson gson = GsonProvider.getGson();
        // The object is turned into a JSON string first because Gson cannot read an org.json
        // object directly.
        String json = jsonObject.toString();
        return gson.fromJson(json, classOfT);
    }

    /**
     * Converts this payload into a JSON object using {@code GsonProvider.getGson()}.
     *
     * @return {@code JSONObject} if success; {@code null} otherwise
     */
    public @Nullable JSONObject toJson() {
        try {
            Gson gson = GsonProvider.getGson();
            String json = gson.toJson(this);
            return new JSONObject(json);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return null;
    }

    /**
     * Converts this payload into a JSON object using {@code GsonProvider.getAlternateGson()}.
     *
     * @return {@code JSONObject} if success; {@code null} otherwise
     */
    public @Nullable JSONObject toJsonAlternate() {
        try {
            // Differs from toJson only in which Gson instance encodes the payload.
            Gson gson = GsonProvider.getAlternateGson();
            String json = gson.toJson(this);
            return new JSONObject(json);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return null;
    }
}
