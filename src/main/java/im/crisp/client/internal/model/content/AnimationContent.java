/*
 * Carries the address and type of an animation message; Gson fills both private fields from JSON,
 * and nothing here reads them.
 */
package im.crisp.client.internal.model.content;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Animated image content.
 */
public final class AnimationContent extends MessageContent {

    @SerializedName("url")
    private URL url;

    @SerializedName("type")
    private String type;
}
