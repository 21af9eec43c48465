/*
 * Checks the Visitor and User factories, which take the website name from the settings installed
 * by Fixtures.configure. createDefault and fromSender are checked for unknown status, initials,
 * first names and avatar URLs, with the avatar read from the Gson JSON. A roundTrip copy must keep
 * the same JSON form and timestamp.
 */
package im.crisp.client.internal.message;

import static im.crisp.client.Fixtures.SETTINGS;
import static im.crisp.client.Fixtures.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.crisp.client.Fixtures;
import im.crisp.client.internal.network.json.GsonProvider;

@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    /**
     * Serializes with the shared Gson instance, so fields such as avatar are checked in the form
     * they are written.
     */
    private static JsonObject json(Visitor visitor) {
        return GsonProvider.getGson().toJsonTree(visitor).getAsJsonObject();
    }

    @Test
    public void visitorsFromDefaultsAndUsersKeepTheirAvatarsAndNames() throws Exception {
        // With no settings, the default visitor is unknown, with placeholder initials "JD" and
        // first name "John".
        Fixtures.configure(null, null);
        Visitor unknown = Visitor.createDefault();
        assertTrue(unknown.isUnknown());
        assertEquals("JD", unknown.getInitials());
        assertEquals("John", unknown.getFirstName());

        // Initials take the first letters of the first two words in uppercase, so "jane roe doe"
        // gives "JR", while the first name keeps its case. The user id is percent-encoded at the
        // end of the avatar URL, so "user 1/2" becomes "user%201%2F2".
        Visitor jane = Visitor.fromSender(new User("jane roe doe", "user 1/2"));
        assertFalse(jane.isUnknown());
        assertEquals("JR", jane.getInitials());
        assertEquals("jane", jane.getFirstName());
        String avatar = json(jane).get("avatar").getAsString();
        assertTrue(avatar, avatar.endsWith("/user%201%2F2"));
        assertNotEquals(json(unknown).get("avatar"), json(jane).get("avatar"));
        // A null user id gives the same avatar as the default visitor.
        assertEquals(json(unknown).get("avatar"), json(Visitor.fromSender(new User("Ann", null))).get("avatar"));
        assertEquals("A", Visitor.fromSender(new User("Ann", null)).getInitials());
        // Leading and repeated spaces are skipped, so " Ann  Lee" gives "AL" and "Ann"; an empty
        // or null nickname gives "?".
        assertEquals("AL", Visitor.fromSender(new User(" Ann  Lee", "u")).getInitials());
        assertEquals("Ann", Visitor.fromSender(new User(" Ann  Lee", "u")).getFirstName());
        assertEquals("?", Visitor.fromSender(new User("", "u")).getInitials());
        assertEquals("?", Visitor.fromSender(new User(null, "u")).getInitials());
        assertEquals("?", Visitor.fromSender(new User(null, "u")).getFirstName());

        Visitor copy = roundTrip(jane);
        assertEquals(json(jane), json(copy));
        assertEquals(jane.timestamp, copy.timestamp);
    }

    @Test
    public void systemAndWebsiteUsersAreNamedAfterTheWebsiteOnceSettingsArrive() {
        Fixtures.configure(null, null);
        // Before settings arrive, the system and website users are named "system" and "website";
        // after that, both take the website name. fromSender(null) falls back to "John Doe".
        assertEquals("system", User.createSystem().getNickname());
        assertEquals("website", User.createWebsite().getNickname());
        assertTrue(Visitor.fromSender(User.createSystem()).isUnknown());
        assertEquals("John Doe", Visitor.fromSender(null).nickname);

        Fixtures.configure(SETTINGS, null);
        assertEquals("Acme", User.createSystem().getNickname());
        assertEquals("Acme", User.createWebsite().getNickname());
        assertEquals("Acme", Visitor.createDefault().nickname);
    }
}
