/*
 * Opens an HttpURLConnection to the configured feed URL, reads the whole body as UTF-8 text and
 * parses it with VideoData.listFromJson.
 */
package youtube;

import android.content.Context;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.model.VideoData;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * The Shorts feed: the full video list, read over HTTP from the URL in the "feed_url" preference,
 * by default R.string.shorts_feed_url. Blocking; call it off the main thread.
 */
public class RemoteVideoSource {
    private final Context context;

    public RemoteVideoSource(Context context) {
        // Keeping the application context means the source does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public List<VideoData> fetchVideos() throws IOException, JSONException {
        String url = context.getSharedPreferences("youtube_shorts_prefs", Context.MODE_PRIVATE)
                .getString("feed_url", context.getString(R.string.shorts_feed_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A stalled connect ends after 5 s and a stalled read after 10 s, each with a
        // SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // For an HTTP error status, getInputStream throws an IOException, so only a success body
        // reaches the parser.
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole stream a single token. An empty body makes next()
            // throw NoSuchElementException.
            return VideoData.listFromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            // Runs after success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
