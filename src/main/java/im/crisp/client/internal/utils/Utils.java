package im.crisp.client.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import im.crisp.client.Crisp;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class Utils {

    /**
     * Date of the typing message: it sorts after every message.
     */
    public static final Date TYPING_DATE = new Date(Long.MAX_VALUE);

    private static final int FINGERPRINTS_PER_MILLISECOND = 1000;

    private static final AtomicInteger fingerprintCounter = new AtomicInteger();

    private Utils() {
    }

    /**
     * Makes a message fingerprint from an instant. A counter tells apart the fingerprints made
     * within the same millisecond.
     */
    public static long getFingerprint(@NonNull final Date date) {
        final int counter = Math.floorMod(fingerprintCounter.getAndIncrement(), FINGERPRINTS_PER_MILLISECOND);
        return date.getTime() * FINGERPRINTS_PER_MILLISECOND + counter;
    }

    /**
     * @return the id of the named string in the app's package, or 0 when there is none.
     */
    @StringRes
    public static int getStringResourceId(@NonNull final String name) {
        final Context context = Crisp.getContext();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
