/*
 * Builds a card that shows a learner's progress in one skill: a short window of level categories,
 * an overall progress bar and a status message. setSkill stores the skill id and the current level
 * in fields. It then fills the three areas. populateLevelList and updateStatusText each build
 * their own category list through buildLevels. buildLevels asks GameUtils for level data, counts
 * completed questions per category in createLevel and then assigns lock states in
 * updateLevelStatuses. The views are looked up once in initView, and every later step reads
 * skillType and currentLevel, which setSkill must set first.
 */
package com.obremex.mathstricks.util.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import game.GameUtils;

/**
 * Card-based skill development visualization
 */
public class SkillDevelopmentCard extends CardView {
    
    /**
     * Kept from the constructor because the string, colour and drawable lookups and the inflaters
     * in later methods all go through it.
     */
    private Context context;
    private TextView titleText;
    private TextView levelText;
    private TextView statusTitle;
    private TextView statusMessage;
    private TextView statusDetail;
    private LinearLayout levelList;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Holds a string resource id: buildLevels switches on it against R.string constants to choose
     * the category layout.
     */
    private int skillType;
    /**
     * One-based level number, matched against each category's inclusive minLevel..maxLevel range.
     */
    private int currentLevel;
    
    /**
     * createLevel gives every category LOCKED by default; only updateLevelStatuses moves a
     * category to another state.
     */
    private enum SkillStatus { COMPLETED, IN_PROGRESS, UNLOCKED, LOCKED }
    
    /**
     * One category of levels. minLevel and maxLevel are inclusive one-based bounds, so totalCount
     * is their span (6..10 gives 5), and completedCount never exceeds it.
     */
    private static class SkillLevel {
        String name;
        int minLevel;
        int maxLevel;
        int completedCount;
        int totalCount;
        SkillStatus status;
    }
    
    public SkillDevelopmentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        this.context = context;
        // Attaches the layout to this card (third argument true), so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_skill_development_card, this, true);
        
        levelList = findViewById(R.id.levelList);
        titleText = findViewById(R.id.title);
        levelText = findViewById(R.id.levelText);
        
        statusTitle = findViewById(R.id.statusTitle);
        statusMessage = findViewById(R.id.statusMessage);
        statusDetail = findViewById(R.id.statusDetail);
        
        progressBar = findViewById(R.id.overallProgress);
        progressText = findViewById(R.id.progressText);
        
