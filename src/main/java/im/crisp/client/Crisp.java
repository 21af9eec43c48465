package im.crisp.client;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Entry point of the library: the app configures it with a {@link Context} before using it.
 */
public final class Crisp {

    @Nullable
    private static Context context;

    private Crisp() {
    }

    /**
     * Configures the library with the application context of the given context.
     *
     * @param context any context of the app.
     */
    public static void configure(@NonNull final Context context) {
        Crisp.context = context.getApplicationContext();
    }

    @Nullable
    public static Context getContext() {
        return context;
    }
}
