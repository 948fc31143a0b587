/*
 * Stores the video list as one JSON string under "videos" in the "youtube_shorts_cache"
 * preferences, converting both ways through VideoData's list methods. load never throws on stored
 * data it cannot parse and returns an empty list instead.
 */
package shorts;

import android.content.Context;

import com.obremex.mathstricks.youtube.model.VideoData;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The last loaded video list, kept on the device for the next start and for when the feed is down.
 */
public class VideoCache {
    private final Context context;

    public VideoCache(Context context) {
        // The application context is kept so the cache does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public List<VideoData> load() {
        try {
            // With nothing saved yet, the default "[]" parses to an empty list.
            return VideoData.listFromJson(context.getSharedPreferences("youtube_shorts_cache", Context.MODE_PRIVATE)
                    .getString("videos", "[]"));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void save(List<VideoData> videos) {
        context.getSharedPreferences("youtube_shorts_cache", Context.MODE_PRIVATE).edit()
                .putString("videos", VideoData.listToJson(videos)).apply();
    }
}
