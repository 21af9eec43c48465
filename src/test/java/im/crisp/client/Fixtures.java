/*
 * Supplies JSON fixtures and helpers for Robolectric tests. It has string builders for settings,
 * messages and sessions, decoding through BasePayload.fromJson, and a helper that configures the
 * library and loads settings and a session into the shared holder. It also offers Java
 * serialization round trips and a way to make the shadow package manager resolve an intent. The
 * JSON uses single quotes, which the lenient JSONObject parser accepts.
 */
package im.crisp.client;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.payload.BasePayload;
import im.crisp.client.internal.payload.event.SessionJoined;
import im.crisp.client.internal.payload.event.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Payloads as the chat socket delivers them, and the app's set-up of the library.
 */
public final class Fixtures {

    /**
     * The chat settings nested inside SETTINGS under its settings key.
     */
    public static final String CHAT_SETTINGS = "{'email_visitors':true,'phone_visitors':true,"
            + "'force_identify':true,'color_theme':'default','welcome_message':'default'}";

    /**
     * The channels object has seven keys; ChannelsTest expects six listed channels built from
     * them, plus a separate status channel.
     */
    public static final String SETTINGS = "{'website':'Acme','domain':'acme.com','mailer':'mail.acme.com',"
            + "'online':true,'identifier':'site-1','channels':{'helpdesk':'help.acme.com',"
            + "'email':'hi@acme.com','phone':'+100','messenger':'acme','telegram':'acmebot',"
            + "'twitter':'acmehq','status':'status.acme.com'},"
            + "'operators':[{'nickname':'Jane Roe','user_id':'op-1','timestamp':1700000000000}],"
            + "'settings':" + CHAT_SETTINGS + "}";

    public static String message(String type, String content) {
        // The content is inserted raw, so callers pass valid JSON for it: a quoted string for
        // text, for example, or an object for a file. Every other field is fixed.
        return "{'type':'" + type + "','content':" + content + ",'fingerprint':42,'from':'operator',"
                + "'is_me':false,'origin':{'type':'chat','value':'chat'},'timestamp':1700000000000,"
                + "'read':true,'user':{'nickname':'Jane Roe','user_id':'op-1'}}";
    }

    /** A session whose state is given; its storage holds a text and a file message. */
    public static String session(String state) {
        // The state is inserted raw too, so callers pass a JSON value such as {}. Besides the two
        // stored messages, the sync block holds a third text message, also built by message.
        return "{'session_id':'session_1','session_hash':'abc','last_active':1700000000000,"
                + "'buster':5,'users_available':true,'last_available':1700000001000,"
                + "'segments':['vip'],'data':{'plan':'pro'},'response_metrics':{'count':2,'mean':30},"
                + "'status':{'health':'healthy','period':10},'context':{'url':'https://acme.com'},"
                + "'storage':{'state':" + state + ",'message':[" + message("text", "'Hello'") + ","
                + message("file", "{'name':'a.png','type':'image/png'}") + "]},"
                + "'sync':{'compose':'start','messages':[" + message("text", "'Synced'") + "]}}";
    }

    public static Application app() {
        // Configuring with Robolectric's application lets code that reads the stored context, such
        // as the navigator and the string lookup, run in tests.
        Application app = RuntimeEnvironment.getApplication();
        Crisp.configure(app);
        return app;
    }

    public static <T> T decode(String json, Class<T> type) {
        // A malformed fixture turns the checked JSONException into an AssertionError, so the test
        // fails at once without needing a throws clause.
        try {
            return BasePayload.fromJson(new JSONObject(json), type);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Configures the library and hands it the given settings and session (each may be null). */
    public static Application configure(String settings, String session) {
        Application app = app();
        // A null argument clears the stored value instead of keeping the one from an earlier test,
        // because the holder is shared by the whole process.
        ServiceLocator.getInstance().setSettings(settings == null ? null : decode(settings, Settings.class));
        ServiceLocator.getInstance().setSession(session == null ? null : decode(session, SessionJoined.class));
        return app;
    }

    @SuppressWarnings("unchecked")
    public static <T> T roundTrip(T object) throws Exception {
        // Writes the object with Java serialization and reads it back, so a test can check which
        // fields survive; it throws when the object graph cannot be serialized.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    /** Lets an activity of the device handle the intent, as a dialer, mailer or browser would. */
    public static void handle(Application app, Intent intent) {
        // Until a handler is registered, the shadow package manager resolves no activity for the
        // intent. This ResolveInfo names an invented handler so that a lookup of the intent finds
        // one.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "device.app";
        info.activityInfo.name = "device.app.Handler";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
