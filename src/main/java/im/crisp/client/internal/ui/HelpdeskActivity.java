/*
 * Shows the helpdesk page of the current settings in a full-screen WebView, reading its address
 * from the shared settings holder when the activity is created.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.message.Channels;
import im.crisp.client.internal.payload.event.Settings;

/**
 * Shows the helpdesk's web address inside the app; finishes when the settings have no helpdesk.
 */
public final class HelpdeskActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Settings settings = ServiceLocator.getInstance().getSettings();
        // Each step falls back to null, so missing settings, a missing helpdesk channel and a
        // channel without an address all lead to the same early finish.
        final Channels.Channel helpdesk = settings != null ? settings.channels.getHelpdeskChannel(true) : null;
        final Uri uri = helpdesk != null ? helpdesk.getUri() : null;
        if (uri == null) {
            finish();
            return;
        }
        // The WebView is created in code and becomes the whole content view before the page loads.
        final WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(uri.toString());
    }
}
