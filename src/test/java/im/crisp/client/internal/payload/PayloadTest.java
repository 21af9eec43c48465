/*
 * Checks decoding and encoding of event payloads. Each payload is decoded from single-quoted JSON
 * through Fixtures.decode or BasePayload.fromJson, checked for its event name and fields, and
 * re-encoded with toJson. roundTrip is then used to show that Java serialization keeps the Gson
 * form. Message events are checked per content type, both for mapping to the right content class
 * and for re-encoding identical content JSON. Unknown message types decode to null and are left
 * out of session lists. setUp clears settings and session before every test, so no test depends on
 * state left by another.
 */
package im.crisp.client.internal.payload;

import static im.crisp.client.Fixtures.SETTINGS;
import static im.crisp.client.Fixtures.decode;
import static im.crisp.client.Fixtures.message;
import static im.crisp.client.Fixtures.roundTrip;
import static im.crisp.client.Fixtures.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.crisp.client.Fixtures;
import im.crisp.client.data.Company;
import im.crisp.client.internal.message.Message;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.AudioContent;
import im.crisp.client.internal.model.content.FieldContent;
import im.crisp.client.internal.model.content.FileContent;
import im.crisp.client.internal.model.content.PickerContent;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.event.MessageReceived;
import im.crisp.client.internal.payload.event.MessageSent;
import im.crisp.client.internal.payload.event.MessageUpdated;
import im.crisp.client.internal.payload.event.SessionError;
import im.crisp.client.internal.payload.event.SessionJoined;
import im.crisp.client.internal.payload.event.Settings;
import im.crisp.client.internal.payload.event.StorageSyncUpdate;
import im.crisp.client.internal.payload.event.SuggestedArticles;
import im.crisp.client.internal.payload.event.UploadUrl;
import im.crisp.client.internal.utils.theme.ColorTheme;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest {

    /**
     * State with the reply warning shown and the identity undecided; from this state both
     * isWarnReply and isRequirementPending read true.
     */
    private static final String STATE = "{'alert':{'warn_reply':'show'},'intent':{'identity':'UNDECIDED'}}";

    @Before
    public void setUp() {
        Fixtures.configure(null, null);
    }

    /**
     * Compares payloads by their Gson JSON string, field by field.
     */
    private static String gson(Object object) {
        return GsonProvider.getGson().toJson(object);
    }

    @Test
    public void settingsDecodeEncodeAndSurviveJavaSerialization() throws Exception {
        // The settings fixture yields six channels, an operator with an epoch-millisecond
        // timestamp, the default color theme and forced identity.
        Settings settings = decode(SETTINGS, Settings.class);

        assertEquals("settings", settings.getEventName());
        assertEquals("Acme", settings.website);
        assertEquals("site-1", settings.getIdentifier());
        assertEquals(6, settings.channels.getChannels().size());
        assertEquals("Jane Roe", settings.operators.get(0).nickname);
        assertEquals(new Date(1700000000000L), settings.operators.get(0).timestamp);
        assertEquals(ColorTheme.DEFAULT, settings.chatSettings.colorTheme);
        assertTrue(settings.chatSettings.requiresForcedIdentity());

        // toJson writes dates back as epoch milliseconds and the color theme as the lowercase
        // string "default".
        JSONObject json = settings.toJson();
        assertEquals("mail.acme.com", json.getString("mailer"));
        assertEquals("default", json.getJSONObject("settings").getString("color_theme"));
        assertEquals(1700000000000L, json.getJSONArray("operators").getJSONObject(0).getLong("timestamp"));

        // The copy must keep its event name and every field that Gson writes.
        Settings copy = roundTrip(settings);
        assertEquals("settings", copy.getEventName());
        assertEquals(gson(settings), gson(copy));
    }

    @Test
    public void sessionJoinedDecodesDatesStateAndMessagesAndKeepsSetValuesAcrossSerialization() throws Exception {
        // lastAvailable and the message dates decode from epoch milliseconds. Stored items keep
        // their order, text first and file second, and sync items come from a separate list.
        SessionJoined session = decode(session(STATE), SessionJoined.class);

        assertEquals("session:joined", session.getEventName());
        assertEquals(new Date(1700000001000L), session.getLastAvailable());
        assertTrue(session.isWarnReply());
        assertTrue(session.isRequirementPending());
        Message text = session.getStorageItems().get(0);
        assertEquals("Hello", ((TextContent) text.getContent()).getText());
        assertEquals(new Date(1700000000000L), text.getDate());
        assertTrue(text.isVisible());
        assertTrue(session.getStorageItems().get(1).getContent() instanceof FileContent);
        assertEquals("Synced", ((TextContent) session.getSyncItems().get(0).getContent()).getText());

        // Setters and addProperties fill fields that the round trip must keep. Here addProperties
        // gets only an integer map, with null for the other two maps.
        Company company = new Company();
        company.name = "Acme Inc";
        session.setUserKey("key-1");
        session.setUserId("user-1");
        session.setLocale("fr");
        session.setUrl(new URL("https://acme.com/pricing"));
        session.setCompany(company);
        session.setSegments(Collections.singletonList("trial"));
        session.addProperties(null, new HashMap<>(Collections.singletonMap("seats", 3)), null);

        SessionJoined copy = roundTrip(session);
        assertEquals(gson(session), gson(copy));
        // Prepends a 70000-character text message to the stored history, so the message list must
        // carry long strings through a round trip. The count of 3 is this message plus the
        // fixture's two.
        String history = session(STATE).replace("'message':[", "'message':[" + message("text", "'" + "y".repeat(70000) + "'") + ",");
        assertEquals(3, roundTrip(decode(history, SessionJoined.class)).getStorageItems().size());
        JSONObject json = copy.toJson();
        assertEquals("user-1", json.getString("userId"));
        assertEquals("key-1", json.getString("userKey"));
        assertEquals("fr", copy.getLocale());
        assertEquals("https://acme.com/pricing", json.getString("url"));
        assertEquals("Acme Inc", json.getJSONObject("company").getString("name"));
        assertEquals("trial", json.getJSONArray("segments").getString(0));
        assertEquals(3, json.getJSONObject("data").getInt("seats"));
        // "plan" is not set in this test, so it comes from the session fixture's data. This shows
        // that addProperties adds to the existing data rather than replacing it.
        assertEquals("pro", json.getJSONObject("data").getString("plan"));
        assertEquals("session:joined", copy.getEventName());
        assertEquals("Synced", ((TextContent) copy.getSyncItems().get(0).getContent()).getText());
    }

    @Test
    public void messageEventsDecodeContentByTypeAndConvertToAndFromMessages() throws Exception {
        // Each row pairs a wire type with its content JSON; classes holds the expected content
        // class at the same index.
        String[][] cases = {
                {"text", "'Hi'"},
                {"file", "{'name':'a.pdf','url':'https://files.acme.com/a.pdf','type':'application/pdf'}"},
                {"animation", "{'url':'https://gifs.acme.com/a.gif','type':'image/gif'}"},
                {"audio", "{'url':'https://files.acme.com/a.mp3','type':'audio/mp3','duration':4}"},
                {"picker", "{'id':'p1','choices':[{'value':'a','label':'A','selected':false}]}"},
                {"field", "{'id':'f1','text':'Name?','explain':'Your name','value':'Ann'}"}};
        Class<?>[] classes = {TextContent.class, FileContent.class, AnimationContent.class,
                AudioContent.class, PickerContent.class, FieldContent.class};
        for (int i = 0; i < cases.length; i++) {
            JSONObject json = new JSONObject(message(cases[i][0], cases[i][1]));
            MessageReceived received = BasePayload.fromJson(json, MessageReceived.class);
            Message message = received.toMessage();
            assertEquals(classes[i], message.getContent().getClass());
            assertEquals(new Date(1700000000000L), message.getDate());
            // Re-encoding through fromMessage must reproduce the input content JSON string
            // exactly, so field names, values and order all survive.
            assertEquals(json.get("content").toString(), MessageReceived.fromMessage(message).toJson().get("content").toString());
            // The same JSON also decodes as MessageSent, which differs here only in its event
            // name.
            MessageSent sent = BasePayload.fromJson(json, MessageSent.class);
            assertEquals("message:sent", sent.getEventName());
            assertEquals(classes[i], sent.toMessage().getContent().getClass());
        }

        Message hello = decode(message("text", "'Hello'"), MessageReceived.class).toMessage();
        // A text message's content encodes as a plain string, with the timestamp in epoch
        // milliseconds and the nickname taken from the sender.
        JSONObject sent = MessageSent.fromMessage(hello).toJson();
        assertEquals("Hello", sent.getString("content"));
        assertEquals("text", sent.getString("type"));
        assertEquals(1700000000000L, sent.getLong("timestamp"));
        assertEquals("Jane Roe", sent.getJSONObject("user").getString("nickname"));

        MessageUpdated updated = MessageUpdated.fromMessage(hello);
        assertEquals("message:updated", updated.getEventName());
        // The MessageUpdated JSON holds only the fingerprint from the fixture (42) and the
        // content.
        assertEquals("{\"fingerprint\":42,\"content\":\"Hello\"}", updated.toJson().toString());

        // toJsonAlternate writes "preview" as an explicit null, while toJson leaves the key out.
        JSONObject alternate = MessageReceived.fromMessage(hello).toJsonAlternate();
        assertTrue(alternate.has("preview"));
        assertTrue(alternate.isNull("preview"));
        assertFalse(MessageReceived.fromMessage(hello).toJson().has("preview"));
    }

    @Test
    public void messageOfUnknownTypeDecodesToNullAndIsLeftOutOfLists() {
        // A "carousel" message decodes to null. In a session list, both a null entry and the
        // unknown type are dropped, leaving only the fixture's two messages.
        assertNull(decode(message("carousel", "{}"), MessageReceived.class));
        SessionJoined session = decode(session(STATE).replace("'message':[", "'message':[null,"
                + message("carousel", "{}") + ","), SessionJoined.class);
        assertEquals(2, session.getStorageItems().size());
    }

    @Test
    public void otherEventsDecode() throws Exception {
        StorageSyncUpdate sync = decode("{'ray':'r1'}", StorageSyncUpdate.class);
        assertEquals("storage:sync:update", sync.getEventName());
        assertEquals("r1", sync.toJson().getString("ray"));

        // The large numeric id is read and written back as a long.
        SuggestedArticles articles = decode("{'id':1700000000000,'suggest':{'part':'how','locale':'en',"
                + "'limit':2},'results':['a1','a2']}", SuggestedArticles.class);
        assertEquals("a1", articles.getFirstResult());
        assertEquals(1700000000000L, articles.toJson().getLong("id"));
        // getFirstResult returns null when the results list is empty.
        assertNull(decode("{'id':1,'results':[]}", SuggestedArticles.class).getFirstResult());

        UploadUrl upload = decode("{'from':'visitor','type':'image/png','id':'att-1','policy':{'size_limit':1024},"
                + "'url':{'resource':'https://files.acme.com/r','signed':'https://files.acme.com/s'}}", UploadUrl.class);
        assertEquals("bucket:url:upload:generated", upload.getEventName());
        assertEquals(1024, upload.getSizeLimit());
        assertEquals(new URL("https://files.acme.com/r"), upload.getResourceUrl());
        assertTrue(upload.hasSignedUrl());
        // An empty upload payload has a size limit of 0 and no signed URL.
        UploadUrl empty = decode("{}", UploadUrl.class);
        assertEquals(0, empty.getSizeLimit());
        assertFalse(empty.hasSignedUrl());

        SessionError error = decode("{'type':'expired','value':'v'}", SessionError.class);
        assertEquals("session:error", error.getEventName());
        assertEquals("expired", error.getType());
    }
}
