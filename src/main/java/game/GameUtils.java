/*
 * Looks up chapters in a JSON catalogue that is read once from a raw resource and kept in a static
 * field, matching a chapter's title string id through its resource entry name. From a chapter's
 * bands it builds tasks and level names, and from a per-chapter JSON array in ProgressTracker's
 * preferences it reads which levels are done. Catalogue and progress lookups go through the
 * application context even when a context is passed, and they return null, 0 or empty values while
 * that context is not available.
 */
package game;

import android.content.Context;
import android.content.res.Resources;

import com.obremex.mathstricks.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

import a5.ProgressTracker;
import common.AppUtils;
import model.Chapter;
import modes.GameType;
import stats.ChapterProgress;
import tasks.DecimalTask;
import tasks.Task;
import tasks.TrickTask;

/**
 * Chapter, level and skill lookups over the chapter catalogue, and problem creation.
 */
public class GameUtils {

    // Practice engine. A chapter (or skill) id is its title string id. The catalogue
    // (res/raw/chapters.json) gives each chapter its key, operation, seconds a problem, hint and
    // bands of five levels: [name, aMin, aMax, bMin, bMax, optional trick id] (see tasks.Task).
    // Calls without a Context use the application's.
    private static final int LEVELS_PER_BAND = 5;
    /**
     * Loaded on first use and kept for the life of the process; nothing here resets it.
     */
    private static JSONArray catalogue;

    private static Context app() {
        return AppUtils.getAppContext();
    }

