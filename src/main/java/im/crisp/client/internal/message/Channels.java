package im.crisp.client.internal.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.internal.core.ServiceLocator;
import im.crisp.client.internal.data.ChatNavigator;
import im.crisp.client.internal.payload.event.SessionJoined;
import im.crisp.client.internal.payload.event.Settings;

import java.util.ArrayList;

/**
 * Represents an object of available channels associated with an operator.
 */
public final class Channels {
    @SerializedName("helpdesk")
    private String helpdesk;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("messenger")
    private String messenger;
    @SerializedName("telegram")
    private String telegram;
    @SerializedName("twitter")
    private String twitter;
    @SerializedName("status")
    private String status;

    /**
     * Returns whether helpdesk is available for the operator.
     *
     * @return {@code true} if helpdesk is available.
     */
    public final boolean hasHelpdesk() {
        return helpdesk != null;
    }

    /**
     * Returns the helpdesk {@link Channel}, which opens the helpdesk inside the app.
     *
     * @return a {@link Channel} object, or {@code null} if helpdesk ID is not defined.
     */
    @Nullable
    public final Channel getHelpdeskChannel() {
        return getHelpdeskChannel(false);
    }

    /**
     * Returns the helpdesk {@link Channel}.
     *
     * @param enabled {@code true} to open the helpdesk web address,
     *                {@code false} to open the helpdesk inside the app.
     * @return a {@link Channel} object, or {@code null} if helpdesk ID is not defined.
     */
    @Nullable
    public final Channel getHelpdeskChannel(boolean enabled) {
        if (hasHelpdesk()) {
            return new Channel(Channel.ChannelType.HELPDESK, helpdesk, enabled);
        }
        return null;
    }

    /**
     * Returns a list of {@link Channel} associated with the operator.
     *
     * @return list of channels, can be empty.
     */
    public final ArrayList<Channel> getChannels() {
        // Sized for every type except STATUS, which this list never holds: seven types minus one
        // gives room for six channels.
        ArrayList<Channel> channels = new ArrayList<>(Channel.ChannelType.values().length - 1);
        if (helpdesk != null) {
            channels.add(new Channel(Channel.ChannelType.HELPDESK, helpdesk, false));
        }
        if (email != null) {
            channels.add(new Channel(Channel.ChannelType.EMAIL, email));
        }
        if (phone != null) {
            channels.add(new Channel(Channel.ChannelType.PHONE, phone));
        }
        if (messenger != null) {
            channels.add(new Channel(Channel.ChannelType.MESSENGER, messenger));
        }
        if (telegram != null) {
            channels.add(new Channel(Channel.ChannelType.TELEGRAM, telegram));
        }
        if (twitter != null) {
            channels.add(new Channel(Channel.ChannelType.TWITTER, twitter));
        }
        return channels;
    }

    /**
     * Returns the {@link Channel} containing the status page domain associated to the operator.
     *
     * @return a {@link Channel} object.
     */
    public final Channel getStatusChannel() {
        // Never null, but the value is null when the payload has no status. Then open() does
        // nothing and getUri() returns null.
        return new Channel(Channel.ChannelType.STATUS, status);
    }

    /**
     * Represents a communication channel of the operator.
     * <p>
     * <em>Instances of this model object are provided inside the SDK library and
     * cannot be created manually. Also, this data model is immutable.</em>
     */
    public static final class Channel {
        private final ChannelType type;
        private final String value;
        private final boolean enabled;

        private Channel(ChannelType type, String value) {
            this.type = type;
            this.value = value;
            // Channels built without a flag count as enabled. The flag is only read for HELPDESK.
            this.enabled = true;
        }

        private Channel(ChannelType type, String value, boolean enabled) {
            this.type = type;
            this.value = value;
            this.enabled = enabled;
        }

        /**
         * Returns the type of this channel.
         *
         * @return one of {@link ChannelType}.
         */
        public final ChannelType getType() {
            return type;
        }

