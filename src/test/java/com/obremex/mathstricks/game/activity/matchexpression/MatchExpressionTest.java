/*
 * Plays the match-expression game through its views: a round started from the setup screen and
 * solved by reading each hint toast, the confirmation dialogs behind each control button, and a
 * round left to time out. Each hint toast reads "expression = value", and tap() uses its two
 * halves to find the matching tiles in the two columns. Delayed work such as match animations, the
 * end of a round and dialog button handling runs only when idle() moves the main looper's clock
 * forward, so many assertions after a tap need an idle first.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.view.ConnectionLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import a5.ProgressTracker;
import f5.GameStore;
import results.GameResult;

@RunWith(RobolectricTestRunner.class)
public class MatchExpressionTest {

    private static void idle(long millis) {
        // The main looper is paused under Robolectric, so this runs every task due within the next
        // millis; idle(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first shown tile whose text is (or, if not same, is not) the given one. */
    private static void tap(Activity activity, int column, String text, boolean same) {
        // Only visible tiles are considered, so tiles hidden after an earlier match are skipped;
        // with same false the first visible tile whose text differs is tapped, which makes a
        // deliberate wrong match.
        LinearLayout tiles = activity.findViewById(column);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tile = (TextView) tiles.getChildAt(i);
            if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(text) == same) {
                tile.performClick();
                return;
            }
        }
        // Reached when no visible tile qualifies, for example when a hinted tile is already
        // hidden.
        throw new AssertionError("no tile " + text);
    }

    private static MatchExpressionActivity startGame(Intent intent) {
        return Robolectric.buildActivity(MatchExpressionActivity.class, intent).setup().get();
    }

    /**
     * Checks the title of the newest dialog, presses the given button and idles so the button's
     * posted work runs; the dialog is returned so the caller can read its message view afterwards.
     */
    private static AlertDialog clickIn(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    @Test
    public void roundFromSetupScoresMatchesAndEndsOnTheResultScreen() {
        MatchExpressionGameSetupActivity setup = Robolectric.buildActivity(MatchExpressionGameSetupActivity.class,
                new Intent().putExtra("game_id", "match_expression")).setup().get();
        ((LinearLayout) setup.findViewById(R.id.level_list)).getChildAt(0).performClick();
        MatchExpressionActivity game = startGame(shadowOf(setup).getNextStartedActivity());
        assertEquals("Level 1 – Addition", text(game, R.id.tvLevel));
        // One expression tile per pair, so each loop pass solves exactly one pair.
        int pairs = ((LinearLayout) game.findViewById(R.id.expressions_column)).getChildCount();
        for (int i = 0; i < pairs; i++) {
            game.findViewById(R.id.btnHint).performClick();
            // Splits the hint into the expression and its value; this assumes neither side
            // contains " = ".
            String[] hint = ShadowToast.getTextOfLatestToast().split(" = ");
            // On the second pair a wrong value is tried first: the toast names the right value,
            // and the score falls from the 12 reached after the first match to 2.
            if (i == 1) {
                tap(game, R.id.expressions_column, hint[0], true);
                tap(game, R.id.values_column, hint[1], false);
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith(hint[0] + " = " + hint[1] + ", not "));
                assertEquals("Score: 2", text(game, R.id.tvCorrect));
            }
            tap(game, R.id.expressions_column, hint[0], true);
            tap(game, R.id.values_column, hint[1], true);
            if (i == 0) {
                // The first correct match gives a score of 12, and the connection view then draws
                // exactly one line onto a fresh canvas.
                assertEquals("Score: 12", text(game, R.id.tvCorrect));
                Canvas canvas = new Canvas();
                ((ConnectionLineView) game.findViewById(R.id.connectionLine)).draw(canvas);
                assertEquals(1, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getLinePaintHistoryCount());
            }
            // 1500 ms lets the match finish and hides the pair before the next hint is asked for.
            idle(1500);
        }
        // After the last pair, a further 600 ms lets the round end and start the result screen.
        idle(600);
        Intent end = shadowOf(game).getNextStartedActivity();
        // This game puts its result under the "result" key.
        GameResult result = (GameResult) end.getSerializableExtra("result");
        assertTrue(result.isPassed());
        assertTrue(new ProgressTracker(game, "match_expression").isLevelUnlocked("addition", 2));

        MatchExpressionGameCompletionActivity done = Robolectric.buildActivity(MatchExpressionGameCompletionActivity.class, end).setup().get();
        assertEquals("Level complete!", text(done, R.id.status_label));
        done.findViewById(R.id.next_action).performClick();
        assertEquals(MatchExpressionActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, new GameStore(done).getProgress("match_expression").getLevel());
    }

    @Test
    public void controlsDoWhatTheirDialogsSay() {
        // Started with an empty intent, the game runs level 1 Addition, as the summary text below
        // shows.
        MatchExpressionActivity game = startGame(new Intent());
        ProgressTracker tracker = new ProgressTracker(game, "match_expression");
        // Saving a passed level-1 result gives the statistics one completed level with a best
        // score of 50 and unlocks level 2, which the progress reset later has to undo.
        tracker.saveResult(new GameResult(1, "", true, 50, 100, 0, 4, 4, 4, 52, 0, false, 1, 0, 0, 9), "addition");
        game.findViewById(R.id.btnPause).performClick();
        clickIn("Paused", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Game resumed", ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.btnReset).performClick();
        clickIn("Restart game?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Game restarted", ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.btnFinish).performClick();
        assertTrue(((TextView) clickIn("Game summary", DialogInterface.BUTTON_POSITIVE)
                .findViewById(android.R.id.message)).getText().toString().startsWith("Level 1 · Addition\nSolved: 0 of "));
        game.findViewById(R.id.btnStats).performClick();
        // The negative button of the statistics dialog opens the reset confirmation, which the
        // next clickIn finds as the newest dialog.
        assertTrue(((TextView) clickIn("Statistics", DialogInterface.BUTTON_NEGATIVE)
                .findViewById(android.R.id.message)).getText().toString().contains("Levels completed: 1\nBest score: 50"));
        clickIn("Reset progress?", DialogInterface.BUTTON_POSITIVE);
        // showedToast matches any toast shown so far, not only the newest one.
        assertTrue(ShadowToast.showedToast("Progress reset"));
        assertFalse(tracker.isLevelUnlocked("addition", 2));
        game.findViewById(R.id.btnExit).performClick();
        clickIn("Exit game?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void timeOutEndsTheRoundUnsolved() {
        MatchExpressionActivity game = startGame(new Intent());
        // Two minutes without a tap end the round: the result is unsolved, the game finishes and
        // level 2 stays locked.
        idle(120_000);
        GameResult result = (GameResult) shadowOf(game).getNextStartedActivity().getSerializableExtra("result");
        assertFalse(result.isSolved());
        assertTrue(game.isFinishing());
        assertFalse(new ProgressTracker(game, "match_expression").isLevelUnlocked("addition", 2));
    }
}
