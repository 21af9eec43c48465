package im.crisp.client.internal.utils.theme;

import com.google.gson.annotations.SerializedName;

/**
 * Color theme of the chat.
 */
public enum ColorTheme {
    @SerializedName("default")
    DEFAULT
}
