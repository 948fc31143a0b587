package common;

import android.content.Context;

import game.GameUtils;

/**
 * The app's global helper: feature flags, ad and purchase state, analytics and small shared
 * utilities. All members are static.
 */
public class AppUtils {

    // Practice engine: workout locks, purchase state and progress flags.
    public static boolean displayModeEnabled = true;
    public static boolean levelSaved;
    public static String lastLevel;
    public static boolean justCompleted;
    private static final int[] progress = new int[2];

    /** The first level is open; any other once the level before it is completed. */
    public static boolean isLevelUnlocked(int levelIndex, int chapterId, Context context) {
        GameUtils.getCatalogue(context);
        return levelIndex == 0 || GameUtils.isLevelCompleted(chapterId, levelIndex);
    }

    public static boolean isLevelLocked(int levelIndex, int chapterId, Context context) {
        return !isLevelUnlocked(levelIndex, chapterId, context);
    }

    /** Premium users may open locked levels for practice, so they are shown no lock. */
    public static boolean shouldShowLock(Context context) {
        return !isPremium(context);
    }

    /** Set only by the purchase of practice access. */
    public static boolean isPremium(Context context) {
        return context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE)
                .getBoolean("accessPracticeMode", false);
    }

    /** {completed, total} levels of the chapter whose progress was read last. */
    public static int[] getProgress() {
        return progress;
    }
}
