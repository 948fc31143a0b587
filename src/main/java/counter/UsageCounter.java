/*
 * Adds to a per-screen count stored under the enum constant's name, so by may be any amount, and
 * renaming a constant starts a new count from 0.
 */
package counter;

import android.content.Context;
import android.content.SharedPreferences;

import screen.ScreenType;

/** Counts uses per screen in the "usage_counter" preferences. */
public class UsageCounter {
    public static void increment(Context context, ScreenType screen, int by) {
        SharedPreferences prefs = context.getSharedPreferences("usage_counter", Context.MODE_PRIVATE);
        prefs.edit().putInt(screen.name(), prefs.getInt(screen.name(), 0) + by).apply();
    }
}
