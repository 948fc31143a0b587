package game;

import android.content.Context;

/**
 * Chapter, level and skill lookups over the chapter catalogue, and problem creation.
 */
public class GameUtils {
    /** A chapter's name: its id is its title string. */
    public static String getChapterName(int chapterId, Context context) {
        return context.getString(chapterId);
    }
}
