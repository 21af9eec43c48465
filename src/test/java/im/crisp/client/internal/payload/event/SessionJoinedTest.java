/*
 * Checks the identity and alert rules of SessionJoined, which reads the ChatSettings installed
 * alongside the session by Fixtures.configure. updateAvailability picks an identity from the
 * enabled contact methods and returns whether it changed the stored state; setUserId and
 * setUserKey then clear the reply warning and the pending requirement. Further tests cover the
 * default chat settings, and how addProperties merges typed maps into the session data that toJson
 * writes.
 */
package im.crisp.client.internal.payload.event;

import static im.crisp.client.Fixtures.SETTINGS;
import static im.crisp.client.Fixtures.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.crisp.client.Fixtures;
import im.crisp.client.data.Company;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.message.ChatSettings;
import im.crisp.client.internal.message.ChatSettings.ContactMethod;
import im.crisp.client.internal.message.ChatState.Intent.Identity;

import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SessionJoinedTest {

    /**
     * Returns the session from ServiceLocator, the same instance that the code under test reads,
     * so changes made through it are visible there.
     */
    private static SessionJoined sessionWith(String settings, String state) {
        Fixtures.configure(settings, session(state));
        return ServiceLocator.getInstance().getSession();
    }

    @Test
    public void identityRequirementAndAlertsFollowSettingsAndSession() {
        SessionJoined session = sessionWith(SETTINGS, "{}");

        // With both methods enabled and an empty state, updateAvailability returns true and leaves
        // the identity UNDECIDED, so the warning, the pending requirement and the transcript are
        // all on.
        assertTrue(session.updateAvailability());
        assertEquals(Identity.UNDECIDED, session.getStorageSession().getIdentity());
        assertTrue(session.isRequirementPending());
        assertTrue(session.isWarnReply());
        assertTrue(session.isTranscriptEnabled());
        assertFalse(session.hasPendingMessages());

        // After resetSessionState, hasPendingMessages reports true.
        session.resetSessionState();
        assertTrue(session.hasPendingMessages());

        // Setting a user id turns off the warning, the pending requirement and the transcript.
        session.setUserId("user-1");
        assertFalse(session.isWarnReply());
        assertFalse(session.isRequirementPending());
        assertFalse(session.isTranscriptEnabled());
    }

    @Test
    public void updateAvailabilityChoosesTheIdentityFromTheContactMethods() {
        String phoneOnly = SETTINGS.replace("'email_visitors':true", "'email_visitors':false");
        String emailOnly = SETTINGS.replace("'phone_visitors':true", "'phone_visitors':false");
        String neither = phoneOnly.replace("'phone_visitors':true", "'phone_visitors':false");
        // With exactly one method enabled, that method becomes the identity and the warning shows
        // (i < 2). With neither method, or with no settings at all, the identity is
        // PROVIDED_OR_NOT_REQUIRED and no warning shows.
        String[] settings = {phoneOnly, emailOnly, neither, null};
        Identity[] expected = {Identity.PHONE, Identity.EMAIL, Identity.PROVIDED_OR_NOT_REQUIRED,
                Identity.PROVIDED_OR_NOT_REQUIRED};
        for (int i = 0; i < settings.length; i++) {
            SessionJoined session = sessionWith(settings[i], "{}");
            assertTrue(session.updateAvailability());
            assertEquals(expected[i], session.getStorageSession().getIdentity());
            assertEquals(i < 2, session.isWarnReply());
        }

        // A state that already holds EMAIL with the warning hidden makes updateAvailability return
        // false and stay unchanged.
        SessionJoined settled = sessionWith(SETTINGS, "{'alert':{'warn_reply':'hide'},'intent':{'identity':'EMAIL'}}");
        assertFalse(settled.updateAvailability());
        assertEquals(Identity.EMAIL, settled.getStorageSession().getIdentity());
        assertFalse(settled.isWarnReply());

        // With force_identify off, the transcript stays disabled after the update.
        SessionJoined unforced = sessionWith(SETTINGS.replace("'force_identify':true", "'force_identify':false"), "{}");
        unforced.updateAvailability();
        assertFalse(unforced.isTranscriptEnabled());
    }

    @Test
    public void setUserKeyAlsoHidesTheAlert() {
        // A user key clears the warning and the requirement just as a user id does, even while the
        // identity is PHONE.
        SessionJoined session = sessionWith(SETTINGS, "{'alert':{'warn_reply':'show'},'intent':{'identity':'PHONE'}}");
        session.setUserKey("key-1");
        assertFalse(session.isWarnReply());
        assertFalse(session.isRequirementPending());
    }

    @Test
    public void defaultChatSettingsAskForAnUnforcedEmailWithLabelledContactMethods() {
        Fixtures.app();
        // The defaults require an identity without forcing it and offer email only.
        ChatSettings defaults = ChatSettings.createDefault();

        assertTrue(defaults.requiresIdentity());
        assertFalse(defaults.requiresForcedIdentity());
        assertEquals(EnumSet.of(ContactMethod.EMAIL), defaults.getIdentityMethods());
        assertEquals("Email", ContactMethod.EMAIL.getLabel());
        assertEquals("Phone", ContactMethod.PHONE.getLabel());
    }

    @Test
    public void addPropertiesMergesBooleansThenIntegersThenStringsAndSettersFillTheSession() throws Exception {
        SessionJoined session = sessionWith(SETTINGS, "{}");
        // "plan" is in all three maps. Strings override integers, which override booleans, so the
        // result is "team", and the merged keys come to three.
        HashMap<String, Boolean> booleans = new HashMap<>(Map.of("vip", true, "plan", true));
        HashMap<String, Integer> integers = new HashMap<>(Map.of("plan", 2, "seats", 3));
        HashMap<String, String> strings = new HashMap<>(Map.of("plan", "team"));

        JsonObject added = session.addProperties(booleans, integers, strings);

        assertEquals(3, added.size());
        assertEquals("team", added.get("plan").getAsString());
        assertEquals(3, added.get("seats").getAsInt());
        assertTrue(added.get("vip").getAsBoolean());

        Company company = new Company();
        company.name = "Acme Inc";
        session.setCompany(company);
        session.setSegments(Arrays.asList("vip", "beta"));
        session.setLocale("de");
        session.setUrl(new URL("https://acme.com/docs"));

        JSONObject json = session.toJson();
        JSONObject data = json.getJSONObject("data");
        assertEquals("team", data.getString("plan"));
        assertTrue(data.getBoolean("vip"));
        assertEquals(3, data.getInt("seats"));
        assertEquals("Acme Inc", json.getJSONObject("company").getString("name"));
        assertEquals(2, json.getJSONArray("segments").length());
        assertEquals("de", session.getLocale());
        assertEquals("https://acme.com/docs", json.getString("url"));

        // A session decoded with an empty state and no data still gets a data object holding the
        // single added key.
        SessionJoined empty = Fixtures.decode("{'storage':{'state':{}}}", SessionJoined.class);
        assertEquals(1, empty.addProperties(null, null, new HashMap<>(Map.of("k", "v"))).size());
        assertEquals("v", empty.toJson().getJSONObject("data").getString("k"));
    }
}
