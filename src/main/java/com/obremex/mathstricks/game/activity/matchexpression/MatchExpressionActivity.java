/*
 * Runs a timed matching round: the player taps an expression tile, then a value tile, and the pair
 * counts when the expression's evaluated, formatted result equals the value tile's text. onCreate
 * reads the game and level from GameStore and builds a PuzzleGenerator, and setupRound fills two
 * LinearLayout columns with tiles and starts a CountDownTimer. A correct pair is stored in
 * matches, joined by a ConnectionLineView line and faded out, after which MatchCompletionListener
 * either reopens input or ends the round once every expression is solved. endRound, reached from a
 * full board, checkSolved or the timer running out, leads to showCompletion, which scores, saves
 * progress and opens the completion screen. The roundActive and paused flags gate all tile and
 * hint input.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import base.BaseGameActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.view.ConnectionLineView;

import generator.PuzzleGenerator;
import g5.GameProgress;
import model.GameType;
import parser.ExpressionParser;
import a5.ProgressTracker;
import puzzle.Puzzle;
import results.GameResult;
import results.PuzzleResult;
import f5.GameStore;
import game.GameUtils;
import util.ScoreCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Custom-flow game screen on top of BaseGameActivity; it reports isTimerEnabled as false and
 * drives its own countdown, pause overlay and result hand-off.
 */
public class MatchExpressionActivity extends BaseGameActivity {

    // ==================== GAME STATE ====================
    private int level;
    private String operation;
    private String gameId;
    /**
     * Running score: raised by points per correct match, lowered by 10 per wrong one with a floor
     * of 0, and given a time bonus in showCompletion when the board is completed.
     */
    private int score = 0;
    private int rewardCoins = 0;
    /**
     * Package-private so MatchCompletionListener can compare it with the expression count after
     * each fade.
     */
    int solvedCount = 0;
    /**
     * Counts every checkMatch call, including pairs rejected by its guards; it is the divisor of
     * the integer accuracy percentage.
     */
    private int attemptCount = 0;
    private int correctAttemptCount = 0;
    private int hintCount = 0;
    /**
     * Incremented only when an expression is solved on the first pair tried for it, as tracked by
     * attemptedExpressions.
     */
    private int firstTryCount = 0;
    private int wrongCount = 0;
    /**
     * Expression indexes that have had at least one pairing attempt, right or wrong; used to tell
     * first-try solves apart.
     */
    private Set<Integer> attemptedExpressions = new HashSet<>();
    // ==================== TIMER ====================
    private CountDownTimer countDownTimer;
    /**
     * True only while tiles and hints accept input. checkMatch clears it during a matched pair's
     * animation, and MatchCompletionListener sets it again unless the board is finished.
     */
    boolean roundActive = false;
    /**
     * Initial two-minute value; startNewGame replaces it with the generator's duration before any
     * countdown starts.
     */
    private long totalMillis = 2 * 60 * 1000;
    /**
     * Time left on the countdown, updated on each one-second tick; every new CountDownTimer starts
     * from this value, which is how pause and resume carry the time over.
     */
    private long remainingMillis;
    private long sessionStartMillis;
    /**
     * Sum of all pause durations in milliseconds, added to in resumeGame and cleared on a new game
     * or reset.
     */
    private long pausedMillisTotal = 0;
    /**
     * Set once in onCreate and passed to GameResult; unlike sessionStartMillis it is not reset by
     * resetGameState.
     */
    private long startTimeMillis;
    /**
     * Wall-clock time of the latest pause, read by resumeGame to add that pause's length to
     * pausedMillisTotal.
     */
    private long pauseStartMillis = 0;
    private boolean paused = false;
    private Handler handler;
    private Runnable clockRunnable;
    private Bundle extras;
    private ProgressTracker progressStore;
    private PuzzleGenerator puzzleGenerator;

    // ==================== VIEWS ====================
    private TextView levelText, timerText, correctText, solvedText, accuracyText, attemptsText;
    private ProgressBar progressBar;
    private LinearLayout expressionColumn;
    private LinearLayout valueColumn;
    private ImageButton helpButton;
    private ImageButton hintButton;
    private ImageButton checkButton;
    private ImageButton statsButton;
    private ImageButton pauseButton;
    private ImageButton resetButton;
    private ImageButton finishButton;
    private ImageButton exitButton;

    private ConnectionLineView connectionLine;

    // ==================== GAME DATA ====================
    private GameStore gameRepository;
    private GameProgress gameConfig;
    /**
     * Expression tiles in display order; an item's position is also its index key in matches and
     * attemptedExpressions. Package-private for MatchCompletionListener.
     */
    List<ExpressionItem> expressions;
    private List<ValueItem> values;
    /**
     * Filled with an identity map from each expression index to the same index when a puzzle
     * loads.
     */
    private Map<Integer, Integer> valueIndexMap;
    /**
     * Maps a solved expression index to the value index it was matched with. A key marks the
     * expression as solved, and a value marks the value tile as used, which is checked with
     * containsValue.
     */
    private Map<Integer, Integer> matches;

    // ==================== SELECTION STATE ====================
    private TextView selectedView = null;
    /**
     * Index of the selected expression tile, or -1 when none is selected; kept in step with
     * selectedView by clearSelection and onExpressionSelected.
     */
    private int selectedIndex = -1;

    // ==================== INNER CLASSES ====================
    public static class ExpressionItem {
        /**
         * Expression shown on the tile and later passed to evaluateExpression for checking.
         */
        String text;
        int index;

