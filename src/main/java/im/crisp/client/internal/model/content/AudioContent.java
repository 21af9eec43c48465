/*
 * Carries an audio message's address, type and duration; Gson sets all three from the matching
 * JSON keys, and the class has no accessors.
 */
package im.crisp.client.internal.model.content;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Audio recording content.
 */
public final class AudioContent extends MessageContent {

    @SerializedName("url")
    private URL url;

    @SerializedName("type")
    private String type;

    @SerializedName("duration")
    private int duration;
}
