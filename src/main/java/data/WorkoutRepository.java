/*
 * Builds a chapter's workout list from the level catalogue and the stored progress, one Workout
 * for each level, numbered from 1.
 */
package data;

import android.content.Context;

import java.util.ArrayList;

import common.AppUtils;
import entity.Workout;
import game.GameUtils;

/** The levels of a chapter, in order, with their progress. */
public class WorkoutRepository {

    public static ArrayList<Workout> getWorkouts(Context context, int chapterId) {
        ArrayList<Workout> workouts = new ArrayList<>();
        GameUtils.getCatalogue(context);
        // Workout, the subtitle and the completion check take the 1-based level i + 1, but the
        // unlock check takes the 0-based index i.
        for (int i = 0, n = GameUtils.getTotalLevels(chapterId); i < n; i++)
            workouts.add(new Workout(i + 1, GameUtils.getLevelSubtitle(chapterId, i + 1, context),
                    GameUtils.isLevelCompleted(chapterId, i + 1), AppUtils.isLevelUnlocked(i, chapterId, context)));
        return workouts;
    }
}
