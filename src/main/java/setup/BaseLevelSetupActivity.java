/*
 * Template for a game's level-select screen. onCreate binds the views, lets the subclass fill
 * categories, unlock counts and stars through loadCategoryData, then builds the category spinner
 * and the level rows. reloadLevels draws one clickable row per level, updateLevelViews shows
 * currentLevel in the header and on the Start button, and startLevel launches the subclass's
 * intent only for a valid level. onResume reloads everything after a game and calls
 * onLevelsUnlocked when the open count grew.
 */
package setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;

import java.util.Arrays;
import java.util.Map;

import a5.ProgressTracker;

/**
 * A game's level screen: header texts, a category choice and the category's levels with stars
 * and locks. A tap on an open level starts it; Start plays the selected level again.
 */
public abstract class BaseLevelSetupActivity extends BaseAdActivity {

    /**
     * The intent's game id extra, or getGameKey when the extra is missing; getStatsKey returns it
     * by default.
     */
    protected String gameId;
    protected String[] categories;
    /** The highest open level and the stars won, by category. */
    protected Map<String, Integer> unlockedLevels;
    protected Map<String, Integer> stars;
    protected String category;
    /** -1 while no level is selected. */
    protected int currentLevel = -1;
    /**
     * The level count of the current category, set by reloadLevels; isCurrentLevelValid accepts 1
     * to maxLevel.
     */
    protected int maxLevel;
    protected Button startButton;
    protected Button hintButton;
    protected TextView levelNumberView;
    protected TextView levelNameView;
    private TextView levelInfoView;
    private TextView statsView;
    private LinearLayout levelList;
    private Spinner categorySpinner;

    protected abstract int getLayoutId();

    protected abstract String getGameKey();

    protected abstract String getTitleText();

    protected abstract String getSubtitleText();

    protected abstract String getDescriptionText();

    protected abstract void loadCategoryData();

    protected abstract Intent createLevelIntent(String category, int level);

    protected abstract String getCategoryTitle(String category);

    protected abstract String getLevelLabel(String category, int level);

    protected abstract int getStars(String category, int level);

    protected abstract int getLevelCount(String category);

    protected abstract String getLockedMessage(String category, int level);

    protected abstract int getMoveLimit(String category, int level);

    /** In seconds. */
    protected abstract int getTimeLimit(String category, int level);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        gameId = getIntent().getStringExtra(getString(R.string.extra_game_id));
        if (gameId == null) gameId = getGameKey();
        ((TextView) findViewById(R.id.setup_title)).setText(getTitleText());
        ((TextView) findViewById(R.id.setup_subtitle)).setText(getSubtitleText());
        ((TextView) findViewById(R.id.setup_description)).setText(getDescriptionText());
        statsView = findViewById(R.id.setup_stats);
        levelNumberView = findViewById(R.id.level_number);
        levelNameView = findViewById(R.id.level_name);
        levelInfoView = findViewById(R.id.level_info);
        levelList = findViewById(R.id.level_list);
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(v -> startLevel());
        hintButton = findViewById(R.id.hint_button);
        // Hidden unless a subclass overrides supportsHints, and a tap only repeats the description
        // text in a toast.
        hintButton.setVisibility(supportsHints() ? View.VISIBLE : View.GONE);
        hintButton.setOnClickListener(v -> Toast.makeText(this, getDescriptionText(), Toast.LENGTH_LONG).show());