        public ExpressionItem(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    /**
     * Value tile entry; its text is compared as a string with the formatted result of an
     * expression.
     */
    public static class ValueItem {
        String text;
        int index;

        public ValueItem(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    // ==================== ABSTRACT METHODS ====================
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_match_expression;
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
        return false; // Uses its own CountDownTimer
    }

    // ==================== LIFECYCLE METHODS ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: readIntentArgs sets gameId, operation and level before the generator
        // is built, and bindViews must run before startNewGame, because that fills the columns and
        // writes the level and stats texts through the bound views.
        super.onCreate(savedInstanceState);
        this.customGameFlow = true;
        setFullscreen(true);
        // Initialize values
        startTimeMillis = System.currentTimeMillis();
        sessionStartMillis = System.currentTimeMillis();
        // Read intent extras
        readIntentArgs();
        initStores();
        bindViews();
        startNewGame();
        prepareLayout();
        bindClickListeners();
        applyLevel(level);
        finishSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pauses a running game when the activity leaves the foreground, so the countdown does not
     * keep running and end the round in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops the countdown while the activity is in the background, also during a
        // match's fade, when roundActive is false but the countdown runs. The check avoids
        // togglePause, which would resume a round that is already paused.
        if ((roundActive || countDownTimer != null && !isFinishing()) && !paused) {
            togglePause();
        }
    }

    /**
     * roundActive is cleared and both the clock callback and the countdown are cancelled before
     * the base teardown, so no tick or onFinish, which would call endRound and start the
     * completion screen, fires after destruction.
     */
    @Override
    protected void onDestroy() {
        roundActive = false;
        if (handler != null && clockRunnable != null) {
            handler.removeCallbacks(clockRunnable);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    // ==================== INITIALIZATION METHODS ====================
    private void readIntentArgs() {
        // gameId comes from the "game_id" extra when it is present, otherwise from the default
        // string resource. It must be set before the ProgressTracker and the GameStore lookup
        // below, which both depend on it.
        extras = getIntent().getExtras();
        if (extras != null) {
            gameId = extras.getString("game_id", getString(R.string.game_id_match_expression));
        } else {
            gameId = getString(R.string.game_id_match_expression);
        }

        // Initialize progress stores with gameId
        progressStore = new ProgressTracker(this, gameId);
        gameRepository = new GameStore(this);
        gameConfig = gameRepository.getGame(gameId);

        operation = gameConfig.getOperation();
        level = gameConfig.getLevel();

        // An empty or missing operation falls back to "addition", which also decides the GameType
        // minimum used when the generator is built.
        if (operation == null || operation.isEmpty()) {
            operation = gameConfig.getOperation();
            if (operation == null || operation.isEmpty()) {
                operation = "addition";
            }
        }

        // Fall back to the game config, then to level 1
        if (level <= 0) {
            level = gameConfig.getLevel();
            if (level <= 0) {
                level = 1;
            }
        }
    }

    private void bindViews() {
        levelText = findViewById(R.id.tvLevel);
        timerText = findViewById(R.id.tvTimer);
        correctText = findViewById(R.id.tvCorrect);
        solvedText = findViewById(R.id.tvSolved);
        accuracyText = findViewById(R.id.tvAccuracy);
        attemptsText = findViewById(R.id.tvAttempts);
        progressBar = findViewById(R.id.progressBar);
        expressionColumn = findViewById(R.id.expressions_column);
        valueColumn = findViewById(R.id.values_column);
        helpButton = findViewById(R.id.btnReset);
        hintButton = findViewById(R.id.btnHint);
        statsButton = findViewById(R.id.btnStats);
        connectionLine = findViewById(R.id.connectionLine);
        pauseButton = findViewById(R.id.btnPause);
        resetButton = findViewById(R.id.btnReset);
        finishButton = findViewById(R.id.btnFinish);
        exitButton = findViewById(R.id.btnExit);
    }

    /**
     * A listener is attached only when the matching view was found in the layout, so a layout
     * without one of these buttons does not cause a NullPointerException.
     */
    private void bindClickListeners() {
        // Pause/Resume button
        if (pauseButton != null)
            pauseButton.setOnClickListener(v -> togglePause());

        // Reset button
        if (resetButton != null)
            resetButton.setOnClickListener(v -> showResetDialog());

        // Finish button
        if (finishButton != null)
            finishButton.setOnClickListener(v -> showResultDialog());

        // Exit button
        if (exitButton != null)
            exitButton.setOnClickListener(v -> confirmExit());

        // Hint button
        if (hintButton != null)
            hintButton.setOnClickListener(v -> showHint());

        // Stats button
        if (statsButton != null)
            statsButton.setOnClickListener(v -> showStats());

        // Check button
        if (checkButton != null)
            checkButton.setOnClickListener(v -> checkSolved());
    }

    // ==================== LAYOUT PREPARATION ====================
    private void prepareLayout() {
    }

    // ==================== INITIALIZATION METHODS ====================
    protected void startNewGame() {
        // Every collection and counter is rebuilt here, so a new puzzle never sees matches,
        // attempts or hints from the previous one.
        expressions = new ArrayList<>();
        values = new ArrayList<>();
        valueIndexMap = new HashMap<>();
        matches = new HashMap<>();
        hintCount = 0;
        firstTryCount = 0;
        wrongCount = 0;
        attemptedExpressions = new HashSet<>();
        solvedCount = 0;
        score = 0;
        attemptCount = 0;
        correctAttemptCount = 0;
        paused = false;
        pausedMillisTotal = 0;

        // The generator is rebuilt from the current operation and level before each generate call,
        // so a level set back to 1 by a progress reset takes effect on restart.
        initRepository();
        PuzzleResult gameData = puzzleGenerator.generate();

        // Set duration from generator
        totalMillis = gameData.getDurationMillis();
        remainingMillis = totalMillis;

        // Setup the round with generated data
        setupRound(gameData);

        updateLevelText();
        updateStats();
        applyLevel(level);
    }

    /**
     * Creates the PuzzleGenerator from the GameType minimum for the operation and the current
     * level; startNewGame must call this before generate.
     */
    protected void initRepository() {
        // Get min from the game type
        GameType gameType = GameType.fromOperation(operation);
        int min = gameType.getMin();

        // Create the generator with min and level
        puzzleGenerator = new PuzzleGenerator(this, min, level);
    }

    /**
     * Opens input and starts the countdown from remainingMillis; it is called only by setupRound
     * once the tiles exist.
     */
    protected void startRound() {
        roundActive = true;
        startCountdown();
    }

    /**
     * The countdown is cancelled and nulled first, so the old timer's onFinish cannot end the new
     * game and onPause no longer sees a timer. Counters and selection are then cleared, and
     * startNewGame generates and starts a fresh round.
     */
    @Override
    protected void resetGameState() {
        // Cancel any running timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Clear all data
        matches.clear();
        solvedCount = 0;

        score = 0;
        attemptCount = 0;
        correctAttemptCount = 0;
        hintCount = 0;
        firstTryCount = 0;
        wrongCount = 0;
        attemptedExpressions.clear();
        roundActive = false;
        paused = false;

        // Clear selection
        clearSelection();

        // Reset timing
        sessionStartMillis = System.currentTimeMillis();
        pausedMillisTotal = 0;

        // Clear connection lines
        if (connectionLine != null) {
            connectionLine.clearConnections();
        }

        // Re-enable input
        enableInput();

        // Start a new game
        initStores();
        startNewGame();
        Toast.makeText(this, getString(R.string.match_restarted), Toast.LENGTH_SHORT).show();
    }

    // ==================== SETUP METHODS ====================
    public void setupRound(PuzzleResult gameData) {
        // When the generator returns no puzzle, nothing is shown and no round starts, so
        // roundActive stays false and taps and hints are ignored.
        if (gameData.getPuzzle() != null) {
            loadPuzzle(gameData);
            populateExpressions();
            populateValues();
            startRound();
        }
    }

    /**
     * Builds the expression and value lists from the puzzle. Expressions keep puzzle order and
     * values keep shuffled order, and each item's index is its position in its list.
     */
    private void loadPuzzle(PuzzleResult generatedPuzzle) {
        Puzzle puzzle = generatedPuzzle.getPuzzle();
        if (puzzle != null) {
            expressions.clear();
            values.clear();
            valueIndexMap.clear();

            for (int i = 0; i < puzzle.getExpressions().size(); i++) {
                String exp = puzzle.getExpressions().get(i);
                expressions.add(new ExpressionItem(i, exp));
            }

            // Add values to the display list
            for (int i = 0; i < puzzle.getShuffledValues().size(); i++) {
                // Values are stored as the Number's toString text; a tile counts as correct only
                // when this text equals the string from evaluateExpression.
                String value = puzzle.getShuffledValues().get(i).toString();
                values.add(new ValueItem(i, value));
            }

            // Validate values
            validateValues(puzzle);

            // Create mapping (correct values to expressions)
            for (int i = 0; i < puzzle.getExpressions().size(); i++) {
                // Because of the identity map, entry i points at index i regardless of the
                // shuffled order of the value tiles.
                valueIndexMap.put(i, i); // This maps expression index to value index
            }

            // Debug output
            System.out.println("=== Match Expression Debug Info ===");
            for (int i = 0; i < expressions.size(); i++) {
                String expText = expressions.get(i).text;
                String expectedValue = puzzle.getAnswers().get(i).toString();
                System.out.println("Expression " + i + ": " + expText + " = " + expectedValue);
            }
            System.out.println("Available values: " + puzzle.getShuffledValues());
            System.out.println("===================================");
        }
    }
    /**
     * Shakes horizontally through keyframes in pixels that shrink from 25 to 6 and end at 0, so
     * the tile returns to its place after 500 ms.
     */
    private void shakeView(View view) {
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(500);
        shake.start();
    }

    private String getGameTitle() {
        return GameType.getTitle(this, operation);
    }

    private String getLevelLabel() {
        return getString(R.string.game_level_label, level);
    }


    // ==================== TIMER METHODS ====================
    protected void startCountdown() {
        // Runs from remainingMillis with one-second ticks; when the time is used up, onFinish ends
        // the round as not completed.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick delivered after pausing is ignored, so remainingMillis keeps the value it
                // had when the pause began.
                if (!paused) {
                    remainingMillis = millisUntilFinished;
                    updateTimerText();
                }
            }

            @Override
            public void onFinish() {
                // remainingMillis is forced to exactly 0 because the last tick may have left up to
                // a second on it; showCompletion then counts the full duration as spent.
                remainingMillis = 0;
                updateTimerText();
                endRound(false);
            }
        }.start();
    }


    /**
     * Shows a summary without ending the round. The spent time is totalMillis minus
     * remainingMillis, and accuracy is integer percent, for example 3 correct out of 4 attempts
     * gives 75, and no attempts gives 100. Nothing here cancels the countdown, so it keeps running
     * while the dialog is open.
     */
    private void showResultDialog() {
        long timeSpentMillis = totalMillis - remainingMillis;

        // Calculate accuracy
        int accuracy = attemptCount > 0 ? (correctAttemptCount * 100) / attemptCount : 100;

        // Create result message
        String resultMessage = getString(R.string.match_summary,
                level,
                getGameTitle(),
                solvedCount,
                expressions.size(),
                score,
                accuracy,
                formatTime(timeSpentMillis),
                formatTime(remainingMillis),
                attemptCount);

        new AlertDialog.Builder(this, R.style.GameDialogTheme)
                .setTitle(getString(R.string.match_summary_title))
                .setMessage(resultMessage).setPositiveButton(getString(R.string.match_close), (dialog, which) -> {
                    dialog.dismiss();
                }).setNeutralButton(getString(R.string.match_play_again), (dialog, which) -> {
                    dialog.dismiss();
                    showResetDialog();
                }).show();
    }

    /**
     * Converts the generator's accuracy fraction to a percentage, for example 0.75 gives 75.0. It
     * is passed to GameResult alongside the attempt-based integer accuracy.
     */
    private double getAccuracy() {
        return puzzleGenerator.getAccuracyFraction() * 100;
    }
    private String formatResult(double value) {
        // Whole results print without a decimal part, so 12.0 gives "12" and can equal a value's
        // text. Other results print as the number's own text, so 2.5 gives "2.5" like its tile.
        if (value == (int) value) {
            return String.valueOf((int) value);
        } else {
            return String.valueOf(value);
        }
    }
    /**
     * Splits the duration into whole seconds; minutes wrap at 60, so longer times use the hours
     * format, for example 3,725,000 ms gives 1 h 2 min 5 s.
     */
    private String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);

