/*
 * Gives the name of the app's default shared preferences: the package name plus "_preferences",
 * the same name PreferenceManager uses for its default preferences. Both methods return it.
 */
package utils;

import android.content.Context;

/** Names of the app's preference files. */
public class SettingsUtils {
    /** The default preferences, which also keep the favourites. */
    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static String getSettings(Context context) {
        return getPrefsName(context);
    }
}
