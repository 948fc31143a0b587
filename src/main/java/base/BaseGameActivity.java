/*
 * Sets the layout in onCreate; a subclass must then call initStores before applyLevel, and
 * finishSetup last. finishSetup starts the game unless customGameFlow is set. Pause state is a
 * flag plus a dialog that onGameResumed dismisses. The end step runs through runAfterGameEnd,
 * which lets only one end through until restartGame opens it again.
 */
package base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;

import java.util.HashMap;
import java.util.Map;

import common.AppUtils;
import f5.GameStore;
import g5.GameProgress;

/**
 * A number game's screen: sets the layout, stores the game's operation and level, and gives the
 * pause dialog and the end step. A subclass that sets customGameFlow starts its game itself;
 * otherwise finishSetup starts it.
 */
public abstract class BaseGameActivity extends BaseAdActivity {

    /** Levels played, by game id, since the app started. */
    public static class ProgressHub {
        /**
         * Static, so entries outlive the activity for as long as the process lives; each game
         * keeps only its latest level.
         */
        static final Map<String, Integer> lastPlayed = new HashMap<>();

        public static void markLevelPlayed(String gameId, int level) {
            lastPlayed.put(gameId, level);
        }
    }

    /**
     * Must be set before finishSetup runs, or the game starts on its own anyway.
     */
    protected boolean customGameFlow;
    /**
     * Null until initStores, so applyLevel before that fails.
     */
    private GameStore store;
    private boolean gamePaused;
    /**
     * Set by the first end step and cleared only by restartGame.
     */
    private boolean endRun;
    private AlertDialog pauseDialog;

    protected abstract int getLayoutResId();

    protected abstract String getGameId();

    protected abstract String getOperation();

    protected abstract int getLevel();

    /** False when the subclass runs its own timer. */
    protected abstract boolean isTimerEnabled();

    protected abstract void startNewGame();

    /** Brings the game back to a fresh start; see restartGame. */
    protected abstract void resetGameState();

    /** The level and operation getters are read only after onCreate. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout here lets a subclass find its views right after calling super.
        setContentView(getLayoutResId());
    }

    protected void setFullscreen(boolean fullscreen) {
        if (getSupportActionBar() != null) {
            if (fullscreen) getSupportActionBar().hide();
            else getSupportActionBar().show();
        }
        // FLAG_FULLSCREEN as the mask means only that bit changes; passing 0 clears it.
        getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void initStores() {
        store = new GameStore(this);
    }

    /** Stores the level and operation as the game's current ones. */
    protected void applyLevel(int level) {
        // Loads the stored progress, overwrites category and level, and saves it back under the
        // same id.
        GameProgress progress = store.getGame(getGameId());
        progress.setCategory(getOperation());
        progress.setLevel(level);
        store.saveProgress(getGameId(), progress);
    }

    protected void finishSetup() {
        if (!customGameFlow) startNewGame();
    }

    protected void onGamePaused() {
        gamePaused = true;
    }

    protected void onGameResumed() {
        gamePaused = false;
        // Resuming by other means closes a pause dialog that is still open.
        if (pauseDialog != null) pauseDialog.dismiss();
    }

    protected void onGameEnded() {
        // Ending clears the pause, so runWhenPaused actions stop running once the game is over.
        gamePaused = false;
    }

    /** Runs the action if the game is paused. */
    protected void runWhenPaused(Runnable action) {
        if (gamePaused) action.run();
    }

    /** A dialog until the player resumes; its button runs onResume. */
    protected void showPauseOverlay(Runnable onResume) {
        // The dialog cannot be cancelled, so its button is the only way out; it is kept so that
        // onGameResumed can dismiss it.
        pauseDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.game_paused)
                .setCancelable(false)
                .setPositiveButton(R.string.game_resume, (dialog, which) -> onResume.run())
                .show();
    }

    /** Runs the end step once a game: a second end (a time-out racing the last match) is dropped. */
    protected void runAfterGameEnd(Runnable action) {
        // A second end, such as a time-out firing just after the last match, returns here.
        if (endRun) return;
        endRun = true;
        // Runs at once on the UI thread, or is posted to it from any other thread.
        runOnUiThread(action);
    }

    protected void onLevelCompleted(int level) {
        AppUtils.logEvent(this, "level_completed", getGameId(), getOperation(), String.valueOf(level));
    }

    protected void restartGame() {
        // The latch is cleared before the reset, so the new game's end is not dropped.
        endRun = false;
        resetGameState();
    }
}
