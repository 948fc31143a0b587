/*
 * generate draws a and b from the range and, depending on op, builds the problem text, operands,
 * answer text and numeric answer through set. Subclasses override generate and fill the same
 * protected fields. Callers must call generate before reading any getter, since those fields start
 * null. Each call to generate replaces the previous problem on the same object.
 */
package tasks;

import java.util.Random;

/**
 * One random problem of a chapter's level band, made anew by {@link #generate()}. The band's range
 * is {aMin, aMax, bMin, bMax}: the two operands for + - x ÷ (÷ shows a x b ÷ b), the base and its
 * step for squares ("sq"), and for percentages ("%") the percent as a multiple of aMin up to aMax
 * and a factor for the whole.
 */
public class Task {

    protected final Random random = new Random();
    protected final String type;
    protected final String op;
    protected final int[] range;
    private final double duration;
    private final String hint;
    protected int[] operands;
    protected String problemText;
    protected String answer;
    protected double answerValue;

    public Task(String type, String op, int[] range, double duration, String hint) {
        this.type = type;
        this.op = op;
        this.range = range;
        this.duration = duration;
        this.hint = hint;
    }

    public void generate() {
        // b is drawn for every op, squares included, and pick needs max at least min, so range[3]
        // must not be below range[2].
        int a = pick(range[0], range[1]);
        int b = pick(range[2], range[3]);
        switch (op) {
            case "-":
                // The larger number goes first, so the answer is never negative.
                if (a < b) set(b + " - " + a, b, a, b - a);
                else set(a + " - " + b, a, b, a - b);
                break;
            case "x":
                set(a + " x " + b, a, b, a * b);
                break;
            case "÷":
                set(a * b + " ÷ " + b, a * b, b, a);
                break;
            case "sq":
                // range[2] is the step here: with {15, 95, 10, ...} the base is one of 15, 25 ...
                // 95.
                a = range[0] + range[2] * pick(0, (range[1] - range[0]) / range[2]);
                set("" + a, a, a, a * a);
                break;
            case "%":
                // The percent is a multiple of range[0] up to range[1]: with 5 and 50 it is one of
                // 5, 10 ... 50.
                a = range[0] * pick(1, range[1] / range[0]);
                // The whole is a multiple of 100 / gcd(a, 100), so a x whole / 100 is exact. For
                // example, a = 15 gives gcd 5, and b = 3 then gives a whole of 60 and an answer of
                // 9.
                int whole = b * 100 / gcd(a, 100);
                set(a + "% of " + whole, a, whole, a * whole / 100);
                break;
            // "+" and any unrecognised op fall through to here and add.
            default:
                set(a + " + " + b, a, b, a + b);
        }
    }

    private void set(String text, int a, int b, int result) {
        problemText = text;
        operands = new int[]{a, b};
        answer = String.valueOf(result);
        answerValue = result;
    }

    protected int pick(int min, int max) {
        // Both bounds are inclusive; nextInt throws when max is below min.
        return min + random.nextInt(max - min + 1);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public String getProblemText() {
        return problemText;
    }

    /** The binary operator "x", "+", "-" or "÷"; null for squares, percentages and decimals. */
    public String getOperator() {
        // Only an op found inside "+-x÷" passes; "sq", "%" and "." do not.
        return "+-x÷".contains(op) ? op : null;
    }

    public int[] getOperands() {
        return operands;
    }

    public String getAnswer() {
        return answer;
    }

    public double getAnswerValue() {
        return answerValue;
    }

    /** Seconds allowed for one problem. */
    public double getDuration() {
        return duration;
    }

    /** The chapter key, e.g. "addition". */
    public String getProblemType() {
        return type;
    }

    public String getHint() {
        return hint;
    }

    public boolean isSquare() {
        return op.equals("sq");
    }

    public boolean isPercentage() {
        return op.equals("%");
    }

    public boolean isSpecificTrick() {
        return false;
    }
}
