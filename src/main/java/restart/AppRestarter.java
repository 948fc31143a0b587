/*
 * Saves the current language under "saved_language", then relaunches the app's launcher activity
 * in a fresh task.
 */
package restart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import language.LanguageManager;

/**
 * Restarts the app from its launcher so that the chosen language applies everywhere.
 */
public class AppRestarter {
    /**
     * Called from attachBaseContext, before the activity can start anything itself, so the restart
     * goes through the application context.
     */
    public static void restart(Activity activity) {
        Context app = activity.getApplicationContext();
        LanguageManager.prefs(app).edit()
                .putString("saved_language", new LanguageManager(app).getLanguage()).apply();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no launch intent nothing restarts, although the language has already been saved.
        if (launcher != null) {
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // finishes the existing task so every screen is rebuilt.
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(launcher);
        }
    }
}