        if (hours > 0) {
            return getString(R.string.game_time_hours, hours, minutes, seconds);
        } else {
            return getString(R.string.game_time_minutes, minutes, seconds);
        }
    }

    /**
     * Pausing records the start time, cancels the countdown and disables the tiles and buttons
     * before the base overlay is shown; the overlay's resume action calls resumeGame. Calling this
     * while already paused resumes directly.
     */
    private void togglePause() {
        if (!paused) {
            paused = true;
            pauseStartMillis = System.currentTimeMillis();

            onGamePaused();

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // Disable all interactive elements
            disableInput();

            // The overlay is shown through runWhenPaused from the base class, and the resume
            // callback handed to it is the only path from the overlay back into this screen.
            runWhenPaused(() -> {
                showPauseOverlay(() -> {
                    // When resume is clicked, call resumeGame()
                    resumeGame();
                });
            });
        } else {
            resumeGame();
        }
    }

    /**
     * Does nothing unless paused, so a second resume from the overlay and the exit dialog together
     * cannot add the same pause twice.
     */
    private void resumeGame() {
        if (paused) {
            paused = false;
            // Example: paused at 10,000 ms and resumed at 13,500 ms adds 3,500 ms to
            // pausedMillisTotal.
            pausedMillisTotal += System.currentTimeMillis() - pauseStartMillis;

            onGameResumed();

            // Re-enable all interactive elements
            enableInput();

            // A new timer starts from the value of the last tick, so the part of a second that had
            // passed since that tick is counted again; with no time left, no timer is started.
            if (remainingMillis > 0) {
                startTimer();
            }

            Toast.makeText(this, getString(R.string.match_resumed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same countdown as startCountdown, but it cancels any existing timer first, so resuming never
     * leaves two timers ticking.
     */
    private void startTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!paused) {
                    remainingMillis = millisUntilFinished;
                    updateTimerText();
                }
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                updateTimerText();
                endRound(false);
            }
        }.start();
    }


