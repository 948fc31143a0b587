/*
 * Shows a finished level's result and lets the player replay it or move on. start packs the
 * result, the ids and the caller's class name into the intent. onCreate reads them back to fill
 * the labels and enable the buttons, and play writes the chosen level to GameStore before starting
 * the caller again.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;

import a5.ProgressTracker;
import f5.GameStore;
import g5.GameProgress;
import model.GameType;
import results.GameResult;

/**
 * A number game's result. Retry and Next store the level to play and start the game that opened
 * this screen again; Menu and Back return to the screen below.
 */
public class MatchExpressionGameCompletionActivity extends BaseAdActivity {

    private String gameId;
    private String operation;

    /**
     * The game extra records the calling activity's class, so several games can share this screen
     * and play restarts whichever game opened it; the context must therefore be that game
     * activity.
     */
    public static void start(Context context, String gameId, String operation, int level,
                             GameResult result, String levelLabel) {
        context.startActivity(new Intent(context, MatchExpressionGameCompletionActivity.class)
                .putExtra("game_id", gameId)
                .putExtra("operation", operation)
                .putExtra("level", level)
                .putExtra("result", result)
                .putExtra("level_label", levelLabel)
                .putExtra("game", context.getClass().getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_completion);
        Intent intent = getIntent();
        gameId = intent.getStringExtra("game_id");
        operation = intent.getStringExtra("operation");
        int level = intent.getIntExtra("level", 1);
        // The result arrives as a Serializable extra and must be present, because the rest of
        // onCreate reads it without a null check.
        GameResult result = (GameResult) intent.getSerializableExtra("result");
        boolean passed = result.isPassed();
        // Stars must be 0 to 3, because the star label takes a three-character window of ★★★☆☆☆
        // starting at 3 minus stars; 2 stars give ★★☆.
        int stars = result.getStars();
        // Seconds are truncated: 125,900 ms gives 125 s, shown below as 2 min 5 s.
        long seconds = result.getTimeSpentMillis() / 1000;

        ((TextView) findViewById(R.id.status_label)).setText(passed ? R.string.level_completed_title : R.string.level_failed_title);
        ((TextView) findViewById(R.id.match_stars)).setText("★★★☆☆☆".substring(3 - stars, 6 - stars));
        ((TextView) findViewById(R.id.message_text_view)).setText(
                intent.getStringExtra("level_label") + " · " + GameType.getTitle(this, operation));
        ((TextView) findViewById(R.id.match_summary)).setText(getString(R.string.match_result,
                result.getScore(), result.getAccuracy(),
                getString(R.string.game_time_minutes, (int) (seconds / 60), (int) (seconds % 60)),
                result.getRewardCoins()));

        Button retry = findViewById(R.id.retry_button);
        retry.setText(passed ? R.string.retry_level : R.string.try_again);
        retry.setOnClickListener(v -> play(level));
        Button next = findViewById(R.id.next_action);
        next.setText(getString(R.string.next_level, level + 1));
        // Next is enabled only below the last level, LEVELS or 20, and only when the tracker
        // already has the next level unlocked for this operation.
        next.setEnabled(level < MatchExpressionGameSetupActivity.LEVELS
                && new ProgressTracker(this, gameId).isLevelUnlocked(operation, level + 1));
        next.setOnClickListener(v -> play(level + 1));
        Button menu = findViewById(R.id.main_menu_button);
        menu.setText(R.string.return_main_menu);
        // Unlike Retry and Next, Menu writes no progress.
        menu.setOnClickListener(v -> finish());
    }

    private void play(int level) {
        // The game reads its operation and level from GameStore, not from the intent, so they are
        // saved before it starts; only game_id travels in the intent.
        GameProgress progress = new GameProgress();
        progress.setCategory(operation);
        progress.setLevel(level);
        new GameStore(this).saveProgress(gameId, progress);
        startActivity(new Intent().setClassName(this, getIntent().getStringExtra("game"))
                .putExtra("game_id", gameId));
        // Closing this screen leaves the new game directly above the screen that was below this
        // one.
        finish();
    }
}
