/*
 * Scores a solve as optimal moves over moves made: 6 over 8 gives 0.75, and 6 over 4 is capped at
 * 1.
 */
package util;

public class EfficiencyCalculator {

    /** The share of moves that were needed: optimal / total, at most 1; 0 without moves or an optimum. */
    public static double calculate(int totalMoves, int optimalMoves) {
        return totalMoves <= 0 || optimalMoves <= 0 ? 0 : Math.min(1.0, optimalMoves / (double) totalMoves);
    }
}
