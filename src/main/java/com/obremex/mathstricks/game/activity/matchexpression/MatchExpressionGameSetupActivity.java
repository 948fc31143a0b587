/*
 * Fills the shared level-setup screen for the operation-and-level games. loadCategoryData lists
 * every GameType with its unlocked level and stars from a ProgressTracker, loadDefaultCategory
 * reopens the last stored choice, and createLevelIntent stores the new choice in GameStore before
 * starting getGameClass. Subclasses override the id, the texts and the game class, and the limits
 * shown are read from a generated puzzle.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import android.content.Intent;

import com.obremex.mathstricks.R;

import java.util.HashMap;

import a5.ProgressTracker;
import f5.GameStore;
import g5.GameProgress;
import generator.PuzzleGenerator;
import model.GameType;
import results.PuzzleResult;
import setup.BaseLevelSetupActivity;

/**
 * The Match Expression levels of each operation. The chosen operation and level are stored under
 * the game id, where the game reads them; it opens on the last ones stored.
 */
public class MatchExpressionGameSetupActivity extends BaseLevelSetupActivity {

    /**
     * Package-visible so that the completion screen stops Next at the same last level.
     */
    static final int LEVELS = 20;
    /**
     * Created in loadCategoryData and used by getStars, so loadCategoryData must run first.
     */
    private ProgressTracker tracker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_level_setup;
    }

    @Override
    protected String getGameKey() {
        return getString(R.string.game_id_match_expression);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.game_title_match_expression);
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.match_setup_subtitle);
    }

    @Override
    protected String getDescriptionText() {
        return getString(R.string.game_desc_match_expression);
    }

    @Override
    protected boolean supportsHints() {
        return true;
    }

    @Override
    protected void loadCategoryData() {
        tracker = new ProgressTracker(this, gameId);
        // Indexed by ordinal, so the category order follows the order in which GameType declares
        // its values.
        categories = new String[GameType.values().length];
        unlockedLevels = new HashMap<>();
        stars = new HashMap<>();
        for (GameType type : GameType.values()) {
            String key = type.getKey();
            categories[type.ordinal()] = key;
            unlockedLevels.put(key, tracker.getUnlockedLevel(key));
            stars.put(key, tracker.getStats(key).stars);
        }
    }

    @Override
    protected void loadDefaultCategory() {
        GameProgress progress = new GameStore(this).getProgress(gameId);
        // Without stored progress the first category and level 1 are used; otherwise the stored
        // operation is mapped back to its GameType key.
        category = progress == null ? categories[0] : GameType.fromOperation(progress.getOperation()).getKey();
        currentLevel = progress == null ? 1 : progress.getLevel();
        reloadLevels();
    }

    @Override
    protected Intent createLevelIntent(String category, int level) {
        GameProgress progress = new GameProgress();
        progress.setCategory(category);
        progress.setLevel(level);
        new GameStore(this).saveProgress(gameId, progress);
        return new Intent(this, getGameClass()).putExtra("game_id", gameId);
    }

    /** The game the levels start; the other operation-and-level games set theirs. */
    protected Class<?> getGameClass() {
        return MatchExpressionActivity.class;
    }

    @Override
    protected String getCategoryTitle(String category) {
        return GameType.getTitle(this, category);
    }

    @Override
    protected String getLevelLabel(String category, int level) {
        // The label depends only on the level number; the category is ignored.
        return getString(R.string.game_level_label, level);
    }

    @Override
    protected int getStars(String category, int level) {
        // Delegates each level's stars to the tracker created in loadCategoryData.
        return tracker.getStars(category, level);
    }

    @Override
    protected int getLevelCount(String category) {
        // Every operation has the same 20 levels.
        return LEVELS;
    }

    @Override
    protected String getLockedMessage(String category, int level) {
        return getString(R.string.locked_message);
    }

    /** The pairs to match. */
    @Override
    protected int getMoveLimit(String category, int level) {
        // Each call builds a fresh puzzle through preview only to count its expressions.
        return preview(category, level).getPuzzle().getExpressions().size();
    }

    @Override
    protected int getTimeLimit(String category, int level) {
        // Converts the puzzle's duration to whole seconds by truncating, so 90,500 ms gives 90.
        return (int) (preview(category, level).getDurationMillis() / 1000);
    }

    private PuzzleResult preview(String category, int level) {
        // Passes the operation's getMin() and the level to a new PuzzleGenerator on every call.
        return new PuzzleGenerator(this, GameType.fromOperation(category).getMin(), level).generate();
    }
}