        // Order matters here. loadCategoryData must fill categories, unlockedLevels and stars
        // before loadDefaultCategory reads categories[0] and reloadLevels unboxes the category's
        // counts; a missing map entry throws NullPointerException.
        prepareLevelData();
        loadCategoryData();
        loadDefaultCategory();
        String[] titles = new String[categories.length];
        for (int i = 0; i < titles.length; i++) titles[i] = getCategoryTitle(categories[i]);
        categorySpinner = findViewById(R.id.category_spinner);
        categorySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles));
        // Selected without animation, and before the listener is attached.
        categorySpinner.setSelection(Arrays.asList(categories).indexOf(category), false);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard ignores a selection of the category already shown, such as the initial
                // one, so currentLevel is not reset to -1.
                if (!categories[position].equals(category)) onCategorySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A recreated screen, as after rotation, has a saved state and so does not launch the
        // level again; startLevel still does nothing unless a subclass has set currentLevel by
        // now.
        updateLevelViews();
        // A card's Play starts the selected level at once; opened with the game id alone, the screen waits.
        if (savedInstanceState == null && "PLAY".equals(getIntent().getStringExtra(getString(R.string.extra_game_action))))
            startLevel();
    }

    /** Back from a game: reloads stars and locks. */
    @Override
    protected void onResume() {
        super.onResume();
        // Read before loadCategoryData so the count after a finished game can be compared with it.
        // onResume also runs right after onCreate, when the counts match and no unlock is
        // reported.
        int open = unlockedLevels.get(category);
        loadCategoryData();
        reloadLevels();
        updateLevelViews();
        if (unlockedLevels.get(category) > open) onLevelsUnlocked();
    }

    protected void prepareLevelData() {
    }

    /**
     * Overrides must set category to one of categories, because the spinner selection and every
     * map lookup use it.
     */
    protected void loadDefaultCategory() {
        category = categories[0];
        reloadLevels();
    }

    protected boolean supportsHints() {
        return false;
    }

    /** The game id whose total score the header shows. */
    protected String getStatsKey() {
        return gameId;
    }

    protected boolean isCurrentLevelValid() {
        return currentLevel >= 1 && currentLevel <= maxLevel;
    }

    protected void onCategorySelected(int position) {
        category = categories[position];
        // -1 clears the selection, so Start stays disabled until a level of the new category is
        // picked.
        currentLevel = -1;
        reloadLevels();
        updateLevelViews();
    }

    protected void onLevelsUnlocked() {
    }

    protected String getCurrentCategory() {
        return category;
    }

    protected int getCurrentLevel() {
        return currentLevel;
    }

    /** One row a level of the category: its label, then its stars or a lock. */
    protected void reloadLevels() {
        maxLevel = getLevelCount(category);
        // Levels above open are locked; with open 3, rows 4 onward are dimmed to half alpha.
        int open = unlockedLevels.get(category);
        levelList.removeAllViews();
        for (int level = 1; level <= maxLevel; level++) {
            // Copied into effectively final locals so the click lambda can capture them.
            int l = level, won = getStars(category, level);
            boolean locked = level > open;
            TextView row = new TextView(this);
            row.setPadding(32, 24, 32, 24);
            row.setTextSize(16);
            // A locked row shows a lock in place of stars. Stars come from a three-character
            // window of the six-character string: 2 stars gives substring(1, 4), which is two
            // filled and one empty. getStars must return 0 to 3, or substring throws.
            row.setText(getLevelLabel(category, level) + "   " + (locked ? "\uD83D\uDD12" : "★★★☆☆☆".substring(3 - won, 6 - won)));
            row.setAlpha(locked ? 0.5f : 1f);
            row.setOnClickListener(v -> {
                // Tapping a locked row only shows the subclass's message; an open row selects its
                // level and starts it at once.
                if (locked) {
                    Toast.makeText(this, getLockedMessage(category, l), Toast.LENGTH_SHORT).show();
                } else {
                    currentLevel = l;
                    updateLevelViews();
                    startLevel();
                }
            });
            levelList.addView(row);
        }
        // The header shows the category's stars and the total score stored under getStatsKey.
        statsView.setText(getString(R.string.setup_stats, stars.get(category),
                new ProgressTracker(this, getStatsKey()).getTotalScore()));
    }

    protected void updateLevelViews() {
        boolean valid = isCurrentLevelValid();
        // Without a valid level the header shows a dash, the pick-a-level prompt and no limits,
        // and Start is disabled.
        levelNumberView.setText(valid ? String.valueOf(currentLevel) : "–");
        levelNameView.setText(valid ? getLevelLabel(category, currentLevel) : getString(R.string.pick_level));
        levelInfoView.setText(valid ? getString(R.string.level_limits,
                getMoveLimit(category, currentLevel), getTimeLimit(category, currentLevel)) : "");
        startButton.setEnabled(valid);
    }

    private void startLevel() {
        // Guarded so neither Start nor a PLAY intent launches with currentLevel at -1 or beyond
        // maxLevel.
        if (isCurrentLevelValid()) startActivity(createLevelIntent(getCurrentCategory(), getCurrentLevel()));
    }
}
