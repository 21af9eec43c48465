/*
 * Gson-filled container that pairs a ChatState with the messages that arrived alongside it, read
 * from the JSON keys state and message.
 */
package im.crisp.client.internal.message;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Model holding chat state and messages.
 */
public final class ChatUpdate {

    @NonNull
    @SerializedName("state")
    private ChatState state;

    @SerializedName("message")
    private List<Message> messages;

    @NonNull
    public ChatState getState() {
        return this.state;
    }

    @NonNull
    public final List<Message> getMessages() {
        // A null messages field becomes an immutable empty list. Otherwise the list goes through
        // Message.filterNonNull, which is applied afresh on each call.
        final List<Message> safeList;
        if (this.messages != null) {
            safeList = Message.filterNonNull(this.messages);
        } else {
            safeList = Collections.emptyList();
        }
        return safeList;
    }
}
