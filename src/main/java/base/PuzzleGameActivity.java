/*
 * Runs a timed round over one generated puzzle. onCreate reads "game_id" from the intent and loads
 * that game's stored operation and level, falling back to addition and level 1. It writes them
 * back through applyLevel, and finishSetup then starts the round. startNewGame generates the
 * puzzle and time limit and starts a one-second tick. The round ends either in answered, once
 * every expression is solved, or in tick, once the time is up. end then scores the round, saves it
 * through ProgressTracker under the operation, opens the completion screen and closes this one.
 */
package base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameCompletionActivity;

import a5.ProgressTracker;
import f5.GameStore;
import g5.GameProgress;
import generator.PuzzleGenerator;
import model.GameType;
import puzzle.Puzzle;
import results.GameResult;
import results.PuzzleResult;
import util.ScoreCalculator;

/**
 * A timed round over one generated puzzle at the operation and level stored for the game: right
 * and wrong answers are counted; all answered or the time run out, the result is saved and shown.
 */
public abstract class PuzzleGameActivity extends BaseGameActivity {

    protected String gameId;
    private String operation;
    private int level;
    protected Puzzle puzzle;
    protected int solved;
    private int wrong;
    private PuzzleGenerator generator;
    private long startMillis;
    private long totalMillis;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks always finds the
     * pending tick.
     */
    private final Runnable tick = this::tick;

    /** Shows the new puzzle. */
    protected abstract void showPuzzle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra("game_id");
        // Must run before applyLevel, which uses the store it creates.
        initStores();
        // Reads the stored progress through a GameStore of its own.
        GameProgress progress = new GameStore(this).getGame(gameId);
        // With no stored operation, the round uses addition's key.
        operation = progress.getOperation() != null ? progress.getOperation() : GameType.ADDITION.getKey();
        // A stored level below 1, such as 0, is raised to 1.
        level = Math.max(1, progress.getLevel());
        ((TextView) findViewById(R.id.puzzle_header)).setText(
                getString(R.string.game_level_header, level, GameType.getTitle(this, operation)));
        applyLevel(level);
        finishSetup();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks, so no tick fires after the activity is destroyed.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_puzzle_game;
    }

    @Override
    protected String getGameId() {
        return gameId;
    }

    @Override
    protected String getOperation() {
        return operation;
    }

    @Override
    protected int getLevel() {
        return level;
    }

    @Override
    protected boolean isTimerEnabled() {
        // This class runs its own tick through the handler.
        return false;
    }

    @Override
    protected void startNewGame() {
        generator = new PuzzleGenerator(this, GameType.fromOperation(operation).getMin(), level);
        PuzzleResult round = generator.generate();
        puzzle = round.getPuzzle();
        totalMillis = round.getDurationMillis();
        // Elapsed time is measured with uptimeMillis, which does not jump when the wall clock is
        // changed.
        startMillis = SystemClock.uptimeMillis();
        solved = wrong = 0;
        showPuzzle();
        // Removing first means a restart never leaves two tick loops running.
        handler.removeCallbacks(tick);
        tick();
    }

    @Override
    protected void resetGameState() {
        startNewGame();
    }

    /** Counts the answer; the last right one ends the round. */
    protected void answered(boolean right) {
        if (right) solved++;
        else {
            wrong++;
            Toast.makeText(this, R.string.puzzle_wrong, Toast.LENGTH_SHORT).show();
        }
        // Wrong answers never end the round; only solving every expression does.
        if (solved == puzzle.getExpressions().size()) end(true);
        else showStatus();
    }

    private long elapsed() {
        // Capped at the limit: with totalMillis 60000, an elapsed 61234 reads 60000, which lets
        // tick test for equality.
        return Math.min(SystemClock.uptimeMillis() - startMillis, totalMillis);
    }

    private void showStatus() {
        ((TextView) findViewById(R.id.puzzle_status)).setText(getString(R.string.puzzle_status, solved,
                puzzle.getExpressions().size(), wrong, (int) ((totalMillis - elapsed()) / 1000)));
    }

    private void tick() {
        // The cap in elapsed makes this equality true once time has run out.
        if (elapsed() == totalMillis) {
            end(false);
            return;
        }
        showStatus();
        // Each tick posts the next one a second later, and only while time remains.
        handler.postDelayed(tick, 1000);
    }

    private void end(boolean completed) {
        // Ticking stops before the end step, so a time-out cannot start a second end.
        handler.removeCallbacks(tick);
        runAfterGameEnd(() -> {
            int total = puzzle.getExpressions().size();
            int coins = ScoreCalculator.calculateReward(this, solved, total, elapsed(), operation, level,
                    wrong, 0, 0, true);
            String label = getString(R.string.game_level_label, level);
            GameResult result = new GameResult(level, label, completed,
                    solved * PuzzleGenerator.getPointsPerMatch(operation, level),
                    solved + wrong > 0 ? solved * 100 / (solved + wrong) : 0, elapsed(), solved, total,
                    0, generator.getAccuracyFraction() * 100, System.currentTimeMillis() - elapsed(),
                    false, 1, 0, 0, coins);
            // Only a passed result logs the level as completed.
            if (result.isPassed()) onLevelCompleted(level);
            // The operation is the category key, so stars and best score are kept per operation
            // and level.
            new ProgressTracker(this, gameId).saveResult(result, operation);
            ProgressHub.markLevelPlayed(gameId, level);
            MatchExpressionGameCompletionActivity.start(this, gameId, operation, level, result, label);
            // The round closes once the completion screen has been started.
            finish();
        });
    }
}