    /**
     * Final step of a round: it scores, builds the GameResult, saves it and finishes this
     * activity. It runs only after endRound's runAfterGameEnd callback.
     */
    protected void showCompletion(boolean completed) {

        if (countDownTimer != null)
            countDownTimer.cancel();
        if (completed) {
            // Completion bonus is 100 plus 2 per whole second left; for example, 45,500 ms left
            // gives 45 s and adds 190.
            score += 100 + (int)(remainingMillis / 1000) * 2; // Time bonus
        }
        // With the time run out, remainingMillis is 0 and the spent time equals the full round
        // length.
        long timeSpentMillis = totalMillis - remainingMillis;
        boolean noHints = hintCount == 0;
        // The reward uses correct matches against the expression count, the time spent, mistakes,
        // first-try solves and hints; noHints is true only when no hint was used.
        rewardCoins = ScoreCalculator.calculateReward(
                this,
                correctAttemptCount,
                expressions.size(),
                timeSpentMillis,
                operation,
                level,
                wrongCount,
                firstTryCount,
                hintCount,
                noHints
        );

        // Accuracy is computed the same way as in updateStats, in integer percent with 100 when
        // there were no attempts.
        int accuracy = attemptCount > 0 ? (correctAttemptCount * 100) / attemptCount : 100;
        GameResult result = new GameResult(
                level,
                getLevelLabel(),
                completed,
                score,
                accuracy,
                timeSpentMillis,
                correctAttemptCount,
                expressions.size(),
                firstTryCount,
                getAccuracy(),
                startTimeMillis,
                false,
                1,
                hintCount,
                0,
                rewardCoins
        );

        // Only a result that counts as passed unlocks progress through onLevelCompleted; the
        // result is saved either way below.
        if (result.isPassed()) {
            onLevelCompleted(level);
        }

        // The result is saved and the level marked as played before the completion screen opens;
        // finish then removes this screen, so going back does not return to the finished round.
        progressStore.saveResult(result, operation);
        ProgressHub.markLevelPlayed(getGameId(), level);
        MatchExpressionGameCompletionActivity.start(this, gameId, operation, level, result, getLevelLabel());
        finish();

    }