        /**
         * Opens an {@link Intent} to proceed to the address of this channel
         * depending on the value {@link #type}.
         * <p>
         * <em>Automatically starts an activity to handle the intent, when one is available.
         * A helpdesk channel that is not enabled opens the helpdesk inside the app instead.</em>
         *
         * @param context a {@link Context} used to resolve and start the activity.
         */
        public final void open(@NonNull Context context) {
            // Guards every branch below, including EMAIL, even though EMAIL never reads the value
            // itself.
            if (value == null) {
                return;
            }

            String uriOrNull = null;
            switch (type) {
                case HELPDESK:
                    if (!enabled) {
                        ChatNavigator.getInstance().openHelpdesk();
                        return;
                    }
                case STATUS:
                    uriOrNull = "https://" + value;
                    break;
                case EMAIL:
                    final ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    final SessionJoined session = serviceLocator.getSession();
                    final Settings settings = serviceLocator.getSettings();
                    if (session != null && settings != null) {
                        final String recipient = "s." + session.getSessionHash() + ".i@" + settings.mailer;
                        final Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                        mailIntent.setData(Uri.parse("mailto:"));
                        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ recipient });
                        if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mailIntent);
                        }
                    }
                    // Nothing opens when there is no session or no settings yet.
                    return;
                case PHONE:
                    final String uri = "tel:" + value;
                    final Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    // Checking for a handler first avoids ActivityNotFoundException on devices
                    // with no dialer.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    return;
                case MESSENGER:
                    uriOrNull = "https://m.me/" + value;
                    break;
                case TELEGRAM:
                    uriOrNull = "https://telegram.me/" + value;
                    break;
                case TWITTER:
                    uriOrNull = "https://twitter.com/" + value;
                    break;
            }

            // Every case that reaches this point has set the URI, so it is non-null here. A new
            // ChannelType without its own case would pass null to Uri.parse.
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriOrNull));
            // Without a browser or app for the link, nothing happens.
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(viewIntent);
            }
        }

        /**
         * Returns a {@link DrawableRes} of the channel icon.
         *
         * @return resource int to be used with {@link android.widget.ImageView#setImageResource(int)},
         * or {@code 0} for the status channel or when no context is available.
         */
        @DrawableRes
        public int getIconResId() {
            Context context = Crisp.getContext();
            // STATUS has no icon, and no context means no resources, so both give 0.
            if (context != null && type != ChannelType.STATUS) {
                // For example, "crisp_channel_email". getIdentifier returns 0 when no such
                // drawable exists in the app package.
                final String resourceName = "crisp_channel_" + type.value;
                final Resources resources = context.getResources();
                final String packageName = context.getPackageName();
                return resources.getIdentifier(resourceName, "drawable", packageName);
            }
            return 0;
        }

        /**
         * Returns the {@link Uri} related to the {@link #type} and {@link #value}.
         *
         * @return the URI of this channel, or {@code null} if there is no value
         * or no address could be built.
         */
        @Nullable
        public final Uri getUri() {
            if (value == null) {
                return null;
            }

            String uriOrNull = null;
            switch (type) {
                // Unlike open(), this always yields the web address and ignores the enabled flag.
                case HELPDESK:
                case STATUS:
                    uriOrNull = "https://" + value;
                    break;
                case EMAIL:
                    final ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    final SessionJoined session = serviceLocator.getSession();
                    final Settings settings = serviceLocator.getSettings();
                    // Without a session or settings, the URI stays null and the method returns
                    // null.
                    if (session != null && settings != null) {
                        final String recipient = "s." + session.getSessionHash() + ".i@" + settings.mailer;
                        uriOrNull = "mailto:" + recipient;
                    }
                    break;
                case PHONE:
                    uriOrNull = "tel:" + value;
                    break;
                case MESSENGER:
                    uriOrNull = "https://m.me/" + value;
                    break;
                case TELEGRAM:
                    uriOrNull = "https://telegram.me/" + value;
                    break;
                case TWITTER:
                    uriOrNull = "https://twitter.com/" + value;
                    break;
            }
            return uriOrNull != null ? Uri.parse(uriOrNull) : null;
        }

        /**
         * Specifies the type of the channel beneath its methods.
         */
        public static enum ChannelType {
            /**
             * These strings are part of drawable resource names, so renaming one breaks its icon
             * lookup. getChannels() uses its own fixed order, not this one.
             */
            HELPDESK("helpdesk"), EMAIL("email"), PHONE("phone"),
            TWITTER("twitter"), MESSENGER("messenger"), TELEGRAM("telegram"),
            STATUS("status");

            /**
             * String representation of a channel type. Used as resource names.
             */
            public String value;

            private ChannelType(String value) {
                this.value = value;
            }
        }
    }
}
