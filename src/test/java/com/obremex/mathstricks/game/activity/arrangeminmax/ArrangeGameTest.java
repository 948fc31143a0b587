/*
 * Drives the arrange game through its three screens under Robolectric: the level list on the setup
 * screen, a level that is either sorted by tapping tile pairs or left to time out, and the result
 * screen, which reads a GameResult from its intent. Each screen is built from the intent the
 * previous screen started, captured with shadowOf(...).getNextStartedActivity(), so a test walks
 * the same chain of activities a user would. ProgressTracker and GameStore writes carry over to
 * later screens within a test, so the assertions about unlocked levels and the current level
 * depend on the steps before them running first.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import a5.ProgressTracker;
import f5.GameStore;
import results.GameResult;

@RunWith(RobolectricTestRunner.class)
public class ArrangeGameTest {

    /**
     * Bare activity used as the Context for new intents and as the caller of
     * ArrangeGameCompletionActivity.start, whose started intent is then read back from this
     * activity's shadow.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no view with that id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Intent.setClass changes the caller's intent in place and returns it, so the intent passed in
     * ends up targeting this screen; setup() runs create, start and resume before the instance is
     * returned.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(host, screen)).setup().get();
    }

    /**
     * Each call removes one entry from the shadow's queue of started activities, so a second call
     * with no new start returns null and the check fails with a NullPointerException.
     */
    private Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void setupListsLevelsAndStartsAnOpenOne() {
        // As the games tab starts it, and without extras as the result screen's Menu does.
        for (Intent intent : new Intent[]{new Intent().putExtra("game_id", "arrange_game"), new Intent()}) {
            ArrangeGameSetupActivity setup = open(ArrangeGameSetupActivity.class, intent);
            assertEquals("Arrange", text(setup, R.id.setup_title));
            // The start button stays hidden; a level is started only by tapping its row.
            assertEquals(View.GONE, setup.findViewById(R.id.start_button).getVisibility());
            LinearLayout levels = setup.findViewById(R.id.level_list);
            // On fresh progress there are 35 rows and only the first is open; row index 5 is level
            // 6, whose label ends with the escaped lock marker.
            assertEquals(35, levels.getChildCount());
            assertEquals("Level 6 - Easy   \uD83D\uDD12", ((TextView) levels.getChildAt(5)).getText().toString());
            // Tapping a locked row only shows the toast and starts nothing, so the next() call
            // below finds the start made by the level 1 row.
            levels.getChildAt(1).performClick();
            assertEquals(setup.getString(R.string.locked_message), ShadowToast.getTextOfLatestToast());
            levels.getChildAt(0).performClick();
            Intent game = next(setup, ArrangeGameActivity.class);
            assertEquals(1, game.getIntExtra("level", 0));
            assertEquals("arrange_game", game.getStringExtra("game_id"));
        }
    }

    @Test
    public void solvedLevelOpensTheResultAndTheNextLevelTimeOutFails() {
        ArrangeGameActivity game = open(ArrangeGameActivity.class,
                new Intent().putExtra("level", 1).putExtra("game_id", "arrange_game"));
        // Selection sort by swaps: for each position i it finds the index min of the smallest
        // value from i onward and taps i then min to swap them, skipping positions that already
        // hold their minimum. Example: 3,1,2 becomes 1,3,2 after swapping 0 and 1, then 1,2,3
        // after swapping 1 and 2, which is two moves. value() rereads the tiles every time, so a
        // tap pair has to swap the shown texts at once.
        LinearLayout tiles = game.findViewById(R.id.arrange_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            int min = i;
            for (int j = i; j < tiles.getChildCount(); j++)
                if (value(tiles, j) < value(tiles, min)) min = j;
            if (min == i) continue;
            tiles.getChildAt(i).performClick();
            tiles.getChildAt(min).performClick();
        }
        Intent result = next(game, ArrangeGameCompletionActivity.class);
        GameResult solved = (GameResult) result.getSerializableExtra("GAME_RESULT");
        assertTrue(solved.isSolved());
        assertEquals(3, solved.getStars());
        // The moves the sort made must equal the game's optimal count, which is also what earns
        // the three stars asserted above.
        assertEquals(result.getIntExtra("optimal_moves", 0), result.getIntExtra("total_moves", -1));
        // Solving level 1 unlocks level 2 in the "mixed" category.
        assertTrue(new ProgressTracker(game, "arrange_game").isLevelUnlocked("mixed", 2));

        // No game_id is passed here, yet the result below still carries "arrange_game", so the
        // game supplies that id when the extra is missing.
        game = open(ArrangeGameActivity.class, new Intent().putExtra("level", 2));
        // Moving the main looper clock on by a minute, with no taps made, lets the level's timer
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        result = next(game, ArrangeGameCompletionActivity.class);
        assertFalse(((GameResult) result.getSerializableExtra("GAME_RESULT")).isSolved());
        assertEquals("arrange_game", result.getStringExtra("game_id"));
        // A failed level leaves the next level locked.
        assertFalse(new ProgressTracker(game, "arrange_game").isLevelUnlocked("mixed", 3));
    }

    private static int value(LinearLayout tiles, int i) {
        // Throws NumberFormatException if a tile shows anything other than a plain integer.
        return Integer.parseInt(((TextView) tiles.getChildAt(i)).getText().toString());
    }

    /**
     * Builds a level-1 result titled "Warm-up" with a score of 120 when solved and 0 otherwise;
     * the remaining positional arguments are the same for every call.
     */
    private GameResult result(boolean solved, int efficiency) {
        GameResult result = new GameResult(1, "Warm-up", solved, solved ? 120 : 0, efficiency, 9000,
                3, 3, 0, 0, 0, false, 1, 0, 0, 0);
        result.setCategory("Mixed");
        return result;
    }

    @Test
    public void resultScreenShowsTheResultAndLeadsOn() {
        GameResult solved = result(true, 100);
        // The result is saved before the screen opens, so the screen sees level 1 as done when it
        // decides what Next does.
        new ProgressTracker(host, "arrange_game").saveResult(solved, "mixed");
        ArrangeGameCompletionActivity.start(host, "arrange_game", "mixed", 1, solved, "Warm-up", 2, 2);
        ArrangeGameCompletionActivity done = open(ArrangeGameCompletionActivity.class, next(host, ArrangeGameCompletionActivity.class));
        assertEquals("\uD83C\uDF89", text(done, R.id.emoji_view));
        // Opening the result screen also raises this toast.
        assertEquals("Want it ad free? Remove ads in Settings.", ShadowToast.getTextOfLatestToast());
        assertEquals("Level complete!", text(done, R.id.status_label));
        assertEquals("100%", text(done, R.id.efficiency_value));
        assertEquals("Mixed", text(done, R.id.categories));
        // The message joins the level number, the level's instruction and the title passed to
        // start.
        assertEquals("Level 1: Put 3 numbers in order from smallest to largest. – Warm-up", text(done, R.id.message_text_view));
        assertEquals(done.getColor(R.color.star_three), ((TextView) done.findViewById(R.id.star_three)).getCurrentTextColor());
        // 600 ms lets the delayed confetti be added to its container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ((FrameLayout) done.findViewById(R.id.confetti)).getChildCount());
        done.findViewById(R.id.next_action).performClick();
        assertEquals(2, next(done, ArrangeGameActivity.class).getIntExtra("level", 0));
        // Next both starts level 2 and stores level 2 as the current level in GameStore.
        assertEquals(2, new GameStore(done).getProgress("arrange_game").getLevel());

        // A failed level-2 result with an empty title.
        ArrangeGameCompletionActivity.start(host, "arrange_game", "mixed", 2, result(false, 0), "", 0, 1);
        done = open(ArrangeGameCompletionActivity.class, next(host, ArrangeGameCompletionActivity.class));
        assertEquals("\uD83C\uDFAF", text(done, R.id.emoji_view));
        assertEquals("N/A", text(done, R.id.efficiency_value));
        // Next is disabled after a failure, while Retry reopens the same level.
        assertFalse(done.findViewById(R.id.next_action).isEnabled());
        done.findViewById(R.id.retry_button).performClick();
        assertEquals(2, next(done, ArrangeGameActivity.class).getIntExtra("level", 0));
        done.onBackPressed();
        // Only FLAG_ACTIVITY_CLEAR_TOP is masked out of the flags, so any other flags on the
        // intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(done, ArrangeGameSetupActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Opened with no result, it closes instead of showing a result.
        assertTrue(open(ArrangeGameCompletionActivity.class, new Intent().putExtra("level", 3)).isFinishing());
    }
}
