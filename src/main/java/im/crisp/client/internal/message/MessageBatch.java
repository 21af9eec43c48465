/*
 * Gson-filled batch of pushed messages, read together with a compose type.
 */
package im.crisp.client.internal.message;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Push message event with list of messages.
 */
public final class MessageBatch {

    @SerializedName("compose")
    private Compose.Type compose;

    @Nullable
    @SerializedName("messages")
    private List<Message> messages;

    public final List<Message> getMessages() {
        // Follows the same rule as ChatUpdate.getMessages. A null field yields an immutable empty
        // list, and otherwise Message.filterNonNull decides what is returned.
        final List<Message> safeList;
        if (this.messages != null) {
            safeList = Message.filterNonNull(this.messages);
        } else {
            safeList = Collections.emptyList();
        }
        return safeList;
    }
}
