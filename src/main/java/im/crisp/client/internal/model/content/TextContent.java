package im.crisp.client.internal.model.content;

import androidx.annotation.NonNull;

/**
 * Text content, sent as a plain JSON string.
 */
public final class TextContent extends MessageContent {

    @NonNull
    private final String text;

    public TextContent(@NonNull final String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return this.text;
    }
}
