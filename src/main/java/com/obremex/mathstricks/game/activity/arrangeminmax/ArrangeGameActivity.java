/*
 * Runs one Arrange level. onCreate draws distinct random numbers, shuffles them out of order,
 * counts the fewest swaps and starts a countdown. Taps go through onTileTapped, which swaps,
 * redraws with showTiles and ends the game when the row is sorted or the move limit is reached;
 * the timer ends it when time runs out. finishGame runs only once: it scores the play, saves it
 * and opens the completion screen.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import a5.ProgressTracker;
import model.GameType;
import results.GameResult;
import stats.LevelStats;
import util.EfficiencyCalculator;
import util.LevelInfo;

/**
 * The Arrange game: tap two numbers to swap them (one move) until they run from smallest to
 * largest, within the level's move and time limits. The result is saved under the MIXED key, so a
 * solved level opens the next.
 */
public class ArrangeGameActivity extends BaseAdActivity {

    private final List<Integer> numbers = new ArrayList<>();
    private LevelInfo levelInfo;
    private String gameId;
    private int level;
    private int moves;
    private int optimalMoves;
    /**
     * Index of the number picked by the first tap, or -1 when none is picked.
     */
    private int selected = -1;
    /**
     * Updated only on each one-second tick and at the end, so the time spent is measured in whole
     * ticks.
     */
    private long remainingMillis;
    /**
     * Set by finishGame so that later taps and a late timer finish do nothing.
     */
    private boolean over;
    private CountDownTimer timer;
    private LinearLayout tiles;
    private TextView movesView;
    private TextView timerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_game);
        level = getIntent().getIntExtra("level", 1);
        gameId = getIntent().getStringExtra("game_id");
        if (gameId == null) gameId = LevelStats.GAME_ID;
        levelInfo = new LevelInfo(level, this);
        ((TextView) findViewById(R.id.arrange_header)).setText(
                getString(R.string.game_level_header, level, levelInfo.getDisplayName()));
        ((TextView) findViewById(R.id.arrange_goal)).setText(levelInfo.getDescription());
        tiles = findViewById(R.id.arrange_tiles);
        movesView = findViewById(R.id.arrange_moves);
        timerView = findViewById(R.id.arrange_timer);

        Random random = new Random();
        // Draws numbers from 1 to getMaxValue and skips repeats, so getMaxValue must be at least
        // getCount for this loop to end. Distinct values also let countFewestSwaps find each
        // number's place with indexOf.
        while (numbers.size() < levelInfo.getCount()) {
            int number = 1 + random.nextInt(levelInfo.getMaxValue());
            if (!numbers.contains(number)) numbers.add(number);
        }
        while (isSorted()) Collections.shuffle(numbers, random);
        // The shuffle above repeats until the row is out of order, which needs at least two
        // numbers; the fewest swaps is therefore at least 1.
        optimalMoves = countFewestSwaps();
        showTiles();

        remainingMillis = levelInfo.getTimeLimit();
        // Ticks every 1000 ms. The shown seconds are floored, so 4,999 ms left shows as 4.
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                timerView.setText(getString(R.string.arrange_time, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                finishGame(false);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onFinish cannot call finishGame after the screen is gone, which
        // would save a failed result and open the completion screen.
        timer.cancel();
        super.onDestroy();
    }

    private boolean isSorted() {
        for (int i = 1; i < numbers.size(); i++)
            if (numbers.get(i - 1) > numbers.get(i)) return false;
        return true;
    }

    /** Each cycle of misplaced numbers takes one swap fewer than its length. */
    private int countFewestSwaps() {
        // Each number's target is its index in the sorted copy, so following targets from i walks
        // one cycle. For [3, 1, 2] the walk from index 0 visits 0, 2 and 1, counting two swaps.
        List<Integer> sorted = new ArrayList<>(numbers);
        Collections.sort(sorted);
        boolean[] seen = new boolean[numbers.size()];
        int swaps = 0;
        // seen keeps each index in only one cycle, so a start inside a cycle already walked adds
        // nothing.
        for (int i = 0; i < seen.length; i++)
            for (int j = i; !seen[j]; j = sorted.indexOf(numbers.get(j))) {
                seen[j] = true;
                if (j != i) swaps++;
            }
        return swaps;
    }

    private void showTiles() {
        tiles.removeAllViews();
        for (int i = 0; i < numbers.size(); i++) {
            // The click lambda needs this final copy, because it cannot capture the changing loop
            // variable.
            int index = i;
            Button tile = new Button(this);
            // Zero width with weight 1 splits the row equally among the tiles. The minimum widths
            // and padding are cleared so that narrow tiles are not forced wider.
            tile.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tile.setMinWidth(0);
            tile.setMinimumWidth(0);
            tile.setPadding(0, 0, 0, 0);
            tile.setText(String.valueOf(numbers.get(i)));
            // The picked tile is drawn half transparent.
            tile.setAlpha(i == selected ? 0.5f : 1f);
            tile.setOnClickListener(v -> onTileTapped(index));
            tiles.addView(tile);
        }
        movesView.setText(getString(R.string.arrange_moves, moves, levelInfo.getMoveLimit()));
    }

    /** The first tap selects a number, the second swaps it with the one tapped (or drops it). */
    private void onTileTapped(int index) {
        // Taps after the game has ended are ignored.
        if (over) return;
        if (selected < 0) {
            selected = index;
        } else {
            // Tapping the picked tile again drops the selection without counting a move.
            if (selected != index) {
                Collections.swap(numbers, selected, index);
                moves++;
            }
            selected = -1;
        }
        showTiles();
        // The sorted check runs first, so a swap that sorts the row on the last allowed move
        // counts as solved: with a limit of 5, sorting on the fifth move wins.
        if (isSorted()) finishGame(true);
        else if (moves >= levelInfo.getMoveLimit()) finishGame(false);
    }

    /** Efficiency is the accuracy, so the fewest moves give three stars. */
    private void finishGame(boolean solved) {
        // A tap and the timer's onFinish can both reach this point; only the first call proceeds.
        if (over) return;
        over = true;
        timer.cancel();
        // Time spent is the limit minus the last ticked remainder. The start time passed below is
        // rebuilt as now minus that.
        long spent = levelInfo.getTimeLimit() - remainingMillis;
        // The calculator's result is scaled to a percent and rounded.
        int efficiency = (int) Math.round(EfficiencyCalculator.calculate(moves, optimalMoves) * 100);
        // A solved game scores 100 less 10 per move over the fewest, floored at 10, plus the whole
        // seconds left. With 3 fewest, 5 made and 42 s left the score is 80 + 42 = 122, and with
        // 15 moves it is 10 + 42 = 52. An unsolved game scores 0.
        int score = solved ? Math.max(10, 100 - 10 * (moves - optimalMoves)) + (int) (remainingMillis / 1000) : 0;
        GameResult result = new GameResult(level, levelInfo.getDisplayName(), solved, score, efficiency,
                spent, numbers.size(), numbers.size(), 0, 0, System.currentTimeMillis() - spent,
                false, 1, 0, 0, 0);
        String mixed = GameType.MIXED.getKey();
        result.setCategory(GameType.getTitle(this, mixed));
        new ProgressTracker(this, gameId).saveResult(result, mixed);
        ArrangeGameCompletionActivity.start(this, gameId, mixed, level, result,
                levelInfo.getDisplayName(), moves, optimalMoves);
        // Finishing the game removes it from the back stack, so Back from the completion screen
        // does not return to it.
        finish();
    }
}
