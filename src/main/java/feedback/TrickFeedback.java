/*
 * Builds the worked explanation of the two mental tricks from the tens digit of a; any trick id
 * other than "x11" gets the steps for squaring a number that ends in 5.
 */
package feedback;

import android.app.Activity;

import com.obremex.mathstricks.R;

/** The explanation of a trick task: "x11" (a x 11) or "sq5" (a x a, a ending in 5). */
public class TrickFeedback {

    public static FeedbackCards.FeedbackInfo getFeedback(Activity activity, String trickId, int a, int b) {
        int tens = a / 10;
        // 43 gives "4 (4 + 3) 3 = 473": the tens digit, the sum of both digits, then the units
        // digit.
        if (trickId.equals("x11"))
            return new FeedbackCards.FeedbackInfo(activity.getString(R.string.trick_x11), tens + " (" + tens + " + "
                    + a % 10 + ") " + a % 10 + " = " + a * 11);
        // 35 gives "3 x 4 = 12, then 25 = 1225".
        return new FeedbackCards.FeedbackInfo(activity.getString(R.string.trick_sq5), tens + " x " + (tens + 1) + " = "
                + tens * (tens + 1) + ", then 25 = " + a * a);
    }
}
