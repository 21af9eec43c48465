/*
 * Holds one form field of a message as four strings, id, text, explain and value, which Gson fills
 * from the JSON keys of the same names.
 */
package im.crisp.client.internal.model.content;

import com.google.gson.annotations.SerializedName;

/**
 * Form field content, answered by the user.
 */
public final class FieldContent extends MessageContent {

    @SerializedName("id")
    private String id;

    @SerializedName("text")
    private String text;

    @SerializedName("explain")
    private String explain;

    @SerializedName("value")
    private String value;
}
