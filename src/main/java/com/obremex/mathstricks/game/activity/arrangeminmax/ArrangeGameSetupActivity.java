/*
 * Configures the shared level setup screen for the Arrange game by supplying its layout, texts,
 * game and stats keys, and per-level data. Category lists, unlock state and star counts come from
 * LevelStats, while move limits, time limits and level names come from a LevelInfo built for each
 * level number. Starting a level goes through createLevelIntent, which opens ArrangeGameActivity
 * with the level and game id; the completion screen returns here through its menu button or back
 * press.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import setup.BaseLevelSetupActivity;

import stats.LevelStats;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obremex.mathstricks.R;

import util.LevelInfo;

public class ArrangeGameSetupActivity extends BaseLevelSetupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_arrange_game_setup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start and hint buttons are base-class fields; they are hidden only after
        // super.onCreate has run.
        super.onCreate(savedInstanceState);

        // Hide main start button
        startButton.setVisibility(View.GONE);

        // Hide hint button
        hintButton.setVisibility(View.GONE);
    }


    @Override
    protected String getGameKey() {
        // getStatsKey returns this same key, so stats and game are stored under one name.
        return "arrange_game";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.arrange_game_title);
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.arrange_game_subtitle);
    }

    @Override
    protected String getDescriptionText() {
            return getString(R.string.arrange_game_description);
    }

    @Override
    protected void prepareLevelData() {
        // No special preparation needed
    }

    @Override
    protected void loadCategoryData() {
        categories = LevelStats.getCategories();
        unlockedLevels = LevelStats.getUnlockedLevels();
        stars = LevelStats.getStarCounts();
    }

    @Override
    protected void loadDefaultCategory() {
        // Always picks the first category; onCategorySelected calls this as well, so the chosen
        // position does not change the category.
        category = categories[0];
        reloadLevels();
    }

    @Override
    protected boolean supportsHints() {
        return true;
    }

    @Override
    protected String getStatsKey() {
        return getGameKey();
    }

    @Override
    protected boolean isCurrentLevelValid() {
        // A value of -1 means no level is selected; levels above maxLevel are rejected as well.
        return currentLevel != -1 && currentLevel <= maxLevel;
    }

    @Override
    protected Intent createLevelIntent(String category, int level) {
        // Only level and game id are sent, under the same keys the completion screen uses for
        // retry and next; the category argument is not passed on.
        Intent intent = new Intent(this, ArrangeGameActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("game_id", gameId);
        return intent;
    }

    @Override
    protected String getCategoryTitle(String category) {
        return LevelStats.getCategoryTitle(category);
    }

    @Override
    protected void onCategorySelected(int position) {
        loadDefaultCategory();
        updateLevelViews();
    }

    @Override
    protected void onLevelsUnlocked() {
        // Called after levels are unlocked
    }

    @Override
    protected String getLevelLabel(String category, int level) {
        LevelInfo levelInfo = new LevelInfo(level, this);
        // For level 3 this yields "Level 3 - " followed by the LevelInfo display name.
        return "Level " + level + " - " + levelInfo.getDisplayName();
    }

    @Override
    protected int getStars(String category, int level) {
        return LevelStats.getStars(category, level);
    }

    @Override
    protected int getLevelCount(String category) {
        return LevelStats.getLevelCount(category);
    }

    @Override
    protected String getLockedMessage(String category, int level) {
        return getString(R.string.locked_message);
    }

    @Override
    protected int getMoveLimit(String category, int level) {
        LevelInfo levelInfo = new LevelInfo(level, this);
        return levelInfo.getMoveLimit();
    }

    @Override
    protected int getTimeLimit(String category, int level) {
        LevelInfo levelInfo = new LevelInfo(level, this);
        // LevelInfo gives milliseconds, and integer division truncates, so 90500 becomes 90
        // seconds.
        return (int) (levelInfo.getTimeLimit() / 1000); // Convert to seconds
    }

    @Override
    protected String getCurrentCategory() {
        return category;
    }

    @Override
    protected int getCurrentLevel() {
        return currentLevel;
    }

    @Override
    protected void updateLevelViews() {
        // The base update runs first; then the number tile is overwritten with the move limit, and
        // the name view with the level number and display name.
        super.updateLevelViews();

        // Update level-specific info if current level is valid
        if (isCurrentLevelValid()) {
            LevelInfo levelInfo = new LevelInfo(currentLevel, this);

            // Show move limit in level number tile (just the number)
            if (levelNumberView != null) {
                levelNumberView.setText(String.valueOf(levelInfo.getMoveLimit()));
            }

            // Show level number and display name in description area
            if (levelNameView != null) {
                String displayInfo = "Level " + currentLevel + " - " + levelInfo.getDisplayName();
                levelNameView.setText(displayInfo);
            }
        }
    }
}
