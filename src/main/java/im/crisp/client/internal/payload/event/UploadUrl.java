/*
 * Receives a generated upload target: attachment id, a size-limit policy, and a pair of resource
 * and signed URLs, each in a small nested class. The getters flatten these nested objects and
 * return 0 or null when the policy or the URL pair is absent.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.payload.Event;

import java.net.URL;

/**
 * A payload model for generated upload URLs
 */
@SuppressWarnings("unused")
public class UploadUrl extends Event {
    public static final String EVENT_NAME = "bucket:url:upload:generated";

    @SuppressWarnings("unused")
    private static final class Urls {
        @SerializedName("resource")
        private URL resource;
        @SerializedName("signed")
        private URL signed;
    }

    @SuppressWarnings("unused")
    private static final class Policy {
        @SerializedName("size_limit")
        private int sizeLimit;
    }

    /**
     * Java field sender maps the JSON from key.
     */
    @SerializedName("from")
    private String sender;

    @SerializedName("type")
    private String type;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("id")
    private String attachmentId;

    @SerializedName("policy")
    private Policy policy;

    @SerializedName("url")
    private Urls url;

    private UploadUrl() {
        super();

        this.eventName = EVENT_NAME;
    }

    public final String getAttachmentId() {
        return this.attachmentId;
    }

    /**
     * Returns 0 when no policy object was sent.
     */
    public final int getSizeLimit() {
        return this.policy != null ? this.policy.sizeLimit : 0;
    }

    public final @Nullable URL getResourceUrl() {
        return this.url != null ? this.url.resource : null;
    }

    public final @Nullable URL getSignedUrl() {
        return this.url != null ? this.url.signed : null;
    }

    /**
     * True only when the url object exists and holds a signed URL; the resource URL is not
     * checked.
     */
    public final boolean hasSignedUrl() {
        return this.getSignedUrl() != null;
    }
}