        // Elevation for card appearance
        setCardElevation(8f);
        // Both the elevation and the radius are given in pixels, not density-independent units.
        setRadius(20f);
    }
    
    /**
     * Stores both arguments before anything else because every helper below reads the fields
     * rather than taking parameters. Each of the three updates rebuilds what it needs, so none
     * depends on another having run.
     */
    public void setSkill(int skillType, int currentLevel) {
        this.skillType = skillType;
        this.currentLevel = currentLevel;
        
        // Set title
        String skillName = GameUtils.getSkillName(skillType, context);
        // The skill name from GameUtils is slotted into a format string resource; the level line
        // below does the same with the raw number.
        titleText.setText(context.getString(R.string.skill_title_format, skillName));
        
        // Set level
        levelText.setText(context.getString(R.string.skill_level_format, currentLevel));
        
        // Populate level breakdown
        populateLevelList();
        
        // Update progress
        updateProgress();
        
        // Set status message
        updateStatusText();
    }
    
    private void populateLevelList() {
        // Cleared first so repeated setSkill calls replace rows rather than append them.
        levelList.removeAllViews();
        
        List<SkillLevel> levels = buildLevels(skillType);
        // Falls back to the last category when currentLevel fits no range, and to -1 for an empty
        // list.
        int currentLevelIndex = findCurrentLevelIndex(levels);
        
        // Show up to 3 levels: previous, current, next
        int startIdx = Math.max(0, currentLevelIndex - 1);
        int endIdx = Math.min(levels.size(), startIdx + 3);
        
        for (int i = startIdx; i < endIdx; i++) {
            // Only the row whose index matches the current category gets the highlighted
            // background.
            View levelView = createLevelView(levels.get(i), i == currentLevelIndex);
            levelList.addView(levelView);
        }
        
        // Add "show more" if there are more levels
        if (endIdx < levels.size()) {
            // Counts only categories after the window; those skipped before startIdx are not
            // included. With 7 categories and current index 2, rows 1–3 are shown and 3 more are
            // reported.
            TextView showMore = new TextView(context);
            showMore.setText(context.getString(R.string.and_more_levels, levels.size() - endIdx));
            showMore.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Text size is in scaled pixels; the padding below is in raw pixels.
            showMore.setTextSize(10);
            showMore.setPadding(16, 8, 16, 8);
            levelList.addView(showMore);
        }
    }
    
    /**
     * Builds a fresh list on every call, so populateLevelList and updateStatusText each get their
     * own copy, with counts read at that moment.
     */
    private List<SkillLevel> buildLevels(int skillType) {
        List<SkillLevel> levels = new ArrayList<>();
        
        try {
            // Fetched once and shared by every createLevel call below, which indexes it by
            // zero-based question position.
            org.json.JSONArray levelData = GameUtils.getLevelData(skillType, context);
            
            // Define categories per skill
            switch (skillType) {
                // Each case lists categories by inclusive level ranges. Names may repeat across
                // ranges, as in multiplication, and ranges need not be five wide, as in
                // percentages.
                case R.string.addition:
                    levels.add(createLevel(context.getString(R.string.skill_cat_basics), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_add_tens_ones), 6, 10, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_two_digit_numbers), 11, 15, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_add_hundreds), 16, 20, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_three_digit_numbers), 21, 25, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_large_numbers), 26, 30, levelData));
                    break;
                    
                case R.string.division:
                    levels.add(createLevel(context.getString(R.string.skill_cat_basics), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_div_two_digit_answers), 6, 10, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_div_teen_divisors), 11, 15, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_div_two_digit_divisors), 16, 20, levelData));
                    break;
                    
                case R.string.multiplication:
                    levels.add(createLevel(context.getString(R.string.skill_cat_basics), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_two_digit_by_one_digit), 6, 10, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_two_digit_numbers), 11, 15, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_mul_two_by_two), 16, 20, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_mul_two_by_two), 21, 25, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_mul_three_digits), 26, 30, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_mul_three_digits), 31, 35, levelData));
                    break;
                    
                case R.string.percentages:
                    levels.add(createLevel(context.getString(R.string.skill_pct_ten_percent), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_percent_of_number), 6, 10, levelData));
                    // This range is ten wide, so its totalCount is 10.
                    levels.add(createLevel(context.getString(R.string.trick_percent_change), 11, 20, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_finding_percent), 21, 30, levelData));
                    break;
                    
                case R.string.square_roots:
                    levels.add(createLevel(context.getString(R.string.skill_root_perfect_squares), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_root_two_digit), 6, 10, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_root_three_digit), 11, 15, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_root_estimating), 16, 20, levelData));
                    break;
                    
                case R.string.squares:
                    levels.add(createLevel(context.getString(R.string.skill_cat_basics), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_two_digit_squares), 6, 10, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sq_up_to_fifty), 11, 15, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sq_up_to_hundred), 16, 20, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sq_near_hundred), 21, 25, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sq_hundreds), 26, 30, levelData));
                    break;
                    
                case R.string.subtraction:
                    levels.add(createLevel(context.getString(R.string.skill_cat_basics), 1, 5, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sub_tens_ones), 6, 10, levelData));
                    levels.add(createLevel(context.getString(R.string.trick_two_digit_numbers), 11, 15, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sub_hundreds), 16, 20, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_three_digit_numbers), 21, 25, levelData));
                    levels.add(createLevel(context.getString(R.string.skill_sub_thousands), 26, 30, levelData));
                    break;
                    
                default:
                    // Generic divide into 5-level categories
                    int totalLevels = GameUtils.getTotalLevels(skillType);
                    int numCategories = Math.min(6, (totalLevels + 4) / 5);
                    for (int i = 0; i < numCategories; i++) {
                        int start = i * 5 + 1;
                        int end = Math.min((i + 1) * 5, totalLevels);
                        // These names are literal English text rather than string resources.
                        levels.add(createLevel("Category " + (i + 1), start, end, levelData));
                    }
                    break;
            }
            
            // Update completion status for all levels
            updateLevelStatuses(levels);
            
        } catch (JSONException e) {
            // On a JSON failure, the categories built so far are returned without the status pass,
            // so they all stay LOCKED. A failure in getLevelData returns an empty list.
            e.printStackTrace();
        }
        
        return levels;
    }
    
    /**
     * Declares JSONException, so a failure inside the counting loop aborts the whole build in
     * buildLevels.
     */
    private SkillLevel createLevel(String name, int min, int max, org.json.JSONArray levelData) throws JSONException {
        SkillLevel level = new SkillLevel();
        level.name = name;
        level.minLevel = min;
        level.maxLevel = max;
        // Fixed from the range alone, even when levelData holds fewer entries; in that case
        // completedCount cannot reach it.
        level.totalCount = max - min + 1;
        
        int completed = 0;
        // Maps one-based levels to zero-based indices: range 6..10 checks indices 5 through 9. The
        // loop stops early at the end of levelData.
        for (int i = min - 1; i < max && i < levelData.length(); i++) {
            if (GameUtils.isQuestionCompleted(skillType, i, levelData, context)) {
                completed++;
            }
        }
        level.completedCount = completed;
        // Placeholder state; updateLevelStatuses assigns the real one once all categories exist.
        level.status = SkillStatus.LOCKED;
        
        return level;
    }
    
    /**
     * Walks the list in order. Each category's state depends only on its own counts and the
     * previous category's completedCount, not on the previous category's state.
     */
    private void updateLevelStatuses(List<SkillLevel> levels) {
        for (int i = 0; i < levels.size(); i++) {
            SkillLevel level = levels.get(i);
            
            if (i == 0) {
                // First level is always open
                if (level.completedCount == level.totalCount) {
                    level.status = SkillStatus.COMPLETED;
                } else {
                    level.status = SkillStatus.IN_PROGRESS;
                }
            } else {
                // Check if previous level is complete (unlock condition)
                SkillLevel prevLevel = levels.get(i - 1);
                // The threshold is an absolute count, whatever the previous range's size: 4 of 5
                // unlocks, and so do 4 of the 10 levels in the percentages range 11..20.
                if (prevLevel.completedCount >= 4) { // Need at least 4 completed to unlock next
                    if (level.completedCount == level.totalCount) {
                        level.status = SkillStatus.COMPLETED;
                    } else if (level.completedCount > 0 || currentLevel >= level.minLevel) {
                        level.status = SkillStatus.IN_PROGRESS;
                    } else {
                        level.status = SkillStatus.UNLOCKED;
                    }
                } else {
                    // A previous category that is itself LOCKED but has 4 or more completions
                    // still unlocks this one, since only its count is tested.
                    level.status = SkillStatus.LOCKED;
                }
            }
        }
    }
    
    /**
     * Inflates one row for a category and styles it by status. Each of the four states sets the
     * icon, label, name colour and progress tint together, so a new state needs its own case here.
     */
    private View createLevelView(SkillLevel level, boolean isCurrent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; populateLevelList attaches it with addView.
        View view = inflater.inflate(R.layout.item_skill_level, null);
        
        View statusIcon = view.findViewById(R.id.statusIcon);
        TextView name = view.findViewById(R.id.levelName);
        TextView statusText = view.findViewById(R.id.levelStatus);
        ProgressBar progress = view.findViewById(R.id.levelProgress);
        TextView progressLabel = view.findViewById(R.id.levelProgressText);
        
        name.setText(level.name);
        // The bar's scale is the category's totalCount, so a 5-level category with 3 completions
        // shows 3 of 5.
        progress.setMax(level.totalCount);
        progress.setProgress(level.completedCount);
        progressLabel.setText(context.getString(R.string.progress_format, level.completedCount, level.totalCount));
        
        // Highlight current level
        if (isCurrent) {
            // Rows that are not current keep the layout's own background.
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_skill_level_current));
        }
        
        // Set status with appropriate colors
        switch (level.status) {
            case COMPLETED:
                statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_status_circle_yellow));
                statusText.setText(context.getString(R.string.completed));
                statusText.setTextColor(ContextCompat.getColor(context, R.color.skill_indicator_completed));
                name.setTextColor(ContextCompat.getColor(context, R.color.skill_indicator_completed));
                progress.setProgressTintList(ContextCompat.getColorStateList(context, R.color.skill_indicator_completed));
                break;
                
            case IN_PROGRESS:
                statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_status_circle_green));
                statusText.setText(context.getString(R.string.in_progress));
                statusText.setTextColor(ContextCompat.getColor(context, R.color.skill_current));
                name.setTextColor(ContextCompat.getColor(context, R.color.skill_current));
                progress.setProgressTintList(ContextCompat.getColorStateList(context, R.color.skill_current));
                break;
                
            case UNLOCKED:
                statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_status_circle_orange));
                statusText.setText(context.getString(R.string.available));
                statusText.setTextColor(ContextCompat.getColor(context, R.color.skill_text_warning));
                name.setTextColor(ContextCompat.getColor(context, R.color.skill_text_warning));
                progress.setProgressTintList(ContextCompat.getColorStateList(context, R.color.skill_text_warning));
                break;
                
            // Locked rows use plain white rather than a dedicated status colour.
            case LOCKED:
                statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_status_circle_gray));
                statusText.setText(context.getString(R.string.locked));
                statusText.setTextColor(ContextCompat.getColor(context, R.color.white));
                name.setTextColor(ContextCompat.getColor(context, R.color.white));
                progress.setProgressTintList(ContextCompat.getColorStateList(context, R.color.white));
                break;
        }
        
        return view;
    }
    
    /**
     * Returns the index of the first category whose inclusive range holds currentLevel.
     */
    private int findCurrentLevelIndex(List<SkillLevel> levels) {
        for (int i = 0; i < levels.size(); i++) {
            if (currentLevel >= levels.get(i).minLevel && 
                currentLevel <= levels.get(i).maxLevel) {
                return i;
            }
        }
        // A currentLevel outside every range, including one below the first minLevel such as 0,
        // maps to the last category; an empty list gives -1.
        return levels.size() - 1;
    }
    
    /**
     * The overall bar takes both counts from GameUtils directly, not from the category list, so
     * its total need not match the sum of category sizes.
     */
    private void updateProgress() {
        try {
            // Get the total number of levels for this skill.
            int totalLevels = GameUtils.getTotalLevels(skillType);
            // Get the number of levels completed.
            int completed = GameUtils.getCompletedCount(skillType, context);

            // Set the maximum value of the progress bar to the total number of levels.
            progressBar.setMax(totalLevels);
            progressBar.setProgress(completed);

            // Both numbers go into one format string, for example 12 completed of 30.
            progressText.setText(context.getString(R.string.questions_progress_format, completed, totalLevels));
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the bar keeps whatever max and progress it already had; only the label
            // changes.
            progressText.setText(context.getString(R.string.progress_unavailable));
        }
    }
    
    private void updateStatusText() {
        try {
            // Rebuilds the categories instead of reusing those from populateLevelList, so the
            // statuses here come from a second fetch of the level data.
            List<SkillLevel> levels = buildLevels(skillType);
            
            SkillLevel current = null;
            SkillLevel next = null;
            
            // Find current level
            for (SkillLevel level : levels) {
                // Uses the same inclusive range test as findCurrentLevelIndex, but with no
                // fallback: current stays null when currentLevel fits no category.
                if (currentLevel >= level.minLevel && currentLevel <= level.maxLevel) {
                    current = level;
                    break;
                }
            }
            
            // Find the first available or other in-progress level
            for (SkillLevel level : levels) {
                // Picks the first open category in list order other than current; it may lie
                // before current as well as after it.
                if (level.status == SkillStatus.UNLOCKED || (level.status == SkillStatus.IN_PROGRESS && level != current)) {
                    next = level;
                    break;
                }
            }
            
            // Text is set only when the current category is IN_PROGRESS or COMPLETED; an UNLOCKED
            // or LOCKED current category leaves the three labels as they were.
            if (current != null) {
                if (current.status == SkillStatus.IN_PROGRESS) {
                    // Clamped at zero. For example, 2 of 5 completed gives 3 remaining, which goes
                    // into the message together with the category name.
                    int remaining = Math.max(0, current.totalCount - current.completedCount);
                    if (remaining > 0) {
                        statusTitle.setText(context.getString(R.string.status_in_progress));
                        statusMessage.setText(context.getString(R.string.more_questions_completed, 
                            remaining, current.name));
                        statusDetail.setText(context.getString(R.string.progress_format, 
                            current.completedCount, current.totalCount));
                    } else if (next != null) {
                        statusTitle.setText(context.getString(R.string.status_unlocked));
                        statusMessage.setText(context.getString(R.string.new_category_unlocked, next.name));
                        statusDetail.setText(context.getString(R.string.continue_to_next));
                    } else {
                        statusTitle.setText(context.getString(R.string.status_mastery_expert));
                        statusMessage.setText(context.getString(R.string.excellent_completed_all));
                        statusDetail.setText(context.getString(R.string.working_on_next_level));
                    }
                } else if (current.status == SkillStatus.COMPLETED) {
                    // When the current category is completed and another category is open, the
                    // message points there; otherwise the master messages show.
                    if (next != null) {
                        statusTitle.setText(context.getString(R.string.status_level_complete));
                        statusMessage.setText(context.getString(R.string.new_category_unlocked, next.name));
                        statusDetail.setText(context.getString(R.string.working_on_next_level));
                    } else {
                        statusTitle.setText(context.getString(R.string.status_master));
                        statusMessage.setText(context.getString(R.string.congratulations_completed_all));
                        statusDetail.setText(context.getString(R.string.continue_to_next));
                    }
                }
            } else {
                // Reached when no category contains currentLevel, for example a level past the
                // last range.
                if (next != null) {
                    statusTitle.setText(context.getString(R.string.status_advanced));
                    statusMessage.setText(context.getString(R.string.continue_your_progress, next.name));
                    statusDetail.setText(context.getString(R.string.ready_to_continue));
                } else {
                    statusTitle.setText(context.getString(R.string.status_chart_title));
                    statusMessage.setText(context.getString(R.string.start_learning_adventure, 
                        GameUtils.getSkillName(skillType, context)));
                    statusDetail.setText(context.getString(R.string.start_anytime));
                }
            }
        } catch (Exception e) {
            // Catches any exception, including runtime ones from the data or the resources, and
            // replaces all three labels with generic encouragement.
            e.printStackTrace();
            statusTitle.setText(context.getString(R.string.progress_keep_going));
            statusMessage.setText(context.getString(R.string.ready_for_advanced));
            statusDetail.setText(context.getString(R.string.working_on_next_level));
        }
    }
}
