/*
 * Fires an ACTION_VIEW intent for the URL. If no app handles it, startActivity throws
 * ActivityNotFoundException to the caller.
 */
package video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a video link in whatever app handles it (YouTube or a browser).
 */
public class VideoLauncher {
    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
