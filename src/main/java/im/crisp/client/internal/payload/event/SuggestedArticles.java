/*
 * Receives suggested helpdesk articles: the echoed suggest options (part, locale, limit), an id
 * and a list of result strings. Only the results are exposed, either whole or as the first entry.
 */
package im.crisp.client.internal.payload.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.payload.Event;

import java.util.Date;
import java.util.List;

/**
 * A payload model for suggested helpdesk articles
 */
@SuppressWarnings("unused")
public final class SuggestedArticles extends Event {

    public static final String EVENT_NAME = "helpdesk:article:suggested";

    private static final class SuggestOptions {
        @SerializedName("part")
        private String part;

        @SerializedName("locale")
        private String locale;

        @SerializedName("limit")
        private int limit;
    }

    /**
     * The JSON id key is mapped to a Date, so the configured Gson must be able to parse that value
     * as a date.
     */
    @SerializedName("id")
    private Date timestamp;

    @SerializedName("suggest")
    private SuggestOptions suggest;

    @SerializedName("results")
    private List<String> results;

    private SuggestedArticles() {
        super();

        this.eventName = EVENT_NAME;
    }

    public @NonNull List<String> getResults() {
        return this.results;
    }

    /**
     * Returns null for an empty list; results itself is read without a check, so it must have been
     * present in the JSON.
     */
    public @Nullable String getFirstResult() {
        return this.results.isEmpty() ? null : this.results.get(0);
    }
}