    // ==================== UI HELPER METHODS ====================
    final void updateStats() {

        // The early return avoids dividing by zero in the progress calculation and writing stats
        // before any puzzle is loaded.
        if (expressions == null || expressions.isEmpty()) return;
        solvedText.setText(getString(R.string.match_solved, solvedCount, expressions.size()));
        correctText.setText(getString(R.string.match_score, score));
        int accuracy = attemptCount > 0 ? (correctAttemptCount * 100) / attemptCount : 100;
        accuracyText.setText(getString(R.string.match_accuracy,  accuracy));
        attemptsText.setText(getString(R.string.match_attempts, attemptCount));
        // Integer percent of solved expressions, for example 2 of 6 solved gives 33.
        int progress = (solvedCount * 100) / expressions.size();
        progressBar.setProgress(progress);
    }
    /**
     * Disable all input elements during pause
     */
    private void disableInput() {
        // Fade out and disable
        expressionColumn.setAlpha(0.3f);
        valueColumn.setAlpha(0.3f);
        connectionLine.setAlpha(0.3f);

        // Disable all child views
        for (int i = 0; i < expressionColumn.getChildCount(); i++) {
            View child = expressionColumn.getChildAt(i);
            child.setEnabled(false);
        }

        for (int i = 0; i < valueColumn.getChildCount(); i++) {
            View child = valueColumn.getChildAt(i);
            child.setEnabled(false);
        }

        // Disable all buttons
        if (hintButton != null) hintButton.setEnabled(false);
        if (statsButton != null) statsButton.setEnabled(false);
    }

    /**
     * Undoes disableInput, but a child that is not VISIBLE, such as a faded-out matched tile,
     * stays disabled.
     */
    private void enableInput() {
        // Fade in and enable
        expressionColumn.setAlpha(1.0f);
        valueColumn.setAlpha(1.0f);
        connectionLine.setAlpha(1.0f);

        // Enable all child views (but skip hidden views)
        for (int i = 0; i < expressionColumn.getChildCount(); i++) {
            View child = expressionColumn.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setEnabled(true);
            }
        }

