/*
 * Produces a level's matching puzzle: a list of expression strings with their values, plus the
 * round's time in milliseconds. generate draws random operands, picks one of the expression kinds
 * the level allows, and keeps the expression only if its value is positive and not yet used,
 * repeating until it has enough pairs. Points and the pass rate follow from the level alone.
 */
package generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import puzzle.Puzzle;
import results.PuzzleResult;

/**
 * Makes a level's expressions, each with a different whole positive value. Higher levels have
 * more pairs, larger numbers, less time a pair and more kinds of expression: + and - first, then
 * ×, ÷, squares (from level 12) and square roots (from level 16).
 */
public class PuzzleGenerator {

    private final Random random = new Random();
    private final int min;
    private final int level;

    public PuzzleGenerator(Context context, int min, int level) {
        this.min = min;
        // Levels below 1 are played as level 1.
        this.level = Math.max(1, level);
    }

    public static int getPointsPerMatch(String operation, int level) {
        // E.g. level 5 gives 20 points a match.
        return 10 + 2 * level;
    }

    /** The accuracy a round needs to pass the level, from 0.52 at level 1 up to 0.9. */
    public double getAccuracyFraction() {
        return Math.min(0.5 + 0.02 * level, 0.9);
    }

    public PuzzleResult generate() {
        // Levels 1 to 5 give 4 pairs, each further five levels add one more, capped at 7 from
        // level 16.
        int pairs = Math.min(4 + (level - 1) / 5, 7);
        // Operands run from min to min + range - 1, e.g. 12 values at level 1.
        int range = 9 + 3 * level;
        List<String> expressions = new ArrayList<>();
        List<Number> answers = new ArrayList<>();
        while (expressions.size() < pairs) {
            int a = min + random.nextInt(range), b = min + random.nextInt(range);
            // small is 2 to 12 when a is not negative; it serves as the factor, the divisor and
            // the base of squares and roots.
            int small = a % 11 + 2, value;
            String text;
            // Kinds by level: levels 1-3 use + and -, 4-7 add ×, 8-11 add ÷, 12-15 add squares,
            // and 16 on add roots.
            switch (random.nextInt(Math.min(2 + level / 4, 6))) {
                case 0:
                    value = a + b;
                    text = a + " + " + b;
                    break;
                case 1:
                    value = Math.abs(a - b);
                    text = Math.max(a, b) + " - " + Math.min(a, b);
                    break;
                case 2:
                    value = small * (b % 10 + min);
                    text = small + " × " + (b % 10 + min);
                    break;
                case 3:
                    // The dividend is built from the quotient, so the division is always exact:
                    // quotient 7 and small 4 give 28 ÷ 4.
                    value = b % 10 + 1;
                    text = value * small + " ÷ " + small;
                    break;
                case 4:
                    value = small * small;
                    text = small + "²";
                    break;
                default:
                    value = small;
                    text = "√" + small * small;
            }
            // Equal operands give 0 in subtraction and are dropped, like any repeated value, so
            // each answer matches exactly one expression.
            if (value > 0 && !answers.contains(value)) {
                expressions.add(text);
                answers.add(value);
            }
        }
        // The time is pairs x max(8, 16 - level / 2) seconds, e.g. level 1 gives 4 x 16 = 64000 ms
        // and level 16 gives 7 x 8 = 56000 ms.
        return new PuzzleResult(new Puzzle(expressions, answers),
                pairs * Math.max(8, 16 - level / 2) * 1000L);
    }
}
