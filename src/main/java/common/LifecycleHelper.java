/*
 * Logs how long a screen stays resumed as a session_time event, timed between paired resume and
 * pause calls.
 */
package common;

import android.content.Context;
import android.os.SystemClock;

/**
 * Times a screen's visible session, from resume to pause, and logs it.
 */
public class LifecycleHelper {
    private final Context context;
    private long resumedAt;

    public LifecycleHelper(Context context) {
        this.context = context;
    }

    public void resume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void pause() {
        // Zero marks no open session, so a pause without a resume logs nothing and a second pause
        // logs once.
        if (resumedAt > 0) {
            // Whole seconds, rounded down: 1999 ms logs 1.
            long seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000;
            AppUtils.logEvent(context, "session_time", String.valueOf(seconds), null, null);
            resumedAt = 0;
        }
    }
}
