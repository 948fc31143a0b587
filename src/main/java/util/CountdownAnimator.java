/*
 * Shows the count in the TextView and posts the next number a second later on a main-thread
 * Handler. When 0 is reached, it calls the listener instead of showing a number. Every step goes
 * through that one handler, so cancel drops all pending steps at once.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down in a TextView: n, n - 1 ... 1, a second each, playing the animation on each number,
 * then tells the listener. cancel() stops it without a callback.
 */
public class CountdownAnimator {
    public interface Listener {
        void onCountdownFinished(CountdownAnimator timer);
    }

    private final TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count;
    private Animation animation;
    private Listener listener;

    public CountdownAnimator(TextView view, int seconds, Context context) {
        this.view = view;
        this.count = seconds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        // Sets the duration on the given animation object itself, so each number's animation lasts
        // the second that number is shown.
        animation.setDuration(1000);
    }

    public void setStartCount(int count) {
        this.count = count;
    }

    public void start() {
        // Clearing pending steps first keeps a restart from running two countdowns side by side.
        cancel();
        show(count);
    }

    private void show(int n) {
        // A start count of 0 calls the listener at once, synchronously. A count of 3 shows 3, 2
        // and 1 and calls the listener about three seconds after start.
        if (n == 0) {
            if (listener != null) listener.onCountdownFinished(this);
            return;
        }
        view.setText(String.valueOf(n));
        if (animation != null) view.startAnimation(animation);
        handler.postDelayed(() -> show(n - 1), 1000);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        view.clearAnimation();
    }
}
