/*
 * Turns a round's counts and its level into coins.
 */
package util;

import android.content.Context;

public class ScoreCalculator {

    /**
     * Coins for a round: 2 a correct match, 1 more a first-try one, 1 less a wrong one, 5 for a
     * whole round without hints; each level above 10 adds a tenth.
     */
    public static int calculateReward(Context context, int correctCount, int totalCount,
                                      long timeSpentMillis, String operation, int level,
                                      int wrongCount, int firstTryCount, int hintCount,
                                      boolean noHints) {
        int coins = 2 * correctCount + firstTryCount - wrongCount
                + (noHints && correctCount == totalCount ? 5 : 0);
        // A negative total becomes 0. The level factor counts only above 10 and truncates: 25
        // coins at level 15 give 25 x 15 / 10 = 37.
        return Math.max(0, coins) * Math.max(10, level) / 10;
    }
}
