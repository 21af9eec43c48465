/*
 * Holds the website's chat settings as read from JSON through Gson's serialized names, with
 * createDefault supplying a full set of fallback values. The identity helpers read only two flags.
 * requiresIdentity and getIdentityMethods read emailVisitors and phoneVisitors, and
 * requiresForcedIdentity adds forceIdentify on top. ContactMethod gives each identity method a
 * display label taken from the app's string resources.
 */
package im.crisp.client.internal.message;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.utils.theme.ColorTheme;

import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Server side SDK feature context that are used for the default component configurations.
 */
public final class ChatSettings {

    /**
     * Gson fills these fields by their serialized names. A key absent from the payload leaves the
     * field at its Java default (false or null), not at the value createDefault would give it.
     */
    @SerializedName("activity_metrics")
    public boolean activityMetrics;

    @SerializedName("allowed_pages")
    public List<String> allowedPages;

    @SerializedName("availability_tooltip")
    public boolean availabilityTooltip;

    @SerializedName("blocked_countries")
    public List<String> blockedCountries;

    @SerializedName("blocked_ips")
    public List<String> blockedIps;

    @SerializedName("blocked_locales")
    public List<String> blockedLocales;

    @SerializedName("blocked_pages")
    public List<String> blockedPages;

    @SerializedName("check_domain")
    public boolean checkDomain;

    @SerializedName("color_theme")
    public ColorTheme colorTheme;

    /**
     * Shared marker assigned to textTheme and welcomeMessage by createDefault. Being static, it is
     * not read or written by Gson.
     */
    public static final String defaultValue = "default";

    @SerializedName("email_visitors")
    public boolean emailVisitors;

    @SerializedName("enrich")
    public boolean enrich;

    @SerializedName("file_transfer")
    public boolean fileTransfer;

    @SerializedName("force_identify")
    public boolean forceIdentify;

    @SerializedName("helpdesk_link")
    public boolean helpdeskLink;

    @SerializedName("hide_on_away")
    public boolean hideOnAway;

    @SerializedName("hide_on_mobile")
    public boolean hideOnMobile;

    @SerializedName("hide_vacation")
    public boolean hideVacation;

    @SerializedName("ignore_privacy")
    public boolean ignorePrivacy;

    @SerializedName("junk_filter")
    public boolean junkFilter;

    @SerializedName("last_operator_face")
    public boolean lastOperatorFace;

    @SerializedName("locale")
    public String locale;

    /**
     * Null when no logo is configured, and createDefault also leaves it null.
     */
    @Nullable
    @SerializedName("logo")
    public URL logo;

    @SerializedName("ongoing_operator_face")
    public boolean ongoingOperatorFace;

    @SerializedName("operator_privacy")
    public boolean operatorPrivacy;

    @SerializedName("phone_visitors")
    public boolean phoneVisitors;

    @SerializedName("position_reverse")
    public boolean positionReverse;

    @SerializedName("rating")
    public boolean rating;

    @SerializedName("status_health_dead")
    public boolean statusHealthDead;

    @SerializedName("text_theme")
    public String textTheme;

    @SerializedName("tile")
    public String tile;

    @SerializedName("transcript")
    public boolean transcript;

    @SerializedName("visitor_compose")
    public boolean visitorCompose;

    @SerializedName("wait_game")
    public boolean waitGame;

    @SerializedName("welcome_message")
    public String welcomeMessage;

    /**
     * Builds settings for use before or without server data. Every field is set explicitly, so
     * none keeps the Java default that Gson leaves for a missing key. Empty lists mean no page,
     * country, IP or locale is listed, and textTheme and welcomeMessage take the shared
     * defaultValue marker.
     */
    public static ChatSettings createDefault() {
        final ChatSettings defaultSettings = new ChatSettings();
        defaultSettings.activityMetrics = true;
        defaultSettings.allowedPages = Collections.emptyList();
        defaultSettings.availabilityTooltip = false;
        defaultSettings.blockedCountries = Collections.emptyList();
        defaultSettings.blockedIps = Collections.emptyList();
        defaultSettings.blockedLocales = Collections.emptyList();
        defaultSettings.blockedPages = Collections.emptyList();
        defaultSettings.checkDomain = false;
        defaultSettings.colorTheme = ColorTheme.DEFAULT;
        defaultSettings.emailVisitors = true;
        defaultSettings.enrich = true;
        defaultSettings.fileTransfer = true;
        defaultSettings.forceIdentify = false;
        defaultSettings.helpdeskLink = true;
        defaultSettings.hideOnAway = false;
        defaultSettings.hideOnMobile = false;
        defaultSettings.hideVacation = false;
        defaultSettings.ignorePrivacy = false;
        defaultSettings.junkFilter = true;
        defaultSettings.lastOperatorFace = false;
        defaultSettings.locale = "";
        defaultSettings.logo = null;
        defaultSettings.ongoingOperatorFace = true;
        defaultSettings.operatorPrivacy = false;
        defaultSettings.phoneVisitors = false;
        defaultSettings.positionReverse = false;
        defaultSettings.rating = true;
        defaultSettings.statusHealthDead = true;
        defaultSettings.textTheme = defaultValue;
        defaultSettings.tile = "volcano-lamp";
        defaultSettings.transcript = true;
        defaultSettings.visitorCompose = true;
        defaultSettings.waitGame = true;
        defaultSettings.welcomeMessage = defaultValue;
        return defaultSettings;
    }

    /**
     * Check if current server side settings ask visitors for an identity (phone or email)
     *
     * @return true if email or phone identities are enabled.
     */
    public final boolean requiresIdentity() {
        // Example: with emailVisitors false and phoneVisitors true this gives true. With both
        // false it gives false, whatever forceIdentify says.
        return this.emailVisitors || this.phoneVisitors;
    }

    /**
     * Checks if the current server side settings require a forced identity
     *
     * @return true if an identity is asked for and forced.
     */
    public final boolean requiresForcedIdentity() {
        // forceIdentify alone is not enough. With forceIdentify true but neither email nor phone
        // enabled this returns false, so forcing never applies when there is no method to ask for.
        return this.requiresIdentity() && this.forceIdentify;
    }

    /**
     * Get identity contact methods set for the current website.
     *
     * @return Sets the identity contact methods for a chat session.
     */
    public final EnumSet<ContactMethod> getIdentityMethods() {
        // Builds a new set on each call, so callers may change it freely, and iteration follows
        // enum order with EMAIL before PHONE. With both flags false the set is empty, which
        // matches requiresIdentity returning false.
        final EnumSet<ContactMethod> methods = EnumSet.noneOf(ContactMethod.class);
        if (this.emailVisitors) {
            methods.add(ContactMethod.EMAIL);
        }
        if (this.phoneVisitors) {
            methods.add(ContactMethod.PHONE);
        }
        return methods;
    }

    /**
     * Labels are read from resources once, when the enum class is first initialized.
     * Crisp.getContext() must therefore return a context by then, and later resource or locale
     * changes do not update the labels.
     */
    public enum ContactMethod {
        EMAIL(Crisp.getContext().getResources().getString(R.string.crisp_chat_chat_message_text_identity_pick_email)),
        PHONE(Crisp.getContext().getResources().getString(R.string.crisp_chat_chat_message_text_identity_pick_phone));

        private final String label;

        ContactMethod(final String label) {
            this.label = label;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
