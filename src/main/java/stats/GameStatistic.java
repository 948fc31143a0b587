/*
 * Keeps one open counter per chapter name in the "game_statistics" preferences.
 */
package stats;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts how often each chapter is opened. */
public class GameStatistic {

    private final SharedPreferences prefs;

    public GameStatistic(Context context) {
        prefs = context.getSharedPreferences("game_statistics", Context.MODE_PRIVATE);
    }

    public void record(String chapterName) {
        // A chapter never recorded reads as 0, so its first record stores 1; each call reads the
        // count and then writes it back plus one.
        prefs.edit().putInt(chapterName, prefs.getInt(chapterName, 0) + 1).apply();
    }
}
