/*
 * Robolectric test of the games screen. It stores progress for Fill Both Blanks and a Missing
 * Number result, then shows GamesFragment in a bare FragmentActivity. It checks each card's title
 * and subtitle and what its buttons start. It also checks that returning to the screen picks up
 * newly saved progress.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.memory.MemoryGameSetupActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import a5.ProgressTracker;
import f5.GameStore;
import g5.GameProgress;
import results.GameResult;

/**
 * The 2000dp-tall screen lets the RecyclerView lay out all five cards, which getChildCount and
 * getChildAt rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GamesFragmentTest {

    /**
     * Reads a card's text view as a plain string for comparison.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowProgressOpenTheirSetupsAndRefreshOnReturn() {
        Context context = RuntimeEnvironment.getApplication();
        GameProgress progress = new GameProgress();
        progress.setCategory("subtraction");
        progress.setLevel(3);
        // This stored subtraction level 3 is what the third card's subtitle shows.
        new GameStore(context).saveProgress("fill_both_blanks", progress);
        // One saved division result for "missing_number" makes that card read 1 of 50 levels
        // solved.
        new ProgressTracker(context, "missing_number")
                .saveResult(new GameResult(1, "", true, 50, 100, 0, 4, 4, 4, 52, 0, false, 1, 0, 0, 9), "division");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GamesFragment.newInstance(0)).commitNow();
        // Runs posted main-thread work, so the list is bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.get().findViewById(R.id.recycler_games);
        // The expected "title: subtitle" text of each card, in order. These texts come from the
        // app's default-language resources, so changing those resources means changing this array.
        String[] cards = {"Memory Match: Find all the pairs before the time runs out",
                "Missing Number: 1 / 50 levels solved", "Fill Both Blanks: Subtraction · Level 3",
                "Match Expression: Addition · Level 1", "Arrange Min to Max: Mixed · Level 1"};
        assertEquals(cards.length, list.getChildCount());
        for (int i = 0; i < cards.length; i++) {
            View card = list.getChildAt(i);
            assertEquals(cards[i], text(card, R.id.game_title) + ": " + text(card, R.id.game_subtitle));
        }

        // Play on the Memory card must start its setup screen with the game id and the PLAY
        // action.
        list.getChildAt(0).findViewById(R.id.game_play).performClick();
        Intent play = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MemoryGameSetupActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("memory_card", play.getStringExtra("game_id"));
        assertEquals("PLAY", play.getStringExtra("game_action"));
        // Custom on Missing Number must start its setup screen with the game id and no action
        // extra.
        list.getChildAt(1).findViewById(R.id.game_custom).performClick();
        Intent custom = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MissingNumberGameSetupActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("missing_number", custom.getStringExtra("game_id"));
        assertNull(custom.getStringExtra("game_action"));
        list.getChildAt(2).findViewById(R.id.game_custom).performClick();
        // Custom on Fill Both Blanks must start nothing.
        assertNull(shadowOf(host.get()).getNextStartedActivity());

        progress.setLevel(4);
        new GameStore(context).saveProgress("fill_both_blanks", progress);
        // Pause and resume stand in for leaving the screen and returning, after which the card
        // must show the newly saved level 4.
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Subtraction · Level 4", text(list.getChildAt(2), R.id.game_subtitle));
    }
}
