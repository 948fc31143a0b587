/*
 * Shows the result of one Arrange level. The game screen calls start, which packs the result,
 * level and move counts into an Intent, and onCreate reads them back, then fills the emoji, stars,
 * stats and buttons, and after 500 ms plays confetti matched to the star count. Views must be
 * bound and the extras read before any update method runs, because every update reads the fields
 * those steps fill. Next is enabled only when the level is solved, below maxLevel and unlocked in
 * ProgressTracker; pressing it saves the next level to GameStore before relaunching
 * ArrangeGameActivity. Infinite star pulses are kept in a list so onDestroy can cancel them.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import a5.ProgressTracker;

import results.GameResult;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;

import f5.GameStore;

import g5.GameProgress;

import model.GameType;

import util.EfficiencyCalculator;

import util.LevelInfo;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

// Completion screen for the Arrange game

public class ArrangeGameCompletionActivity extends BaseAdActivity {

    /**
     * Key handed to ProgressTracker and GameStore and forwarded on retry and next, so progress
     * stays tied to the same game.
     */
    private String gameId;

    private ProgressTracker progressTracker;
    private int level;
    private GameResult gameResult;
    private String levelName;
    private boolean solved;
    private int totalMoves;
    private int optimalMoves;
    private double efficiency;
    /**
     * Highest level: at or past it the Next button shows all_levels_done disabled, and
     * playNextLevel does nothing.
     */
    private int maxLevel = 35;

    // UI Components
    private LinearLayout resultContainer;
    private TextView starOne, starTwo, starThree;

    private TextView scoreValue, efficiencyValue, categoryValue;
    private TextView statusLabel, emojiView, solvedMark;
    private TextView messageView, totalMovesValue, optimalMovesValue;
    private Button retryButton, nextButton, menuButton;
    private LinearLayout adContainer;
    private FrameLayout confettiContainer;
    /**
     * Collects every pulse started by animateStars so onDestroy can cancel the infinite repeats.
     */
    private final List<ObjectAnimator> starAnimators = new ArrayList<>();


    /**
     * Unified static method to start ArrangeGameCompletionActivity
     */
    public static void start(Context context,
                             String gameId,
                             String category,
                             int level,
                             GameResult gameResult,
                             String levelName,
                             int totalMoves,
                             int optimalMoves) {

        // The extra keys here must match those read back in extractIntentData; the category extra
        // is not read by this activity.
        Intent intent = new Intent(context, ArrangeGameCompletionActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("category", category);
        intent.putExtra("level", level);
        intent.putExtra("GAME_RESULT", gameResult);
        intent.putExtra("level_name", levelName);
        intent.putExtra("total_moves", totalMoves);
        intent.putExtra("optimal_moves", optimalMoves);
        context.startActivity(intent);
    }

    /**
     * Replaces any ad already shown with the given view and reveals the container; a null view or
     * missing container leaves both unchanged.
     */
    public void addAdView(View adView) {
        if (adContainer != null && adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // Make the ad container visible when ad is added
            setAdVisible(true);
        }
    }

    public void setAdVisible(boolean visible) {
        if (adContainer != null) {
            adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must run before initializeUI and setupClickListeners, since those dereference these fields
     * without null checks.
     */
    private void initializeViews() {
        // LinearLayouts
        resultContainer = findViewById(R.id.main_result_container);

        // Emoji and star TextViews
        emojiView = findViewById(R.id.emoji_view);
        starOne = findViewById(R.id.star_one);
        starTwo = findViewById(R.id.star_two);
        starThree = findViewById(R.id.star_three);

        // Main UI TextViews
        statusLabel = findViewById(R.id.status_label);
        messageView = findViewById(R.id.message_text_view);
        scoreValue = findViewById(R.id.total_score);
        solvedMark = findViewById(R.id.solve_marker);
        efficiencyValue = findViewById(R.id.efficiency_value);
        categoryValue = findViewById(R.id.categories);
        totalMovesValue = findViewById(R.id.total_moves_value);
        optimalMovesValue = findViewById(R.id.optimal_moves_value);

        // Container layouts
        confettiContainer  = findViewById(R.id.confetti);
        adContainer = findViewById(R.id.ad_container);

        // Buttons
        retryButton = findViewById(R.id.retry_button);
        nextButton = findViewById(R.id.next_action);
        menuButton = findViewById(R.id.main_menu_button);
    }
    /**
     * Defaults when an extra is absent: level 1, total moves 0, optimal moves 1. A null result
     * finishes the activity, and onCreate then stops.
     */
    private void extractIntentData() {
        Intent intent = getIntent();
        level = intent.getIntExtra("level", 1);
        gameResult = (GameResult) intent.getSerializableExtra("GAME_RESULT");
        levelName = intent.getStringExtra("level_name");
        gameId = intent.getStringExtra("game_id");
        totalMoves = intent.getIntExtra("total_moves", 0);
        optimalMoves = intent.getIntExtra("optimal_moves", 1);

        // finish() only schedules closing, so onCreate checks gameResult again and returns before
        // any update dereferences it.
        if (gameResult == null) {
            finish();
            return;
        }

        solved = gameResult.isSolved();
        // With no moves recorded, efficiency stays 0.0 without calling the calculator; updateStats
        // then shows N/A rather than 0%.
        efficiency = totalMoves > 0 ? EfficiencyCalculator.calculate(totalMoves, optimalMoves) : 0.0;
    }

    private void initializeProgressTracker() {
        progressTracker = new ProgressTracker(this, gameId);
    }

    private void initializeUI() {
        updateMainContent();
        updateStarDisplay();
        updateStats();
        updateButtonVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_game_completion_view);

        initializeViews();
        extractIntentData();
        if (gameResult == null) return;
        // The tracker must exist before initializeUI, because updateButtonVisibility asks it
        // whether the next level is unlocked.
        initializeProgressTracker();
        initializeUI();
        setupClickListeners();
        showAdFreeBanner();

        // Celebration animation for successful completions
        new Handler().postDelayed(this::showAppropriateCelebration, 500);
    }

    private void updateMainContent() {
        if (solved) {
            showSuccessContent();
        } else {
            showFailureContent();
        }

        // The message always carries the level number and the LevelInfo description; the suffix is
        // added only when a non-empty level name was passed, and its text comes from LevelInfo's
        // display name, not from levelName.
        LevelInfo levelInfo = new LevelInfo(level, this);
        String baseMessage = getString(R.string.level_completed_format, level,
                levelInfo.getDescription());
        String finalMessage = levelName != null && !levelName.isEmpty()
                ? baseMessage + getString(R.string.level_header_level_suffix, levelInfo.getDisplayName())
                : baseMessage;

        messageView.setText(finalMessage);
    }

    private void showSuccessContent() {
        // With three stars the emoji follows the level band: up to 10 the party popper, 11 to 20
        // the trophy, 21 and up the crown, so level 15 shows the trophy. Any count other than 1, 2
        // or 3 falls to the check mark.
        int stars = gameResult.getStars();

        // Set emoji based on performance and level
        String emoji;

        switch (stars) {
            case 3:
                if (level <= 10) {
                    emoji = "\uD83C\uDF89"; // 🎉
                } else if (level <= 20) {
                    emoji = "\uD83C\uDFC6"; // 🏆
                } else {
                    emoji = "\uD83D\uDC51"; // 👑
                }
                break;
            case 2:
                emoji = "⭐"; // ⭐
                break;
            case 1:
                emoji = "\uD83D\uDC4D"; // 👍
                break;
            default:
                emoji = "✓"; // ✓
        }

        emojiView.setText(emoji);
        emojiView.setVisibility(View.VISIBLE);

        // Update header
        statusLabel.setText(getString(R.string.level_completed_title));
        statusLabel.setTextColor(ContextCompat.getColor(this, R.color.success));
    }

    /**
     * Unsolved runs always get the target emoji and the error colour, whatever the star count.
     */
    private void showFailureContent() {
        // Set failure emoji
        emojiView.setText("\uD83C\uDFAF"); // 🎯
        emojiView.setVisibility(View.VISIBLE);

        statusLabel.setText(getString(R.string.level_failed_title));
        statusLabel.setTextColor(ContextCompat.getColor(this, R.color.error));
    }

    private void updateStarDisplay() {
        // All three stars are reset to inactive first so only those chosen below are lit, and
        // every lit star takes its tier's colour, so two stars both use star_two. A count outside
        // 1 to 3 lights nothing, yet a count above 3 still reaches animateStars and pulses all
        // three.
        int stars = gameResult.getStars();

        // Reset all stars to inactive state
        int inactiveColor = ContextCompat.getColor(this, R.color.star_inactive);
        starOne.setTextColor(inactiveColor);
        starTwo.setTextColor(inactiveColor);
        starThree.setTextColor(inactiveColor);

        // Set active stars based on performance
        switch (stars) {
            case 1:
                starOne.setTextColor(ContextCompat.getColor(this, R.color.star_one));
                break;
            case 2:
                starOne.setTextColor(ContextCompat.getColor(this, R.color.star_two));
                starTwo.setTextColor(ContextCompat.getColor(this, R.color.star_two));
                break;
            case 3:
                starOne.setTextColor(ContextCompat.getColor(this, R.color.star_three));
                starTwo.setTextColor(ContextCompat.getColor(this, R.color.star_three));
                starThree.setTextColor(ContextCompat.getColor(this, R.color.star_three));
                break;
        }

        // Add animations for earned stars
        if (stars > 0) {
            animateStars(stars);
        }
    }

    /**
     * Each animator repeats infinitely until onDestroy cancels it.
     */
    private void animateStars(int earnedStars) {
        // Create pulsing scale animation for earned stars
        if (earnedStars >= 1) {
            // Stars one and three pulse on scaleX and star two on scaleY; each cycle goes 1.0 to
            // 1.1 and back over 1000 ms.
            ObjectAnimator starOneAnim = ObjectAnimator.ofFloat(starOne, "scaleX", 1f, 1.1f, 1f);
            starOneAnim.setDuration(1000);
            starOneAnim.setRepeatCount(ObjectAnimator.INFINITE);
            starOneAnim.start();
            starAnimators.add(starOneAnim);
        }

        if (earnedStars >= 2) {
            ObjectAnimator starTwoAnim = ObjectAnimator.ofFloat(starTwo, "scaleY", 1f, 1.1f, 1f);
            starTwoAnim.setDuration(1000);
            starTwoAnim.setRepeatCount(ObjectAnimator.INFINITE);
            starTwoAnim.start();
            starAnimators.add(starTwoAnim);
        }

        if (earnedStars >= 3) {
            ObjectAnimator starThreeAnim = ObjectAnimator.ofFloat(starThree, "scaleX", 1f, 1.1f, 1f);
            starThreeAnim.setDuration(1000);
            starThreeAnim.setRepeatCount(ObjectAnimator.INFINITE);
            starThreeAnim.start();
            starAnimators.add(starThreeAnim);
        }
    }

    /**
     * Efficiency is held as a fraction and multiplied by 100 for the percent format, so 0.8 passes
     * 80 to efficiency_format; with zero total moves the field shows N/A.
     */
    private void updateStats() {
        // Score (same for all players)
        scoreValue.setText(String.valueOf(gameResult.getScore()));

        // Solved status (same for all players)
        solvedMark.setText(solved ? "✓" : "✗");

        // Efficiency (same for all players)
        if (totalMoves > 0) {
            // Format as percentage
            efficiencyValue.setText(getString(R.string.efficiency_format, efficiency * 100));
        } else {
            efficiencyValue.setText("N/A");
        }

        // Category (same for all players)
        categoryValue.setText(gameResult.getCategory());

        // Moves (same for all players)
        totalMovesValue.setText(String.valueOf(totalMoves));
        // Zero or negative optimal moves show N/A; the intent default of 1 keeps this numeric when
        // the extra is absent.
        if (optimalMoves > 0) {
            optimalMovesValue.setText(String.valueOf(optimalMoves));
        } else {
            optimalMovesValue.setText("N/A");
        }

        int successColor = ContextCompat.getColor(this, R.color.success);

        // Apply theme-aware colors to stats
        applyThemeAwareStatsColors(successColor);
    }

    /**
     * Only the score takes the passed colour; every other stat value is set to white.
     */
    private void applyThemeAwareStatsColors(int scoreColor) {
        // Score
        scoreValue.setTextColor(scoreColor);

        // Solved status - White for readability
        solvedMark.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        // Efficiency - White for readability
        efficiencyValue.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        // Category - White for readability
        categoryValue.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        // Moves - White for readability
        totalMovesValue.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        // Optimal moves - White for readability
        optimalMovesValue.setTextColor(ContextCompat.getColor(this, android.R.color.white));

    }

    /**
     * Next is enabled in one case only: solved, below maxLevel, and level + 1 unlocked under the
     * MIXED key. With maxLevel 35, solving level 12 with 13 unlocked shows next_level for 13;
     * solving level 35 shows all_levels_done disabled; a failed run or a locked next level shows
     * exit_levels disabled at half alpha.
     */
    private void updateButtonVisibility() {
        // Set retry button text
        retryButton.setText(solved ? getString(R.string.retry_level) : getString(R.string.try_again));

        // Set next button text and state
        if (solved && level < maxLevel &&
                progressTracker.isLevelUnlocked(GameType.MIXED.getKey(), level + 1)) {
            nextButton.setText(getString(R.string.next_level, level + 1));
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        } else if (solved && level >= maxLevel) {
            nextButton.setText(getString(R.string.all_levels_done));
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setText(getString(R.string.exit_levels));
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        }

        menuButton.setText(getString(R.string.return_main_menu));
    }

    private void setupClickListeners() {
        retryButton.setOnClickListener(v -> retryLevel());
        nextButton.setOnClickListener(v -> playNextLevel());
        menuButton.setOnClickListener(v -> returnToMainMenu());
    }

    /**
     * Relaunches the same level with only level and game id, and finishing keeps this screen out
     * of the back stack.
     */
    private void retryLevel() {
        Intent intent = new Intent(this, ArrangeGameActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("game_id", gameId);
        startActivity(intent);
        finish();
    }

    /**
     * The guard repeats the solved and maxLevel checks but not the unlock check; that check is
     * applied only by updateButtonVisibility, which disables the button.
     */
    private void playNextLevel() {
        if (solved && level < maxLevel) {
            GameStore levelStore = new GameStore(this);
            GameProgress progress = levelStore.getProgress(gameId);

            // With no stored progress for this game a fresh GameProgress is made, so the save
            // below always has an object to write.
            if (progress == null) {
                progress = new GameProgress();
            }

            int nextLevel = level + 1;
            // The next level and the MIXED category are saved before the next game is launched.
            progress.setLevel(nextLevel);
            progress.setCategory(GameType.MIXED.getKey());
            levelStore.saveProgress(gameId, progress);

            Intent intent = new Intent(this, ArrangeGameActivity.class);
            intent.putExtra("level", nextLevel);
            intent.putExtra("game_id", gameId);
            startActivity(intent);
            finish();
        }
    }

    private void returnToMainMenu() {
        Intent intent = new Intent(this, ArrangeGameSetupActivity.class);
        // CLEAR_TOP brings an existing setup screen in the task to the front and removes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Runs 500 ms after onCreate, by which point layout has normally run, so the
     * confettiContainer.getWidth() used by the launchers is usually non-zero. Unsolved runs and
     * any star count outside 1 to 3 get no confetti.
     */
    private void showAppropriateCelebration() {
        if (solved) {
            int stars = gameResult.getStars();
            switch (stars) {
                case 3:
                    launchGoldConfetti();
                    break;
                case 2:
                    launchSilverConfetti();
                    break;
                case 1:
                    launchConfetti();
                    break;
            }
        }
    }

    private void launchGoldConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);

            konfettiView.build()
                    .addColors(ContextCompat.getColor(this, R.color.star_three), // Gold
                            ContextCompat.getColor(this, R.color.success), // Green
                            ContextCompat.getColor(this, android.R.color.holo_blue_light),
                            ContextCompat.getColor(this, android.R.color.holo_purple))
                    .setDirection(0, 359)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(3000L)
                    .addShapes(Shape.CIRCLE, Shape.RECT)
                    .addSizes(new Size(12, 5f))
                    .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                    .streamFor(40, 3000L);

            // The lambda captures this launch's view, so it removes only its own overlay; the
            // container is checked again because the lambda runs later.
            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 4000);
        }
    }

    /**
     * A lighter burst than gold: 25 particles per second for 2500 ms, speed up to 4, with the view
     * removed after 3500 ms.
     */
    private void launchSilverConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);

            konfettiView.build()
                    .addColors(ContextCompat.getColor(this, R.color.star_two), // Silver
                            ContextCompat.getColor(this, R.color.star_three),
                            ContextCompat.getColor(this, android.R.color.holo_blue_light))
                    .setDirection(0, 359)
                    .setSpeed(1f, 4f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2500L)
                    .addShapes(Shape.CIRCLE, Shape.RECT)
                    .addSizes(new Size(10, 4f))
                    .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                    .streamFor(25, 2500L);

            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 3500);
        }
    }

    /**
     * The smallest burst: rectangles only, 15 per second for 2000 ms, with the view removed after
     * 3000 ms.
     */
    private void launchConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);

            konfettiView.build()
                    .addColors(ContextCompat.getColor(this, R.color.star_one), // Bronze
                            ContextCompat.getColor(this, R.color.star_three))
                    .setDirection(0, 359)
                    .setSpeed(1f, 3f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.RECT)
                    .addSizes(new Size(8, 3f))
                    .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                    .streamFor(15, 2000L);

            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        // Star pulses repeat infinitely, so each one is cancelled here before the activity is torn
        // down.
        for (ObjectAnimator animator : starAnimators) animator.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Go back to setup instead of finishing completely
        returnToMainMenu();
    }
}