    public static JSONArray getCatalogue(Context context) {
        // Without an application context nothing is loaded and null is returned; a later call
        // tries again.
        if (catalogue == null && app() != null) {
            try (Scanner in = new Scanner(app().getResources().openRawResource(R.raw.chapters), "UTF-8")) {
                // The \A delimiter makes next() return the whole stream as one string; malformed
                // JSON becomes an IllegalStateException.
                catalogue = new JSONArray(in.useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return catalogue;
    }

    private static JSONObject chapter(int chapterId, Context context) {
        JSONArray all = getCatalogue(context);
        try {
            // The resource entry name of the title string is the chapter's catalogue id; an id
            // with no resource is logged and gives null.
            String key = all == null ? null : app().getResources().getResourceEntryName(chapterId);
            for (int i = 0; key != null && i < all.length(); i++)
                if (key.equals(all.optJSONObject(i).optString("id"))) return all.optJSONObject(i);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A DecimalTask, a TrickTask on a trick band, else a Task, for the level's band. */
    public static Task createTask(int chapterId, int level, Context context) {
        // The chapter must be in the catalogue; otherwise ch is null and the next line throws.
        JSONObject ch = chapter(chapterId, context);
        JSONArray bands = ch.optJSONArray("bands");
        // Five levels to a band, clamped at both ends: levels 1 to 5 are band 0, level 12 is band
        // 2, a level past the end uses the last band, and a level of 0 or less uses band 0.
        int b = Math.min(Math.max(level - 1, 0) / LEVELS_PER_BAND, bands.length() - 1);
        JSONArray band = bands.optJSONArray(b);
        // The operand ranges aMin, aMax, bMin and bMax; a missing entry reads as 0.
        int[] range = {band.optInt(1), band.optInt(2), band.optInt(3), band.optInt(4)};
        String key = ch.optString("id"), op = ch.optString("op"), hint = ch.optString("hint");
        // Each band adds two seconds: a chapter of 6 s gives 10 s in band 2.
        double secs = ch.optInt("secs") + 2 * b;
        // Decimal chapters (op ".") take precedence over tricks, and they also get the 1-based
        // band number.
        if (op.equals(".")) return new DecimalTask(key, range, secs, hint, DecimalTask.getSeparator(context), b + 1);
        // A sixth band entry holds the trick id.
        if (band.length() > 5) return new TrickTask(key, op, range, secs, hint, band.optString(5));
        return new Task(key, op, range, secs, hint);
    }

    public static Chapter getChapter(int chapterId, Context context) {
        JSONObject ch = chapter(chapterId, context);
        // Null for a chapter that is not in the catalogue.
        return ch == null ? null : new Chapter(chapterId, context.getString(chapterId), ch.optString("id"));
    }

    public static Chapter getChapterInfo(int chapterId, Context context) {
        return getChapter(chapterId, context);
    }

    public static int resolveWorkoutId(String chapterId, Context context) {
        // Turns a catalogue id back into a title string id; 0 when no such string exists.
        return context.getResources().getIdentifier(chapterId, "string", context.getPackageName());
    }

    public static String getChapterName(int chapterId, Context context) {
        return context.getString(chapterId);
    }

    public static String getChapterTitle(int chapterId, Context context) {
        return getChapterName(chapterId, context);
    }

    public static String getGroupName(int chapterId, Context context) {
        return getChapterName(chapterId, context);
    }

    public static String getSkillName(int skill, Context context) {
        return getChapterName(skill, context);
    }

    public static int getLevelsPerPage(int chapterId) {
        return LEVELS_PER_BAND;
    }

    public static int getLevelsPerGroup(int chapterId) {
        return LEVELS_PER_BAND;
    }

    public static int getTotalLevels(int skill) {
        // Without a context the chapter is still found through the application context; an unknown
        // chapter gives 0.
        return total(skill, null);
    }

    private static int total(int chapterId, Context context) {
        JSONObject ch = chapter(chapterId, context);
        // Every band holds five levels, so 4 bands give 20 levels.
        return ch == null ? 0 : ch.optJSONArray("bands").length() * LEVELS_PER_BAND;
    }

    /** The band's name and the level's place in it, e.g. "Two digits 3". */
    public static String getLevelName(int chapterId, int levelIndex, Context context) throws JSONException {
        // levelIndex is 0-based: 7 is band 1, place 3; an index past the last band throws
        // JSONException.
        return chapter(chapterId, context).getJSONArray("bands").getJSONArray(levelIndex / LEVELS_PER_BAND)
                .getString(0) + " " + (levelIndex % LEVELS_PER_BAND + 1);
    }

    public static String getLevelTitle(int chapterId, int level, Context context) {
        return context.getString(R.string.level_title, getChapterName(chapterId, context), level);
    }

    public static String getLevelSubtitle(int chapterId, int level, Context context) {
        try {
            // Takes a 1-based level; a level beyond the bands gives an empty string.
            return getLevelName(chapterId, level - 1, context);
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getTitleLabel(int chapterId, int level, Context context) {
        return getLevelSubtitle(chapterId, level, context);
    }

    public static String getProgressLabel(int chapterId, int level, Context context) {
        return context.getString(R.string.level_progress, level, total(chapterId, context));
    }

    /** The rule of the level's task mode and the chapter's hint. */
    public static String getDetailLabel(int chapterId, int level, Context context) {
        // The rules array must follow GameType's order, because ModeFragment also indexes it by
        // ordinal.
        return context.getResources().getStringArray(R.array.game_type_rules)[GameType.forLevel(level).ordinal()]
                + "\n" + chapter(chapterId, context).optString("hint");
    }

    /** The name of the first level not completed yet, or of the last level. */
    public static String getNextLevelName(int chapterId, Context context) {
        // Reads the progress once, then stops at the first level not done or at the last index: 3
        // of 20 done gives level 4, and all 20 done gives level 20.
        JSONArray done = done(chapterId, context);
        int i = 0;
        while (i < total(chapterId, context) - 1 && done.optBoolean(i)) i++;
        return getLevelSubtitle(chapterId, i + 1, context);
    }

    /** Level data per 0-based level index: true once completed (see a5.ProgressTracker). */
    public static JSONArray getLevelData(int skill, Context context) throws JSONException {
        getCatalogue(context);
        // The value is a JSON array string stored under the chapter's resource entry name; a
        // missing entry reads as "[]", meaning nothing done.
        return new JSONArray(app().getSharedPreferences(ProgressTracker.PREFS, Context.MODE_PRIVATE)
                .getString(app().getResources().getResourceEntryName(skill), "[]"));
    }

    /**
     * Stored progress that cannot be parsed counts as nothing completed.
     */
    private static JSONArray done(int chapterId, Context context) {
        try {
            return getLevelData(chapterId, context);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static boolean isQuestionCompleted(int skill, int index, JSONArray levelData, Context context) {
        // An index past the end of the array reads as false.
        return levelData.optBoolean(index);
    }

    public static boolean isLevelCompleted(int chapterId, int level) {
        // level is 1-based; false when there is no application context or the stored entry cannot
        // be parsed.
        return app() != null && done(chapterId, null).optBoolean(level - 1);
    }

    public static int getCompletedCount(int skill, Context context) throws JSONException {
        JSONArray data = getLevelData(skill, context);
        int count = 0;
        for (int i = 0; i < data.length(); i++)
            if (data.optBoolean(i)) count++;
        return count;
    }

    /** Also leaves the chapter's completed and total levels in AppUtils.getProgress(). */
    public static ChapterProgress getChapterProgress(int chapterId, Context context) throws JSONException {
        // Writes into the array that AppUtils.getProgress() returns before building the result:
        // index 0 holds the completed levels, index 1 the total.
        int[] progress = AppUtils.getProgress();
        progress[0] = getCompletedCount(chapterId, context);
        progress[1] = total(chapterId, context);
        return new ChapterProgress(progress[0], progress[1]);
    }

    // Number games: the progress key of an operation.
    public static String getOperationKey(String operation) {
        // Uses model.GameType, which is a different enum from the modes.GameType used elsewhere in
        // this class.
        return model.GameType.fromOperation(operation).getKey();
    }
}
