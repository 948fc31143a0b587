/*
 * Sends Shorts-tab events to Firebase Analytics. Each public method names an event and passes its
 * parameters to log as alternating keys and values, and log packs them as strings into a Bundle.
 * While AppUtils has no application context, events are dropped rather than queued.
 */
package shorts;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.AppUtils;

/**
 * Events of the Shorts tab. Does nothing until the application has started.
 */
public class Analytics {
    public static void logFavorite(String videoId, boolean isFavorite) {
        log("shorts_favorite", "video_id", videoId, "is_favorite", String.valueOf(isFavorite));
    }

    public static void logVideoOpen(String videoId, String category, String source) {
        log("shorts_video_open", "video_id", videoId, "category", category, "source", source);
    }

    public static void logCategoryFilter(String category, int resultCount) {
        log("shorts_category_filter", "category", category, "result_count", String.valueOf(resultCount));
    }

    public static void logShare(String type) {
        log("shorts_share", "share_type", type);
    }

    public static void logLanguageChange(String language) {
        log("shorts_language_change", "language", language);
    }

    /**
     * keysAndValues must hold an even count, key then value, because each step of the loop reads
     * index i + 1.
     */
    private static void log(String event, String... keysAndValues) {
        Context app = AppUtils.getAppContext();
        // An event logged before the application context exists is lost.
        if (app == null) return;
        Bundle params = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseAnalytics.getInstance(app).logEvent(event, params);
    }
}
