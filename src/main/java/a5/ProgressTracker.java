/*
 * Reads and writes progress in SharedPreferences in one of two ways, chosen by the constructor.
 * The one-argument form uses the "workout_progress" file, where each chapter key holds a JSON
 * array of completed-level flags. The game form uses a "game_" + gameId file with integer keys of
 * the form category_level_stars and category_level_best plus one "total_score". Each method reads
 * only the keys of its own form, so a tracker must be built with the constructor that matches the
 * methods it will call.
 */
package a5;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import common.AppUtils;
import results.GameResult;

/**
 * Stores which workout levels are completed: per chapter key, a JSON array whose index i is true
 * once level i + 1 is saved.
 */
public class ProgressTracker {

    public static final String PREFS = "workout_progress";
    private final SharedPreferences prefs;

    public ProgressTracker(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Marks the 1-based level completed; a newly completed level sets AppUtils.justCompleted. */
    public void saveLevel(String chapterId, int level) {
        try {
            // A chapter that has no entry yet starts as an empty array.
            JSONArray levels = new JSONArray(prefs.getString(chapterId, "[]"));
            // An already completed level returns before anything is written, so justCompleted is
            // set only the first time a level is saved.
            if (levels.optBoolean(level - 1)) return;
            // Putting past the end pads the array with nulls: level 5 on [] gives
            // [null,null,null,null,true], and optBoolean reads those nulls as false.
            levels.put(level - 1, true);
            prefs.edit().putString(chapterId, levels.toString()).apply();
            AppUtils.justCompleted = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Number games: per game id, each level's stars and best score under a category key. A level
    // is open once the level before it has a star.
    public ProgressTracker(Context context, String gameId) {
        // Each game id gets its own preferences file, so categories and levels of different games
        // never collide.
        prefs = context.getSharedPreferences("game_" + gameId, Context.MODE_PRIVATE);
    }

    /**
     * Holds the per-category figures that getStats fills and the solved and total counts that
     * computeStats fills; each method leaves the other fields at 0.
     */
    public static class ProgressStats {
        public int levelsCompleted;
        public int bestScore;
        public int stars;
        // Games tab: levels won in all categories, out of a total.
        public int solved;
        public int total;
    }

    private static String key(String key, int level, String what) {
        // For example, key("k", 3, "stars") gives "k_3_stars".
        return key + "_" + level + "_" + what;
    }

    public int getStars(String key, int level) {
        return prefs.getInt(key(key, level, "stars"), 0);
    }

    /** The highest open level. */
    public int getUnlockedLevel(String key) {
        int level = 1;
        while (getStars(key, level) > 0) level++;
        return level;
    }

    public boolean isLevelUnlocked(String key, int level) {
        return level <= getUnlockedLevel(key);
    }

    /** Keeps the level's best stars and score, and adds the score to the total. */
    public void saveResult(GameResult result, String key) {
        int level = result.getLevel();
        // Stars and best score are maximised separately, so they can come from different plays.
        // Every play's score is added to total_score, replays included, and all three values go
        // into one edit.
        prefs.edit().putInt(key(key, level, "stars"), Math.max(result.getStars(), getStars(key, level)))
                .putInt(key(key, level, "best"), Math.max(result.getScore(), prefs.getInt(key(key, level, "best"), 0)))
                .putInt("total_score", getTotalScore() + result.getScore()).apply();
    }

    public void resetLevelProgress(String key, int level) {
        // Reset clears only this level's stars and best score; total_score keeps what earlier
        // plays added.
        prefs.edit().remove(key(key, level, "stars")).remove(key(key, level, "best")).apply();
    }

    public ProgressStats getStats(String key) {
        ProgressStats stats = new ProgressStats();
        String prefix = key + "_";
        for (java.util.Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String name = e.getKey();
            if (!name.startsWith(prefix) || !(e.getValue() instanceof Integer)) continue;
            int value = (Integer) e.getValue();
            // The "_best" entries feed bestScore, and every other positive integer under the
            // prefix counts as a completed level. For example, k_1_stars=3, k_2_stars=1 and
            // k_1_best=50 give 2 levels, 4 stars and a best score of 50.
            if (name.endsWith("_best")) stats.bestScore = Math.max(stats.bestScore, value);
            else if (value > 0) {
                stats.levelsCompleted++;
                stats.stars += value;
            }
        }
        return stats;
    }

    public int getTotalScore() {
        return prefs.getInt("total_score", 0);
    }

    // Games tab: the levels won in all categories, out of the given total.
    public ProgressStats computeStats(int total) {
        ProgressStats stats = new ProgressStats();
        for (java.util.Map.Entry<String, ?> e : prefs.getAll().entrySet())
            if (e.getKey().endsWith("_stars") && (Integer) e.getValue() > 0) stats.solved++;
        // The total is not derived here; it is whatever the caller passes.
        stats.total = total;
        return stats;
    }
}
