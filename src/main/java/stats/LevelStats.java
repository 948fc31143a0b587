/*
 * Reads the Arrange game's progress through a ProgressTracker for "arrange_game", built fresh from
 * the application context on every call. Its only category is GameType.MIXED's key, and the maps
 * it returns are keyed by that key.
 */
package stats;

import java.util.HashMap;
import java.util.Map;

import a5.ProgressTracker;
import common.AppUtils;
import model.GameType;

/** The Arrange game's level list: one category (mixed) of 35 levels, with its stars and locks. */
public class LevelStats {

    public static final String GAME_ID = "arrange_game";
    /**
     * Every per-category method loops over this array, so adding a key here adds an entry to each
     * returned map.
     */
    private static final String[] CATEGORIES = {GameType.MIXED.getKey()};

    private static ProgressTracker tracker() {
        return new ProgressTracker(AppUtils.getAppContext(), GAME_ID);
    }

    public static String[] getCategories() {
        // Returns a copy, so callers cannot change the array the maps are built from.
        return CATEGORIES.clone();
    }

    /** The highest open level of each category. */
    public static Map<String, Integer> getUnlockedLevels() {
        Map<String, Integer> levels = new HashMap<>();
        for (String category : CATEGORIES) levels.put(category, tracker().getUnlockedLevel(category));
        return levels;
    }

    /** The stars won in each category. */
    public static Map<String, Integer> getStarCounts() {
        Map<String, Integer> stars = new HashMap<>();
        for (String category : CATEGORIES) stars.put(category, tracker().getStats(category).stars);
        return stars;
    }

    public static String getCategoryTitle(String category) {
        return GameType.getTitle(AppUtils.getAppContext(), category);
    }

    public static int getStars(String category, int level) {
        return tracker().getStars(category, level);
    }

    public static int getLevelCount(String category) {
        // Returns the same 35 for any category string, known or not.
        return 35;
    }
}
