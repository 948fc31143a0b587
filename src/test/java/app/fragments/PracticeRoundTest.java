/*
 * Drives ArithmeticPractise rounds under Robolectric, from the mode card's Start button to the
 * result screen and the intents each result button sends. The start helper builds the activity,
 * checks the mode rule and returns the calculator fragment. The type, wrong and next helpers press
 * pad keys, derive a wrong answer and read started intents. The @Before seeds shared preferences
 * that every round reads when it is created. The main looper is paused, so idle moves its clock
 * forward to fire the timers and delays the round posts.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.ChapterStickyListActivity;
import com.obremex.mathstricks.MainActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.WorkoutActivity;
import com.obremex.mathstricks.settings.NumberPadOptions;
import com.obremex.mathstricks.settings.PracticeModeSettings;
import com.obremex.mathstricks.util.dialogutil.DialogPauseUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import model.ResultAction;

@RunWith(RobolectricTestRunner.class)
public class PracticeRoundTest {
    /**
     * The application context is shared by preference edits and intents; controller and round are
     * replaced on every start call, so the helpers below always act on the latest round.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<ArithmeticPractise> controller;
    private ArithmeticPractise round;

    @Before
    public void quietRound() {
        // Stores the flag that the practise-settings showcase was already viewed, before any
        // activity is built.
        ctx.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isPractiseSettingViewed", true).commit();
        // Two problems per round lets the first test answer one right and one wrong and then reach
        // the result screen.
        ctx.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit().putInt("noOfProblems", 2).commit();
    }

    /**
     * idleFor advances the paused main looper's clock and runs every task due within that span.
     * The tests use 400 ms after Start or Next, 1000 ms for feedback and 8000 ms to let a task
     * timer run out.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts a round as WorkoutActivity does and presses Start on its mode card. */
    private CalculatorViewFragment start(boolean practise, int level, String modeRule) {
        // The chapter is keyed by the string resource id R.string.addition, and the same value is
        // checked on intents that lead back to the chapter list.
        Intent intent = new Intent(ctx, ArithmeticPractise.class).putExtra("chapterId", R.string.addition)
                .putExtra("level", level).putExtra("isPractise", practise).putExtra("IS_FROM_FAVORITES", false);
        controller = Robolectric.buildActivity(ArithmeticPractise.class, intent);
        round = controller.setup().get();
        // Checked before Start because the rule text is chosen by the isPractise extra, which
        // selects the mode.
        assertEquals(modeRule, text(R.id.mode_rule));
        round.findViewById(R.id.btn_start).performClick();
        idle(400);
        // If no fragment carries the tag "fragment2" by now, this returns null and the first
        // calc.task access fails.
        return (CalculatorViewFragment) round.getSupportFragmentManager().findFragmentByTag("fragment2");
    }

    private String text(int id) {
        return ((TextView) round.findViewById(id)).getText().toString();
    }

    private void type(String answer) {
        // Each character becomes a click on the view whose id name is input_ followed by that
        // character, so "12" presses input_1 and then input_2. A character with no such id
        // resolves to 0 and yields no view.
        for (char c : answer.toCharArray())
            round.findViewById(ctx.getResources().getIdentifier("input_" + c, "id", ctx.getPackageName())).performClick();
    }

    /**
     * Keeps the length and bumps only the last digit modulo 10, so "17" becomes "18" and "9"
     * becomes "0". This assumes a non-empty answer that ends in a digit.
     */
    private static String wrong(String answer) {
        char last = answer.charAt(answer.length() - 1);
        return answer.substring(0, answer.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
    }

    private Intent next() {
        // The shadow hands out each started intent once, so repeated calls walk the queue and
        // return null when it is empty.
        return shadowOf(round).getNextStartedActivity();
    }

    @Test
    public void practiceRoundJudgesTypedAnswersExplainsAndShowsResult() {
        CalculatorViewFragment calc = start(true, 1, "Practise at your own pace.");
        String problem = text(R.id.problem_label);
        // Level 1 addition is expected to pose single-digit sums such as "3 + 5".
        assertTrue(problem, problem.matches("\\d \\+ \\d"));
        // calc.task is read again for each problem because the fragment moves on to a new task
        // after Next.
        type(calc.task.getAnswer());
        idle(1000);
        assertTrue(text(R.id.tv_feedback_label).startsWith("Great! "));
        round.findViewById(R.id.btn_next_problem).performClick();
        idle(400);
        type(wrong(calc.task.getAnswer()));
        idle(1000);
        assertTrue(text(R.id.tv_feedback_label).startsWith("Learn: "));
        round.findViewById(R.id.btn_next_problem).performClick();
        idle(400);
        // After the second problem the result screen counts one of each, and practise mode offers
        // a switch to task mode.
        assertEquals("Right: 1 · Wrong: 1", text(R.id.round_counts));
        assertEquals("Task mode", text(R.id.btn_switch));
        round.findViewById(R.id.btn_play_again).performClick();
        Intent again = next();
        assertEquals(ArithmeticPractise.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("isPractise", false));
        // Play again starts a new practise round and finishes this one.
        assertTrue(round.isFinishing());
    }

    @Test
    public void taskRoundEndsAtFirstTimeoutAndEachActionLeadsOn() {
        CalculatorViewFragment calc = start(false, 6, "Keep going until your first wrong answer.");
        assertEquals(View.VISIBLE, round.findViewById(R.id.progress_bar).getVisibility());
        type(calc.task.getAnswer());
        // The first answer is right; waiting 8000 ms then lets the next problem's timer expire.
        // That counts as a wrong answer and ends the round with the counts and score asserted
        // below.
        idle(8000);
        assertEquals("Right: 1 · Wrong: 1", text(R.id.round_counts));
        assertEquals("Score: 8", text(R.id.round_score));
        round.findViewById(R.id.btn_play_again).performClick();
        // next() consumes each intent while the result screen stays in place, so every button can
        // be pressed in turn and its own intent checked.
        assertFalse(next().getBooleanExtra("isPractise", true));
        round.findViewById(R.id.btn_switch).performClick();
        assertTrue(next().getBooleanExtra("isPractise", false));
        round.findViewById(R.id.btn_home).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        round.findViewById(R.id.btn_ok).performClick();
        Intent chapter = next();
        assertEquals(ChapterStickyListActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(R.string.addition, chapter.getIntExtra("chapterId", 0));
        round.findViewById(R.id.btn_next_task).performClick();
        Intent workout = next();
        assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
        // The next task is the level after this round's level 6.
        assertEquals(7, workout.getIntExtra("level", 0));
    }

    /** Opens a dialog from the round's icon, presses one of its buttons and hands the result back. */
    private <T extends Activity> T dialog(int icon, Class<T> type, int button) {
        // A button of 0 leaves the dialog open and returns it for the caller to drive. Otherwise
        // the pressed button must finish the dialog, and its result code goes back to the round
        // with no data.
        round.findViewById(icon).performClick();
        Intent request = next();
        assertEquals(type.getName(), request.getComponent().getClassName());
        T dialog = Robolectric.buildActivity(type, request).setup().get();
        if (button != 0) {
            dialog.findViewById(button).performClick();
            assertTrue(dialog.isFinishing());
            // receiveResult matches the recorded request and calls the round's onActivityResult,
            // the same path a real dialog result takes.
            shadowOf(round).receiveResult(request, shadowOf(dialog).getResultCode(), null);
            idle(100);
        }
        return dialog;
    }

    @Test
    public void pauseOptionsAndSettingsReturnToTheRound() {
        start(true, 1, "Practise at your own pace.");
        dialog(R.id.iv_pause, DialogPauseUtils.class, R.id.pause_resume);
        // Resume starts nothing and leaves the round running.
        assertEquals(null, next());
        assertFalse(round.isFinishing());

        NumberPadOptions options = dialog(R.id.iv_settings, NumberPadOptions.class, 0);
        assertTrue(((CheckBox) options.findViewById(R.id.opt_phone_pad)).isChecked());
        options.findViewById(R.id.opt_compact_layout).performClick();
        options.findViewById(R.id.btn_apply).performClick();
        // Applying number-pad options reports PlayAgain as the result code. The compact-layout
        // choice is stored as layout version 1 in the default preferences, and the read below
        // falls back to 2 if the key is missing.
        assertEquals(ResultAction.PlayAgain.ordinal(), shadowOf(options).getResultCode());
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getInt("practise_layout_version", 2));

        PracticeModeSettings settings = dialog(R.id.iv_show_case, PracticeModeSettings.class, 0);
        ((EditText) settings.findViewById(R.id.set_problems)).setText("5");
        settings.findViewById(R.id.set_adaptive).performClick();
        settings.findViewById(R.id.btn_apply).performClick();
        // The settings dialog writes into the same PracticeModeSettings file that quietRound
        // seeds.
        assertEquals(5, ctx.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).getInt("noOfProblems", 0));
        assertTrue(ctx.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).getBoolean("adaptiveFeedback", false));

        // Quit from the pause dialog goes back to the addition chapter list and finishes the
        // round.
        dialog(R.id.iv_pause, DialogPauseUtils.class, R.id.pause_quit);
        Intent chapter = next();
        assertEquals(ChapterStickyListActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(R.string.addition, chapter.getIntExtra("chapterId", 0));
        assertTrue(round.isFinishing());
    }

    @Test
    public void roundShowsItsResultAfterRecreationAndInBackground() {
        start(true, 1, "Practise at your own pace.");
        round.findViewById(R.id.iv_pause).performClick();
        // The request code is kept before recreation so the result can be delivered to the new
        // instance.
        int request = shadowOf(round).getNextStartedActivityForResult().requestCode;
        // The recreated round must still act on EndTest and show an empty result, with zero right
        // and zero wrong.
        round = controller.recreate().get();
        shadowOf(round).callOnActivityResult(request, ResultAction.EndTest.ordinal(), null);
        idle(400);
        assertEquals("Right: 0 · Wrong: 0", text(R.id.round_counts));

        // With one problem and explanations off, a single wrong answer makes up the whole round.
        ctx.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit().putInt("noOfProblems", 1).putBoolean("explanations", false).commit();
        CalculatorViewFragment calc = start(true, 1, "Practise at your own pace.");
        type(wrong(calc.task.getAnswer()));
        // The round is stopped before its delays run out and then idles in the background. It must
        // still show its result after it restarts.
        controller.pause().stop();
        idle(3000);
        controller.restart().resume();
        idle(400);
        assertEquals("Right: 0 · Wrong: 1", text(R.id.round_counts));
    }
}
