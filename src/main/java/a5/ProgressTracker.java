package a5;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import common.AppUtils;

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
            JSONArray levels = new JSONArray(prefs.getString(chapterId, "[]"));
            if (levels.optBoolean(level - 1)) return;
            levels.put(level - 1, true);
            prefs.edit().putString(chapterId, levels.toString()).apply();
            AppUtils.justCompleted = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
