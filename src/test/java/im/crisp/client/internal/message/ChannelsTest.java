/*
 * Robolectric tests of the contact channels built from the settings fixture. They cover the
 * intents each channel starts, the addresses and icons the channels derive, link previews that
 * send the helpdesk address to the in-app screen and other links to the browser, and the helpdesk
 * screen itself. Each test first calls Fixtures.configure, which replaces the shared holder's
 * state instead of carrying it over. Started activities are read back from the shadow application
 * one at a time, so each open is checked before the next.
 */
package im.crisp.client.internal.message;

import static im.crisp.client.Fixtures.SETTINGS;
import static im.crisp.client.Fixtures.session;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import im.crisp.client.Fixtures;
import im.crisp.client.R;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.data.ChatNavigator;
import im.crisp.client.internal.message.Channels.Channel;
import im.crisp.client.internal.message.Channels.Channel.ChannelType;
import im.crisp.client.internal.network.json.GsonProvider;
import im.crisp.client.internal.ui.HelpdeskActivity;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Reads the current settings on every call, so it reflects whichever configure ran last.
     */
    private static Channels channels() {
        return ServiceLocator.getInstance().getSettings().channels;
    }

    /**
     * Takes the oldest started intent that has not yet been read, or null when none is left.
     */
    private static Intent nextStarted(Application app) {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * A linear search by type; a missing type fails the test with the type as its message instead
     * of returning null.
     */
    private static Channel channel(ChannelType type) {
        for (Channel channel : channels().getChannels()) {
            if (channel.getType() == type) {
                return channel;
            }
        }
        throw new AssertionError(type);
    }

    private static void assertOpensHelpdeskScreen(Application app) {
        assertEquals(HelpdeskActivity.class.getName(), nextStarted(app).getComponent().getClassName());
    }

    /**
     * setup creates, starts and resumes a plain activity, which serves as the caller that channels
     * open from.
     */
    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void channelsOpenTheDialerMailerBrowserOrTheInAppHelpdesk() {
        Application app = Fixtures.configure(SETTINGS, session("{}"));
        Activity screen = screen();
        // Each intent is registered as handled so the shadow package manager can resolve it; the
        // dial intent carries the fixture's phone value and the web intent the address built from
        // the twitter handle.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+100"));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/acmehq"));
        Fixtures.handle(app, dial);
        Fixtures.handle(app, mail);
        Fixtures.handle(app, web);

        channel(ChannelType.PHONE).open(screen);
        Intent dialed = nextStarted(app);
        assertEquals(Intent.ACTION_DIAL, dialed.getAction());
        assertEquals("tel:+100", dialed.getDataString());

        channel(ChannelType.EMAIL).open(screen);
        // The single recipient is built from the session hash and the mailer domain, not from the
        // email key of the channels.
        assertArrayEquals(new String[]{"s.abc.i@mail.acme.com"}, nextStarted(app).getStringArrayExtra(Intent.EXTRA_EMAIL));

        channel(ChannelType.TWITTER).open(screen);
        assertEquals("https://twitter.com/acmehq", nextStarted(app).getDataString());

        // Opening the helpdesk channel starts the in-app helpdesk activity.
        channels().getHelpdeskChannel().open(screen);
        assertOpensHelpdeskScreen(app);
    }

    @Test
    public void channelsBuildTheirAddressesAndIcons() {
        Fixtures.configure(SETTINGS, session("{}"));
        // Six channels are listed, and the status channel cannot be one of them: every listed
        // channel has a nonzero icon, while the status channel's icon is 0.
        assertEquals(6, channels().getChannels().size());
        assertEquals("mailto:s.abc.i@mail.acme.com", channel(ChannelType.EMAIL).getUri().toString());
        // Messenger and telegram handles become https addresses on those services, and the bare
        // status and helpdesk hosts gain an https scheme.
        assertEquals("https://m.me/acme", channel(ChannelType.MESSENGER).getUri().toString());
        assertEquals("https://telegram.me/acmebot", channel(ChannelType.TELEGRAM).getUri().toString());
        assertEquals("https://status.acme.com", channels().getStatusChannel().getUri().toString());
        assertEquals("https://help.acme.com", channels().getHelpdeskChannel(true).getUri().toString());
        for (Channel channel : channels().getChannels()) {
            // The type's value is the failure message, which names the channel whose icon is
            // missing.
            assertNotEquals(channel.getType().value, 0, channel.getIconResId());
        }
        assertEquals(R.drawable.crisp_channel_helpdesk, channel(ChannelType.HELPDESK).getIconResId());
        assertEquals(0, channels().getStatusChannel().getIconResId());

        // Reconfiguring without a session leaves the email channel with no URI, because its
        // address needs the session hash.
        Fixtures.configure(SETTINGS, null);
        assertNull(channel(ChannelType.EMAIL).getUri());
    }

    @Test
    public void linkPreviewsOpenTheHelpdeskInTheAppAndOtherLinksInTheBrowser() throws Exception {
        Application app = Fixtures.configure(SETTINGS, null);
        // fromUri recognizes the helpdesk address from the settings: it gets a fixed title, an
        // icon and helpdesk handling, but no embed and no preview.
        LinkPreview helpdesk = LinkPreview.fromUri(Uri.parse("https://help.acme.com"));
        assertEquals("Find answers in our helpdesk", helpdesk.getTitle());
        assertTrue(helpdesk.hasIcon());
        assertTrue(helpdesk.isHelpdesk());
        assertFalse(helpdesk.isEmbeddable());
        assertFalse(helpdesk.hasPreview());
        helpdesk.open(screen());
        assertOpensHelpdeskScreen(app);

        // Decoded with Gson like a payload; the mixed-case host still counts as embeddable.
        LinkPreview video = GsonProvider.getGson().fromJson("{'url':'https://www.YouTube.com/watch?v=1',"
                + "'title':'Video','preview':{'image':'https://img.acme.com/v.png'}}", LinkPreview.class);
        assertTrue(video.isEmbeddable());
        assertTrue(video.hasPreview());
        // The embed address is taken from preview.image.
        assertEquals(new URL("https://img.acme.com/v.png"), video.getEmbedUrl());
        assertFalse(video.isHelpdesk());
        // Only the exact helpdesk address counts; a path under it is a plain link.
        assertFalse(LinkPreview.fromUri(Uri.parse("https://help.acme.com/article")).isHelpdesk());
        // Registered with CATEGORY_BROWSABLE, matching the intent that the preview's open is
        // expected to start.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.YouTube.com/watch?v=1"));
        browse.addCategory(Intent.CATEGORY_BROWSABLE);
        Fixtures.handle(app, browse);
        video.open(screen());
        assertEquals("https://www.YouTube.com/watch?v=1", nextStarted(app).getDataString());

        // The round trip shows that title, url and embed url survive Java serialization.
        LinkPreview copy = Fixtures.roundTrip(video);
        assertEquals("Video", copy.getTitle());
        assertEquals(video.getUrl(), copy.getUrl());
        assertEquals(video.getEmbedUrl(), copy.getEmbedUrl());
        // The helpdesk preview also keeps its icon resource id through serialization.
        assertEquals(R.drawable.crisp_channel_helpdesk, Fixtures.roundTrip(helpdesk).getIcon());
    }

    @Test
    public void helpdeskScreenShowsTheHelpdeskAddressOrClosesWithoutOne() {
        Application app = Fixtures.configure(SETTINGS, null);
        // openHelpdesk starts from the application context, so the shadow application records the
        // intent.
        ChatNavigator.getInstance().openHelpdesk();
        Intent intent = nextStarted(app);
        assertEquals(HelpdeskActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built with that same intent, so onCreate runs as it would after the
        // navigator started it.
        HelpdeskActivity activity = Robolectric.buildActivity(HelpdeskActivity.class, intent).setup().get();
        WebView webView = (WebView) Shadows.shadowOf(activity).getContentView();
        // The WebView loads the helpdesk host with an https scheme added.
        assertEquals("https://help.acme.com", Shadows.shadowOf(webView).getLastLoadedUrl());

        // Removing the helpdesk key from the settings leaves no helpdesk address, so onCreate
        // finishes before setting any content.
        Fixtures.configure(SETTINGS.replace("'helpdesk':'help.acme.com',", ""), null);
        // create alone is enough here, because the finish happens inside onCreate.
        ActivityController<HelpdeskActivity> closed = Robolectric.buildActivity(HelpdeskActivity.class).create();
        assertTrue(closed.get().isFinishing());
    }
}
