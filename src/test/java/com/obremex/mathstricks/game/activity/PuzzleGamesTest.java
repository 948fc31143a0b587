/*
 * Plays the puzzle games end to end. Each setup screen opened with game_action PLAY starts its
 * game at once; the test then makes one wrong move, solves the rest and checks the GameResult
 * passed on, the next level unlocked for that game id and the completion screen. Memory cards are
 * paired by equal view tags; the blank games are solved by brute force, evaluating both sides of
 * each question with ExpressionParser.
 */
package com.obremex.mathstricks.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.TextView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.fillbothblanks.FillBothBlanksGameSetupActivity;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameCompletionActivity;
import com.obremex.mathstricks.game.activity.memory.MemoryGameActivity;
import com.obremex.mathstricks.game.activity.memory.MemoryGameSetupActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import a5.ProgressTracker;
import parser.ExpressionParser;
import results.GameResult;

@RunWith(RobolectricTestRunner.class)
public class PuzzleGamesTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the setup as a card's Play does; it starts the game at once. */
    private static Activity play(Class<? extends Activity> setup, String gameId, Class<? extends Activity> game) {
        Activity screen = Robolectric.buildActivity(setup, new Intent()
                .putExtra("game_id", gameId).putExtra("game_action", "PLAY")).setup().get();
        // Setup must have started exactly this game; the same intent is then used to build it.
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(game.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(game, start).setup().get();
    }

    /** The level ended solved with one wrong answer counted; it is saved and shown. */
    private static void assertSolvedWithOneWrong(Activity game, String gameId) {
        Intent end = shadowOf(game).getNextStartedActivity();
        GameResult result = (GameResult) end.getSerializableExtra("result");
        assertTrue(result.isSolved());
        // One wrong answer must keep accuracy below 100 even though the level was solved.
        assertTrue(result.getAccuracy() < 100);
        // Progress is kept per game id, and finishing level 1 of addition must unlock level 2.
        assertTrue(new ProgressTracker(game, gameId).isLevelUnlocked("addition", 2));
        Activity done = Robolectric.buildActivity(MatchExpressionGameCompletionActivity.class, end).setup().get();
        assertEquals("Level complete!", text(done, R.id.status_label));
    }

    @Test
    public void memoryPairsEachExpressionWithItsValue() {
        Activity custom = Robolectric.buildActivity(MemoryGameSetupActivity.class,
                new Intent().putExtra("game_id", "memory_card")).setup().get();
        // Without game_action the setup screen stays open and starts nothing.
        assertNull(shadowOf(custom).getNextStartedActivity());
        Activity game = play(MemoryGameSetupActivity.class, "memory_card", MemoryGameActivity.class);
        GridLayout grid = game.findViewById(R.id.memory_grid);
        int cards = grid.getChildCount();
        // Pairs card 0 with the first card whose tag differs, so exactly one wrong pair is
        // counted.
        for (int i = 1; i < cards; i++) {
            if (!grid.getChildAt(i).getTag().equals(grid.getChildAt(0).getTag())) {
                grid.getChildAt(0).performClick();
                grid.getChildAt(i).performClick();
                break;
            }
        }
        assertTrue(text(game, R.id.puzzle_status).contains("Wrong: 1"));
        // One second lets the mismatched cards settle before matching starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < cards; i++) {
            // Scanning stops once card i is disabled, which the test takes as matched, so no card
            // is clicked after pairing.
            for (int j = i + 1; j < cards && grid.getChildAt(i).isEnabled(); j++) {
                if (grid.getChildAt(i).getTag().equals(grid.getChildAt(j).getTag())) {
                    grid.getChildAt(i).performClick();
                    grid.getChildAt(j).performClick();
                }
            }
        }
        assertSolvedWithOneWrong(game, "memory_card");
    }

    private static void answer(Activity game, String one, String two) {
        ((TextView) game.findViewById(R.id.answer_one)).setText(one);
        ((TextView) game.findViewById(R.id.answer_two)).setText(two);
        game.findViewById(R.id.check_button).performClick();
    }

    private static double value(String expression) {
        return new ExpressionParser(expression).parse().evaluate();
    }

    @Test
    public void blanksTakeAnyNumbersThatCompleteTheEquation() {
        // Each row holds setup class, game id and the number of blanks per question; both games
        // run in MissingNumberGameActivity.
        Object[][] games = {{MissingNumberGameSetupActivity.class, "missing_number", 1},
                {FillBothBlanksGameSetupActivity.class, "fill_both_blanks", 2}};
        for (Object[] g : games) {
            Activity game = play((Class<? extends Activity>) g[0], (String) g[1], MissingNumberGameActivity.class);
            // 9999 in both blanks is expected to count as one wrong answer.
            answer(game, "9999", "9999");
            assertTrue(text(game, R.id.puzzle_status).contains("Wrong: 1"));
            while (!game.isFinishing()) {
                String question = text(game, R.id.puzzle_question);
                // Blanks are counted by length lost on removing every '?': "? + 5 = 12" gives 1.
                assertEquals(g[2], question.length() - question.replace("?", "").length());
                search:
                for (int x = 0; x < 200; x++) {
                    for (int y = 0; y < 200; y++) {
                        // Fills the blanks left to right, then splits on " = " and compares both
                        // sides' values as doubles.
                        String[] sides = question.replaceFirst("\\?", "" + x).replaceFirst("\\?", "" + y).split(" = ");
                        if (value(sides[0]) == value(sides[1])) {
                            answer(game, "" + x, "" + y);
                            break search;
                        }
                    }
                }
            }
            assertSolvedWithOneWrong(game, (String) g[1]);
        }
    }
}
