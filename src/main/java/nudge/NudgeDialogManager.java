/*
 * Decides when to show the rating nudge. Its stage and prompt counter live in static AppUtils
 * fields, so every instance shares them.
 */
package nudge;

import android.content.Context;

import common.AppUtils;

/**
 * The rules of the rating nudge after a completed workout: not once the user chose to rate or
 * give feedback, every third completion since the last prompt, and after four "later"s no more.
 */
public class NudgeDialogManager {
    private static final int EVERY = 3;
    private static final int STAGES = 4;

    public NudgeDialogManager(Context context) {
        // Loads the saved stage into AppUtils.rateStage, starting at 1, so isLimitReached sees it
        // once an instance exists.
        AppUtils.rateStage = AppUtils.rateState(context).getInt("rate_stage", 1);
    }

    public static boolean isAvailable(Context context) {
        return !AppUtils.rateState(context).getBoolean("dont_show_again", false);
    }

    public boolean isDue() {
        // Each call counts one completion by pre-incrementing the shared counter, and the third
        // such call returns true.
        return ++AppUtils.promptCount >= EVERY;
    }

    public boolean isLimitReached(Context context) {
        return AppUtils.rateStage > STAGES;
    }
}