        for (int i = 0; i < valueColumn.getChildCount(); i++) {
            View child = valueColumn.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setEnabled(true);
            }
        }

        // Enable all buttons
        if (hintButton != null) hintButton.setEnabled(true);
        if (statsButton != null) statsButton.setEnabled(true);
    }
    /**
     * Three states: a matched tile gets only a 4-pixel green border and no fill, a selected tile
     * gets a highlight border, and any other tile gets a transparent 2-pixel border on the tile
     * colour.
     */
    private void styleExpressionView(TextView view, boolean selected, boolean matched) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12f);

        if (matched) {
            drawable.setStroke(4, getResources().getColor(R.color.success));
        } else if (selected) {
            drawable.setColor(getResources().getColor(R.color.tile_surface));
            drawable.setStroke(4, getResources().getColor(R.color.match_selected));
        } else {
            drawable.setColor(getResources().getColor(R.color.tile_surface));
            drawable.setStroke(2, Color.TRANSPARENT);
        }

        view.setBackground(drawable);
    }

    /**
     * Same three states as styleExpressionView, applied to value tiles.
     */
    private void styleValueView(TextView view, boolean selected, boolean matched) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12f);

        if (matched) {
            drawable.setStroke(4, getResources().getColor(R.color.success));
        } else if (selected) {
            drawable.setColor(getResources().getColor(R.color.tile_surface));
            drawable.setStroke(4, getResources().getColor(R.color.match_selected));
        } else {
            drawable.setColor(getResources().getColor(R.color.tile_surface));
            drawable.setStroke(2, Color.TRANSPARENT);
        }

        view.setBackground(drawable);
    }
    /**
     * Draws a tile with a 4-pixel border in the given colour; checkMatch uses it for the red flash
     * on a wrong value.
     */
    private void styleSelectedView(TextView view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.tile_surface));
        drawable.setCornerRadius(12f);
        drawable.setStroke(4, color);
        view.setBackground(drawable);
    }
    /**
     * selectedView is always an expression tile, and its tag is the Integer index set in
     * createExpressionView, so it is redrawn as matched or plain according to matches.
     */
    private void clearSelection() {
        if (selectedView != null) {
            int selectedViewIndex = (int) selectedView.getTag();
            boolean isMatched = matches.containsKey(selectedViewIndex);
            styleExpressionView(selectedView, false, isMatched);
        }
        selectedView = null;
        selectedIndex = -1;
    }

    // ==================== INPUT HANDLING ====================
    private void onExpressionSelected(TextView exprView, int index) {
        // Ignored while paused or while a matched pair is animating, when roundActive is false.
        if (!roundActive || paused) return;

        if (matches.containsKey(index)) {
            // Already matched
            Toast.makeText(this, getString(R.string.match_already_matched), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any previous selection is redrawn first, so only one expression is highlighted at a
        // time.
        clearSelection();
        selectedView = exprView;
        selectedIndex = index;
        styleExpressionView(exprView, true, false);
        Toast.makeText(this, getString(R.string.match_pick_value), Toast.LENGTH_SHORT).show();
    }

    /**
     * A value tap only counts after an expression has been picked; the selection is cleared after
     * checking, whether the pair was right or wrong.
     */
    private void onValueSelected(TextView valueView, int valueIndex) {
        if (!roundActive || paused) return;

        if (selectedView == null) {
            Toast.makeText(this, getString(R.string.match_pick_expression), Toast.LENGTH_SHORT).show();
            return;
        }

        // matches holds value indexes as its values, and a tile's index equals its position in
        // valueColumn, so this finds a tile that is already used.
        if (matches.containsValue(valueIndex)) {
            // Value already used
            Toast.makeText(this, getString(R.string.match_value_used), Toast.LENGTH_SHORT).show();
            return;
        }

        checkMatch(selectedIndex, valueIndex, selectedView, valueView);
        clearSelection();
    }

    /**
     * Compares the value tile's text with the expression's result as strings. On a match it
     * records the pair, scores and starts the exit animation; otherwise it penalises the attempt
     * and flashes the tile. The stats are refreshed in both cases.
     */
    private void checkMatch(int expressionIndex, int valueIndex, TextView exprView, TextView valueView) {

        // The attempt is counted before the guards below, so a pair rejected by them still lowers
        // accuracy.
        attemptCount++;

        String selectedValue = values.get(valueIndex).text;
        String expressionText = expressions.get(expressionIndex).text;
        // If evaluation fails, correctValue is "0", so that expression can match only a tile whose
        // text is exactly 0.
        String correctValue = evaluateExpression(expressionText);

        // debugging
        System.out.println("=== Match Attempt Debug ===");
        System.out.println("Expression " + expressionIndex + ": " + expressionText);
        System.out.println("Expected result: " + correctValue);
        System.out.println("Dropped value: " + selectedValue);
        System.out.println("Match result: " + selectedValue.equals(correctValue));
        System.out.println("===========================");

        if (matches.containsKey(expressionIndex)) {
            // Already matched
            Toast.makeText(this, getString(R.string.match_already_matched), Toast.LENGTH_SHORT).show();
            return;
        }

        if (matches.containsValue(valueIndex)) {
            // Value already used
            Toast.makeText(this, getString(R.string.match_value_taken), Toast.LENGTH_SHORT).show();
            return;
        }

        // Track if this is first attempt at this expression
        boolean isFirstAttemptAtThisExpression = !attemptedExpressions.contains(expressionIndex);
        // The expression is marked as attempted before the correctness check. For example, a wrong
        // pair followed by a right one for the same expression does not count as a first-try
        // solve.
        attemptedExpressions.add(expressionIndex);

        boolean isCorrect = selectedValue.equals(correctValue);
        // Points per match come from the generator and depend on the operation and level.
        int points = PuzzleGenerator.getPointsPerMatch(operation, level);

        if (isCorrect) {
            // ✅ CORRECT MATCH
            correctAttemptCount++;
            matches.put(expressionIndex, valueIndex);
            solvedCount++;
            score += points;

            if (isFirstAttemptAtThisExpression) {
                firstTryCount++;
                System.out.println("Perfect match! Expression " + expressionIndex + " solved on first try");
            }

            // Input stays closed until MatchCompletionListener has run, about 800 ms of delay plus
            // a 600 ms fade, so no other pair can be formed during the animation.
            roundActive = false;

            // Mark as matched (green)
            styleExpressionView(exprView, false, true);
            styleValueView(valueView, false, true);

            connectionLine.addConnection(exprView, valueView);

            // The 800 ms delay keeps the green tiles and the connecting line visible before the
            // fade begins.
            new Handler().postDelayed(() -> animateMatchedPair(exprView, valueView, expressionIndex, valueIndex), 800);
        } else {
            // ❌ WRONG MATCH
            wrongCount++;

            // Deduct points for wrong attempt
            int pointsDeducted = 10;
            // Example: a score of 5 drops to 0, not to -5.
            score = Math.max(0, score - pointsDeducted);

            // Show error and shake
            styleSelectedView(valueView, getResources().getColor(R.color.error));
            shakeView(valueView);

            // Reset selected value view after delay
            new Handler().postDelayed(() ->
                            styleValueView(valueView, false, false),
                    1000);

            Toast.makeText(this, getString(R.string.match_wrong, expressionText, correctValue, selectedValue),
                    Toast.LENGTH_LONG).show();

        }

        updateStats();
    }

    /**
     * The line is removed before the fade, and both tiles then shrink, rotate and fade together;
     * the listener decides what happens after the animation ends.
     */
    private void animateMatchedPair(TextView expr, TextView value, int exprIndex, int valueIndex) {
        AnimatorSet exprAnim = createFadeAnimator(expr);
        AnimatorSet valueAnim = createFadeAnimator(value);

        connectionLine.removeConnection(expr, value);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(exprAnim, valueAnim);
        animatorSet.addListener(new MatchCompletionListener(this, expr, value));
        animatorSet.start();
    }

    /**
     * A static nested class that holds the activity explicitly; it reads and sets the activity's
     * package-private solvedCount, expressions and roundActive.
     */
    private static class MatchCompletionListener extends AnimatorListenerAdapter {
        private final MatchExpressionActivity activity;
        private final TextView expr;
        private final TextView value;

        MatchCompletionListener(MatchExpressionActivity activity, TextView expr, TextView value) {
            this.activity = activity;
            this.expr = expr;
            this.value = value;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // INVISIBLE keeps the tiles' space in the columns, so the other tiles do not shift and
            // their positions still equal their indexes.
            expr.setVisibility(View.INVISIBLE);
            value.setVisibility(View.INVISIBLE);

            activity.updateStats();

            // When every expression is solved, the round ends as completed after a further 500 ms;
            // otherwise input opens again.
            if (activity.solvedCount >= activity.expressions.size()) {
                new Handler().postDelayed(() -> activity.endRound(true), 500);
            } else {
                activity.roundActive = true;
            }
        }
    }

    /**
     * Fades to alpha 0, scales to 30 percent and rotates 15 degrees, all over 600 ms together.
     */
    private AnimatorSet createFadeAnimator(View view) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(600);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f);
        scaleX.setDuration(600);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.3f);
        scaleY.setDuration(600);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0, 15);
        rotate.setDuration(600);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeOut, scaleX, scaleY, rotate);
        return set;
    }

    /**
     * Closes input, then defers showCompletion through the base class's end-of-game handling; it
     * is reached both from a full board (true) and from the timer running out (false).
     */
    final void endRound(boolean completed) {
        roundActive = false;
        onGameEnded();
        runAfterGameEnd(() -> showCompletion(completed));
    }

    /**
     * Ends the round as completed only when every expression is matched; otherwise it only shows a
     * message.
     */
    private void checkSolved() {
        if (solvedCount == expressions.size()) {
            endRound(true);
        } else {
            Toast.makeText(this, getString(R.string.match_all_first), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateLevelText() {
        String name = getGameTitle();
        String text = getString(R.string.game_level_header, level, name);
        levelText.setText(text);
    }

    /**
     * Example: 95,400 ms left shows 1 minute and 35 seconds, with the partial second dropped.
     */
    private void updateTimerText() {
        int minutes = (int) (remainingMillis / 60000);
        int seconds = (int) ((remainingMillis % 60000) / 1000);
        timerText.setText(getString(R.string.match_timer, minutes, seconds));
    }

    // ==================== HELP/DIALOG METHODS ====================
    private void showResetDialog() {
        // Confirming calls restartGame from the base class; cancelling only closes the dialog, and
        // the timer is not paused meanwhile.
        new AlertDialog.Builder(this, R.style.GameDialogTheme)
                .setTitle(getString(R.string.match_restart_title))
                .setMessage(getString(R.string.match_restart_message))
                .setPositiveButton(getString(R.string.match_restart), (dialog, which) -> {
                    dialog.dismiss();
                    restartGame();
                })
                .setNegativeButton(getString(R.string.match_cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create().show();
    }

    /**
     * Resets stored progress for every level from 1 to the setup screen's LEVELS for this
     * operation, then sets the level to 1 before restarting, so the generator is rebuilt for level
     * 1.
     */
    private void showRestartDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.match_reset_title))
                .setMessage(getString(R.string.match_reset_message, getGameTitle()))
                .setPositiveButton(getString(R.string.match_reset), (dialog, which) -> {
                    // Reset all progress levels for this operation
                    for (int i = 1; i <= MatchExpressionGameSetupActivity.LEVELS; i++) {
                        progressStore.resetLevelProgress(operation, i);
                    }
                    Toast.makeText(this, getString(R.string.match_progress_reset), Toast.LENGTH_SHORT).show();
                    level = 1;
                    restartGame();
                })
                .setNegativeButton(getString(R.string.match_cancel), null)
                .show();
    }

    /**
     * Stats are read for the operation key from GameUtils, and overall score comes from the
     * tracker's total; the negative button leads to the progress-reset dialog.
     */
    private void showStats() {
        String operationKey = GameUtils.getOperationKey(operation);
        ProgressTracker.ProgressStats stats = progressStore.getStats(operationKey);
        int overallScore = progressStore.getTotalScore();

        String statsMessage = getString(R.string.match_stats,
                getGameTitle(),
                overallScore,
                level,
                stats.levelsCompleted,
                stats.bestScore);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.match_stats_title))
                .setMessage(statsMessage)
                .setPositiveButton(getString(R.string.match_ok), null)
                .setNegativeButton(getString(R.string.match_reset_progress), (dialog, which) -> showRestartDialog())
                .show();
    }


    /**
     * Leaving from here finishes the activity without calling showCompletion, so no result is
     * saved for the round.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this, R.style.GameDialogTheme)
                .setTitle(getString(R.string.match_exit_title))
                .setMessage(getString(R.string.match_exit_message))
                .setPositiveButton(getString(R.string.match_exit), (dialog, which) -> {
                    finish();
                })
                .setNegativeButton(getString(R.string.match_stay), (dialog, which) -> {
                    // Choosing to stay resumes a game that was paused, so a paused game does not
                    // stay frozen after the dialog closes.
                    if (paused) {
                        resumeGame();
                    }
                })

                .show();
    }

    /**
     * The hint counter rises only when the hint is shown during an active round, and it lowers the
     * reward in showCompletion.
     */
    private void showHint() {
        if (!roundActive || paused) return;

        hintCount++;

        // Find first unmatched expression and show its correct value's location
        for (int i = 0; i < expressions.size(); i++) {
            // The hint always goes to the first unmatched expression in display order, so repeated
            // hints keep pointing to the same expression until it is solved.
            if (!matches.containsKey(i)) {
                String expr = expressions.get(i).text;
                String correctValue = evaluateExpression(expr);

                // Highlight the correct value in the display area
                highlightMatches(correctValue);

                Toast.makeText(this,
                        getString(R.string.match_hint, expr, correctValue),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Every unused value tile whose text equals the target pulses, so when several tiles share
     * that text, all of them pulse.
     */
    private void highlightMatches(String correctValue) {
        for (int i = 0; i < valueColumn.getChildCount(); i++) {
            // Each child of valueColumn is a TextView created by populateValues, and its position
            // is its value index, which is the key checked in matches.
            TextView valueView = (TextView) valueColumn.getChildAt(i);
            boolean isMatched = matches.containsValue(i);

            if (!isMatched && valueView.getText().toString().equals(correctValue)) {

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(valueView, "scaleX", 1f, 1.3f, 1f);
                scaleX.setDuration(800);
                // A repeat count of 2 gives three pulses, each growing to 130 percent and back
                // over 800 ms, about 2,400 ms in total.
                scaleX.setRepeatCount(2);
                scaleX.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(valueView, "scaleY", 1f, 1.3f, 1f);
                scaleY.setDuration(800);
                scaleY.setRepeatCount(2);
                scaleY.start();
            }
        }
    }
    // ==================== UTILITY METHODS ====================

    private void validateValues(Puzzle puzzle) {
        // Checks that each answer's text appears among the shuffled values. loadPuzzle calls this
        // after filling values, so an appended item's index, values.size(), equals its position
        // and later its tile index.
        List<String> correctValues = new ArrayList<>();
        for (Number num : puzzle.getAnswers()) {
            correctValues.add(num.toString());
        }

        List<String> shuffledValues = new ArrayList<>();
        for (Number num : puzzle.getShuffledValues()) {
            shuffledValues.add(num.toString());
        }

        System.out.println("=== Validation Check ===");
        System.out.println("Correct values needed: " + correctValues);
        System.out.println("Shuffled values available: " + shuffledValues);

        for (int i = 0; i < correctValues.size(); i++) {
            String needed = correctValues.get(i);
            // The check compares text, so an answer is found only when its toString output equals
            // a shuffled value's output.
            if (!shuffledValues.contains(needed)) {
                System.err.println("CRITICAL ERROR: Expression " + i + " (" + puzzle.getExpressions().get(i) +
                        " = " + needed + ") has NO matching value in shuffled list!");
                // Emergency fix - add the missing value
                puzzle.getShuffledValues().add(Double.parseDouble(needed));
                // The appended tile shows the answer's own text, so it matches the expression's
                // text exactly.
                values.add(new ValueItem(values.size(), needed));
                System.out.println("Emergency fix: Added missing value " + needed);
            } else {
                System.out.println("✓ Expression " + i + " value " + needed + " found");
            }
        }
        System.out.println("========================");
    }

    /**
     * Replaces the display symbols ×, ÷, ² and √ with the parser's operators before evaluating,
     * then formats the result with formatResult.
     */
    private String evaluateExpression(String expression) {
        String cleanExpr = expression;
        try {
            cleanExpr = expression.trim()
                    .replace("×", "*")
                    .replace("÷", "/")
                    .replace("²", "^2")
                    .replace("√", "sqrt");

            ExpressionParser parser = new ExpressionParser(cleanExpr);
            double value = parser.parse().evaluate();
            return formatResult(value);

        } catch (Exception e) {
            System.err.println("Error calculating expression: " + cleanExpr + " - " + e.getMessage());
            // Any exception from cleaning, parsing or evaluating gives "0" instead of stopping the
            // game.
            return "0";
        }
    }

    /**
     * Rebuilds the column from scratch, so each tile's position and tag equal its index in
     * expressions.
     */
    private void populateExpressions() {
        expressionColumn.removeAllViews();
        for (int i = 0; i < expressions.size(); i++) {
            ExpressionItem item = expressions.get(i);
            TextView textView = createExpressionView(item, i);
            expressionColumn.addView(textView);
        }
    }

    /**
     * Rebuilds the value column in the order of values, so child position, tag and value index all
     * match.
     */
    private void populateValues() {
        valueColumn.removeAllViews();
        for (int i = 0; i < values.size(); i++) {
            ValueItem item = values.get(i);
            TextView textView = createValueView(item, i);
            valueColumn.addView(textView);
        }
    }

    /**
     * Margins and padding are in pixels and the text size of 16 is in sp; the tap handler captures
     * the index so the tile reports its own position.
     */
    private TextView createExpressionView(ExpressionItem item, int index) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 8, 0, 8);
        textView.setLayoutParams(params);
        textView.setText(item.text);
        textView.setTextColor(getResources().getColor(R.color.tile_text));
        textView.setTextSize(16);
        textView.setPadding(24, 24, 24, 24);
        textView.setGravity(Gravity.CENTER);

        styleExpressionView(textView, false, false);

        textView.setOnClickListener(v -> onExpressionSelected(textView, index));
        // The tag holds the index that clearSelection reads back with an int cast, so it must stay
        // an Integer.
        textView.setTag(index);
        return textView;
    }

    /**
     * Mirrors createExpressionView for value tiles, sending taps to onValueSelected with the
     * tile's index.
     */
    private TextView createValueView(ValueItem item, int index) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 8, 0, 8);
        textView.setLayoutParams(params);
        textView.setText(item.text);
        textView.setTextColor(getResources().getColor(R.color.tile_text));
        textView.setTextSize(16);
        textView.setPadding(24, 24, 24, 24);
        textView.setGravity(Gravity.CENTER);

        styleValueView(textView, false, false);

        textView.setOnClickListener(v -> onValueSelected(textView, index));
        textView.setTag(index);
        return textView;
    }
}
