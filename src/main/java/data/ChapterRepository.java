/*
 * Builds the chapter list in catalogue order by taking each catalogue entry's id, resolving it to
 * a workout id and loading that chapter from GameUtils.
 */
package data;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import game.GameUtils;
import model.Chapter;

/** The chapters of the catalogue, in its order. */
public class ChapterRepository {

    public static ArrayList<Chapter> getChapters(Context context) {
        JSONArray all = GameUtils.getCatalogue(context);
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (int i = 0; i < all.length(); i++)
            chapters.add(GameUtils.getChapter(GameUtils.resolveWorkoutId(all.optJSONObject(i).optString("id"), context), context));
        return chapters;
    }
}
