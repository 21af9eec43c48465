/*
 * Keeps one process-wide holder of the chat settings and the joined session, reached through
 * getInstance. Each setter replaces its value, null included, and each getter returns whatever was
 * last set, so readers such as the helpdesk screen see null until something has been stored.
 */
package im.crisp.client.internal.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.internal.payload.event.SessionJoined;
import im.crisp.client.internal.payload.event.Settings;

/**
 * Holds the settings and the session that the app received for the current chat.
 */
public final class ServiceLocator {

    /**
     * Created when the class loads, so every caller shares this one holder and its state.
     */
    private static final ServiceLocator instance = new ServiceLocator();

    @Nullable
    private Settings settings;

    @Nullable
    private SessionJoined session;

    private ServiceLocator() {
    }

    @NonNull
    public static ServiceLocator getInstance() {
        return instance;
    }

    @Nullable
    public Settings getSettings() {
        return this.settings;
    }

    public void setSettings(@Nullable final Settings settings) {
        this.settings = settings;
    }

    @Nullable
    public SessionJoined getSession() {
        return this.session;
    }

    public void setSession(@Nullable final SessionJoined session) {
        this.session = session;
    }
}
