/*
 * Builds the worked explanation of an arithmetic answer as a title from string resources plus one
 * line of steps, and puts the steps into a card view. Each operation splits a number so the step
 * is easy to do mentally: the second operand into tens and units for + and -, the first operand
 * for ×, and a pair around a round number for squares.
 */
package feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obremex.mathstricks.R;

/** The explanation shown after an answer: a title and the worked steps for the two operands. */
public class FeedbackCards {

    public static class FeedbackInfo {
        public final String title;
        public final String steps;

        public FeedbackInfo(String title, String steps) {
            this.title = title;
            this.steps = steps;
        }
    }

    /** type: "addition", "subtraction", "multiply", "division", "square" or "percentage". */
    public static FeedbackInfo getFeedback(Activity activity, String type, int a, int b) {
        // The tens part of b, e.g. 45 gives 40, so 27 + 45 reads 27 + 40 + 5 = 67 + 5 = 72.
        int tens = b / 10 * 10;
        switch (type) {
            case "addition":
                return new FeedbackInfo(activity.getString(R.string.fb_addition), a + " + " + b + " = " + a + " + "
                        + tens + " + " + (b - tens) + " = " + (a + tens) + " + " + (b - tens) + " = " + (a + b));
            case "subtraction":
                return new FeedbackInfo(activity.getString(R.string.fb_subtraction), a + " - " + b + " = " + a + " - "
                        + tens + " - " + (b - tens) + " = " + (a - tens) + " - " + (b - tens) + " = " + (a - b));
            case "multiply":
                // Multiplication splits a instead: 34 x 6 = 30 x 6 + 4 x 6 = 180 + 24 = 204.
                tens = a / 10 * 10;
                return new FeedbackInfo(activity.getString(R.string.fb_multiply), a + " x " + b + " = " + tens + " x " + b
                        + " + " + (a - tens) + " x " + b + " = " + tens * b + " + " + (a - tens) * b + " = " + a * b);
            case "division":
                // Integer division, so b must not be zero and any remainder is dropped: 48 and 6
                // give 8 x 6 = 48 → 48 ÷ 6 = 8.
                return new FeedbackInfo(activity.getString(R.string.fb_division),
                        a / b + " x " + b + " = " + a + "  →  " + a + " ÷ " + b + " = " + a / b);
            case "square":
                // d moves a to a multiple of ten: 47 gives d = -3, so 50 x 44 + 9 = 2200 + 9 =
                // 2209; 43 gives 40 x 46 + 9 = 1849.
                int d = a % 10 < 5 ? a % 10 : a % 10 - 10;
                return new FeedbackInfo(activity.getString(R.string.fb_square), a + " x " + a + " = " + (a - d) + " x "
                        + (a + d) + " + " + d * d + " = " + (a - d) * (a + d) + " + " + d * d + " = " + a * a);
            default:
                // Any type not listed above is read as a percentage; the division truncates, e.g.
                // 15% of 80 = 1200 ÷ 100 = 12.
                return new FeedbackInfo(activity.getString(R.string.fb_percentage), a + "% of " + b + " = " + b + " x "
                        + a + " ÷ 100 = " + a * b + " ÷ 100 = " + a * b / 100);
        }
    }

    public static void bind(Context context, View cardView, FeedbackInfo info) {
        ((TextView) cardView.findViewById(R.id.tv_feedback_text)).setText(info.steps);
    }
}
