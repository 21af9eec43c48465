/*
 * Starts the in-app helpdesk screen through one shared navigator, using the application context
 * that configure stored.
 */
package im.crisp.client.internal.data;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import im.crisp.client.Crisp;
import im.crisp.client.internal.ui.HelpdeskActivity;

/**
 * Opens the library's screens from the configured context.
 */
public final class ChatNavigator {

    private static final ChatNavigator instance = new ChatNavigator();

    private ChatNavigator() {
    }

    @NonNull
    public static ChatNavigator getInstance() {
        return instance;
    }

    /**
     * Opens the helpdesk inside the app.
     */
    public void openHelpdesk() {
        // configure must have run before this, because the context is used without a null check.
        final Context context = Crisp.getContext();
        final Intent intent = new Intent(context, HelpdeskActivity.class);
        // Needed because the stored context is the application context, not an activity, and the
        // platform refuses to start an activity from such a context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
