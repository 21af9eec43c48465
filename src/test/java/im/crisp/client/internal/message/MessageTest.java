/*
 * Checks the static Message factories and the decoding of received messages. Each test first calls
 * Fixtures.configure, because the factories read the settings and session from shared global
 * state. Locally built messages are checked for sender, flags, text and previews, then sent
 * through roundTrip to show that equality, date and sender survive serialization. The picker test
 * changes settings and session between calls to show which contact methods are offered and which
 * identity the factory writes back into the session.
 */
package im.crisp.client.internal.message;

import static im.crisp.client.Fixtures.SETTINGS;
import static im.crisp.client.Fixtures.decode;
import static im.crisp.client.Fixtures.message;
import static im.crisp.client.Fixtures.roundTrip;
import static im.crisp.client.Fixtures.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.crisp.client.Fixtures;
import im.crisp.client.R;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.message.ChatState.Intent.Identity;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.payload.event.MessageReceived;
import im.crisp.client.internal.payload.event.SessionJoined;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Session state with the reply warning shown and the identity still UNDECIDED, so a picker
     * still has contact methods to offer.
     */
    private static final String UNDECIDED = "{'alert':{'warn_reply':'show'},'intent':{'identity':'UNDECIDED'}}";
    /**
     * Fixed epoch-millisecond timestamp, so the dates of welcome and picker messages can be
     * compared exactly.
     */
    private static final Date DATE = new Date(1700000000000L);

    /**
     * Casts without checking, so it may only be given messages whose content is a TextContent;
     * anything else throws ClassCastException.
     */
    private static String text(Message message) {
        return ((TextContent) message.getContent()).getText();
    }

    /**
     * Reads the choices from the content's Gson tree rather than through a getter, so the
     * assertions follow the serialized field name "choices".
     */
    private static JsonArray choices(Message picker) {
        return GsonProvider.getGson().toJsonTree(picker.getContent()).getAsJsonObject().getAsJsonArray("choices");
    }

    @Test
    public void localMessagesNeedASessionAndCarryTheirSender() throws Exception {
        // With settings but no session, create must fail with the "no_session" message rather than
        // build a message with no sender.
        Fixtures.configure(SETTINGS, null);
        IllegalStateException noSession = assertThrows(IllegalStateException.class,
                () -> Message.create(new TextContent("Hi")));
        assertEquals("no_session", noSession.getMessage());

        Fixtures.configure(SETTINGS, session(UNDECIDED));
        Message mine = Message.create(new TextContent("Hi"));
        // The boolean overload builds an operator-side message: not from the user, and with a
        // named user whose nickname is the website name from SETTINGS.
        Message operators = Message.create(new TextContent("Hello"), true);

        assertEquals(Message.MessageType.TEXT, mine.getType());
        assertTrue(mine.isFromUser());
        assertTrue(mine.isSent() && mine.isDelivered());
        assertFalse(mine.hasNamedUser() || mine.hasAnonymousUser());
        assertFalse(operators.isFromUser());
        assertTrue(operators.hasNamedUser());
        assertEquals("Acme", operators.getUser().getNickname());
        assertNotEquals(mine, operators);
        assertNotEquals(mine.getFingerprint(), operators.getFingerprint());

        // roundTrip serializes and deserializes the message; the HashSet holding only one element
        // shows that equals and hashCode agree across the copy.
        Message copy = roundTrip(mine);
        assertEquals(mine, copy);
        assertEquals("Hi", text(copy));
        assertEquals(mine.getDate(), copy.getDate());
        assertEquals("session_1", copy.getUser().getUserId());
        assertTrue(copy.isSent());
        assertTrue(copy.isVisible());
        assertEquals(1, new HashSet<>(Arrays.asList(mine, copy)).size());
        // A 70000-character text must come back unchanged after a round trip.
        String longText = "x".repeat(70000);
        assertEquals(longText, text(roundTrip(Message.create(new TextContent(longText)))));

        // Two typing messages compare equal even though they are built at different moments.
        Message typing = Message.createTyping();
        assertEquals(typing, Message.createTyping());
        assertTrue(typing.getDate().after(mine.getDate()));
    }

    @Test
    public void decodedMessagesTellUploadsAnonymousUsersAndOrigins() {
        Fixtures.configure(SETTINGS, null);
        // File content that has a url counts as uploaded, and file content without one does not;
        // text content is never uploaded.
        Message uploaded = decode(message("file", "{'name':'a','url':'https://f.acme.com/a'}"), MessageReceived.class).toMessage();
        Message pending = decode(message("file", "{'name':'a'}"), MessageReceived.class).toMessage();
        // Swapping the sender's nickname for the shrug string makes the decoded message count as
        // anonymous instead of named.
        Message anonymous = decode(message("text", "'Hi'").replace("'Jane Roe'", "'¯\\\\_(ツ)_/¯'"), MessageReceived.class).toMessage();

        assertTrue(uploaded.isUploaded());
        assertFalse(pending.isUploaded());
        assertFalse(anonymous.isUploaded());
        assertTrue(anonymous.hasAnonymousUser());
        assertFalse(anonymous.hasNamedUser());
        assertTrue(uploaded.hasNamedUser());

        // Origin matching is case-sensitive: "chat" maps to CHAT, while "Chat" falls to OTHER and
        // keeps its raw value.
        assertEquals(Message.Origin.OriginType.CHAT, new Message.Origin("chat").getType());
        Message.Origin other = new Message.Origin("Chat");
        assertEquals(Message.Origin.OriginType.OTHER, other.getType());
        assertEquals("Chat", other.getValue());
    }

    @Test
    public void welcomeNamesTheWebsiteAndPreviewsTheHelpdesk() {
        Fixtures.configure(SETTINGS, null);
        // The welcome text names the website from settings, and its first preview links to the
        // helpdesk domain as an https URL with the helpdesk icon.
        Message welcome = Message.createWelcome(DATE);

        assertEquals("How can we help with Acme?", text(welcome));
        assertEquals(DATE, welcome.getDate());
        LinkPreview preview = welcome.getFirstPreview();
        assertEquals("Find answers in our helpdesk", preview.getTitle());
        assertEquals("https://help.acme.com", preview.getUrl().toString());
        assertEquals(R.drawable.crisp_channel_helpdesk, preview.getIcon());

        // With the helpdesk key removed from settings, the preview list still holds one entry
        // while getFirstPreview returns null.
        Fixtures.configure(SETTINGS.replace("'helpdesk':'help.acme.com',", ""), null);
        Message plain = Message.createWelcome(DATE);
        assertEquals(1, plain.getPreview().size());
        assertNull(plain.getFirstPreview());
    }

    @Test
    public void pickerOffersTheContactMethodsThatTheSessionStillNeeds() {
        Fixtures.configure(SETTINGS, session(UNDECIDED));
        // With identity UNDECIDED and both contact methods enabled in SETTINGS, the choices are
        // Email and then Phone, in that order.
        Message picker = Message.createPicker(DATE);

        assertEquals(Message.MessageType.PICKER, picker.getType());
        JsonArray choices = choices(picker);
        assertEquals(2, choices.size());
        assertEquals("Email", choices.get(0).getAsJsonObject().get("label").getAsString());
        assertEquals("Phone", choices.get(1).getAsJsonObject().get("label").getAsString());

        // Once the identity is PROVIDED_OR_NOT_REQUIRED, the plain picker is null. The forced
        // overload still builds one with a single choice and, as a side effect, stores EMAIL as
        // the session identity.
        Fixtures.configure(SETTINGS, session("{'intent':{'identity':'PROVIDED_OR_NOT_REQUIRED'}}"));
        assertNull(Message.createPicker(DATE));
        Message forced = Message.createPicker(DATE, true);
        assertEquals(1, choices(forced).size());
        assertEquals(Identity.EMAIL, ServiceLocator.getInstance().getSession().getStorageSession().getIdentity());

        // With email disabled and an empty session state, the forced picker offers phone first and
        // stores PHONE in the same session object.
        Fixtures.configure(SETTINGS.replace("'email_visitors':true", "'email_visitors':false"), session("{}"));
        assertEquals("phone", choices(Message.createPicker(DATE, true)).get(0).getAsJsonObject().get("value").getAsString());
        SessionJoined session = ServiceLocator.getInstance().getSession();
        assertEquals(Identity.PHONE, session.getStorageSession().getIdentity());

        // Without settings, even a forced picker is null; with both contact methods disabled, the
        // plain picker is null too.
        Fixtures.configure(null, session(UNDECIDED));
        assertNull(Message.createPicker(DATE, true));
        Fixtures.configure(SETTINGS.replace("true,'phone_visitors':true", "false,'phone_visitors':false"), session(UNDECIDED));
        assertNull(Message.createPicker(DATE));
    }
}
