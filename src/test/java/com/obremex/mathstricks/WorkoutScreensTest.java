/*
 * Exercises the workout flow: chapter list, workout detail, countdown, session summary pages and
 * result screen. Much of it rests on state shared across calls within a test: ProgressTracker's
 * saved level, AppUtils.promptCount and rate state, preference files for the showcase flag and
 * favourites, and the global animator scale. Each screen is checked by its visible text and by the
 * intent it queues next, read through next(), which also asserts the target class.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.obremex.mathstricks.util.dialogutil.DialogAdaptiveFeedbackUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import a5.ProgressTracker;
import common.AppUtils;
import enums.TaskStatus;
import game.GameUtils;
import model.ResultAction;
import modes.GameType;
import results.ResultItem;
import session.SessionSummary;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WorkoutScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper clock so delayed posts due within the window run; idle(0) runs only
     * work already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends Activity> T start(Class<T> type, Bundle extras) {
        return Robolectric.buildActivity(type, new Intent(ctx, type).putExtras(extras)).setup().get();
    }

    /**
     * The chapter is always addition; only level and practise mode vary.
     */
    private static Bundle workout(int level, boolean practise) {
        Bundle b = new Bundle();
        b.putInt("chapterId", R.string.addition);
        b.putInt("level", level);
        b.putBoolean("isPractise", practise);
        return b;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Consumes one queued intent, so repeated calls walk the starts in order; throws
        // NullPointerException if none is queued.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void chapterListShowsProgressOpensWorkoutsAndNudgesAfterCompletion() {
        // One saved level of the 30 workouts counted below is about 3.3%, and the list is expected
        // to show 3%.
        new ProgressTracker(ctx).saveLevel("addition", 1);
        // Seeding promptCount makes this start show the rating nudge; after the second start it is
        // expected back at 0.
        AppUtils.promptCount = 2;
        ChapterStickyListActivity list = start(ChapterStickyListActivity.class, workout(0, false));
        assertEquals("Addition", ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar)).getTitle());
        assertEquals("3%", text(list, R.id.txt_progress));
        assertEquals("Addition workouts", ((PieChart) list.findViewById(R.id.pie_chart)).getCenterText());
        StickyListHeadersListView workouts = list.findViewById(R.id.list);
        assertEquals(30, workouts.getWrappedList().getCount());
        // A position past the saved progress shows the limited-workouts toast instead of opening;
        // the item view may be null.
        workouts.getWrappedList().performItemClick(null, 5, 5);
        assertEquals(ctx.getString(R.string.limited_workouts_available), ShadowToast.getTextOfLatestToast());
        // The rating dialog appears only after a delay, so 3.5 s are idled before reading it.
        idle(3500);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Math Tricks?", ((TextView) rate.findViewById(R.id.txt_title_rateme)).getText().toString());
        // Later leads to the store dialog, and cancelling that must leave rate_stage at 2.
        rate.findViewById(R.id.rate_later).performClick();
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.store_rating_title_1), ((TextView) store.findViewById(R.id.titleCalc)).getText().toString());
        store.findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, AppUtils.rateState(ctx).getInt("rate_stage", 0));
        ChapterStickyListActivity again = start(ChapterStickyListActivity.class, workout(0, false));
        // The second list must not leave the window untouchable, and after idling it must not
        // raise a new prompt.
        assertEquals(0, again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        idle(3500);
        assertEquals(0, AppUtils.promptCount);
        assertEquals(store, ShadowDialog.getLatestDialog());
        // Clicks go to the first list activity; position 1 opens level 2, so positions map to
        // level plus one.
        workouts.getWrappedList().performItemClick(null, 1, 1);
        Intent open = next(list, WorkoutActivity.class);
        assertEquals(R.string.addition, open.getIntExtra("chapterId", 0));
        assertEquals(2, open.getIntExtra("level", 0));
    }

    @Test
    public void workoutDetailStartsModesTogglesFavouriteAndGoesBack() {
        // commit() writes synchronously, so the flag is stored before WorkoutActivity reads it.
        ctx.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isWorkoutModeViewed", true).commit();
        WorkoutActivity locked = start(WorkoutActivity.class, workout(2, false));
        assertEquals("Basics 2", text(locked, R.id.header_groupname));
        assertEquals("Level 2 of 30", text(locked, R.id.header_group_details));
        // Level 2 is not reached yet: the lock shows, task mode only toasts, while practice and
        // the tutor lesson still open.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_icon).getVisibility());
        locked.findViewById(R.id.taskModeButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Task Mode is locked."));
        locked.findViewById(R.id.practiceModeButton).performClick();
        assertTrue(next(locked, ArithmeticPractise.class).getBooleanExtra("isPractise", false));
        locked.findViewById(R.id.header_title_info).performClick();
        assertTrue(next(locked, LearnTricksActivity.class).getBooleanExtra("tutorMode", false));
        View star = locked.findViewById(R.id.favorite_button);
        star.performClick();
        assertTrue(star.isSelected());
        // Favourites are stored as chapter:level strings, here "addition:2", under the settings
        // prefs name.
        assertTrue(AppUtils.getComponent(ctx).getRepository().load(utils.SettingsUtils.getPrefsName(ctx)).contains("addition:2"));
        locked.onBackPressed();
        assertEquals(R.string.addition, next(locked, ChapterStickyListActivity.class).getIntExtra("chapterId", 0));

        Bundle fromFavorites = workout(1, false);
        fromFavorites.putBoolean("IS_FROM_FAVORITES", true);
        // Entering from favourites at level 1 shows no lock, starts task mode with isPractise
        // false and returns to MainActivity with SHOW_FAVORITES on back.
        WorkoutActivity open = start(WorkoutActivity.class, fromFavorites);
        assertEquals(View.GONE, open.findViewById(R.id.lock_icon).getVisibility());
        open.findViewById(R.id.taskModeButton).performClick();
        assertFalse(next(open, ArithmeticPractise.class).getBooleanExtra("isPractise", true));
        assertTrue(GameUtils.isLevelCompleted(R.string.addition, 1));
        open.onBackPressed();
        assertTrue(next(open, MainActivity.class).getBooleanExtra("SHOW_FAVORITES", false));
    }

    @Test
    public void summaryPagesShowStatsPieAndLineChart() {
        // Two problems at 50% in 0:42, with times 2.5 and 4 s and scores 40 and 50; the pie and
        // line charts are checked against these arrays.
        SessionSummary summary = new SessionSummary(2, "Addition · Level 1", 50, "0:42",
                new String[]{"3 + 4", "5 + 8"}, new float[]{2.5f, 4f}, new int[]{40, 50});
        Bundle extras = new Bundle();
        extras.putInt("chapterId", R.string.addition);
        extras.putParcelable("sessionSummary", summary);
        DialogAdaptiveFeedbackUtil pages = start(DialogAdaptiveFeedbackUtil.class, extras);
        // 100 ms lets the pager bind its first page before the counts are read.
        idle(100);
        assertEquals("2", text(pages, R.id.count));
        assertEquals("50%", text(pages, R.id.percent));
        assertEquals("0:42", text(pages, R.id.duration));
        ViewPager2 pager = pages.findViewById(R.id.summary_pager);
        // Jumping without smooth scroll makes page 1 current at once; idling binds it.
        pager.setCurrentItem(1, false);
        idle(100);
        PieChart pie = pages.findViewById(R.id.chart);
        assertEquals(2, pie.getData().getDataSet().getEntryCount());
        assertEquals("5 + 8", pie.getData().getDataSet().getEntryForIndex(1).getLabel());
        pager.setCurrentItem(2, false);
        idle(100);
        LineChart line = pages.findViewById(R.id.lineChart);
        // The second point's y is the second score, 50.
        assertEquals(50, line.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0);
        pages.findViewById(R.id.btn_continue).performClick();
        // Continue must finish with the EndTest ordinal as result code.
        assertEquals(ResultAction.EndTest.ordinal(), shadowOf(pages).getResultCode());
    }

    @Test
    public void resultScreenCountsByTypeAndLeadsOn() {
        Bundle round = workout(2, false);
        ArrayList<ResultItem> results = new ArrayList<>();
        // Six items are passed, yet the list is expected to show 4, the sum of noOfCorrect and
        // noOfIncorrect.
        for (String problem : Arrays.asList("3 + 4", "5 + 8", "6 + 6", "9 + 2", "1 + 1", "2 + 2")) {
            ResultItem item = new ResultItem();
            item.setProblemText(problem);
            results.add(item);
        }
        round.putParcelableArrayList("resultList", results);
        round.putSerializable("type", GameType.CountDown);
        round.putSerializable("taskStatus", TaskStatus.Completed);
        round.putInt("noOfCorrect", 3);
        round.putInt("noOfIncorrect", 1);
        round.putInt("currentScore", 30);
        round.putLong("countDownTime", 60);
        DialogResultActivity result = start(DialogResultActivity.class, round);
        assertEquals("Time Up", text(result, R.id.title));
        assertEquals("Your score in 60s: ", text(result, R.id.heading));
        assertEquals("Correct: 3", text(result, R.id.correctvalue));
        assertEquals("28", text(result, R.id.scorevalue));
        assertEquals(4, ((android.widget.ListView) result.findViewById(R.id.resultList)).getCount());
        assertEquals("Next level: Basics 1.", text(result, R.id.dcl_tv));
        result.findViewById(R.id.playagain).performClick();
        // Play again must carry the current score forward.
        assertEquals(30, next(result, ArithmeticPractise.class).getIntExtra("currentScore", 0));
        result.findViewById(R.id.home).performClick();
        next(result, MainActivity.class);
        result.findViewById(R.id.okClick).performClick();
        assertEquals(R.string.addition, next(result, ChapterStickyListActivity.class).getIntExtra("chapterId", 0));
    }

    @Test
    public void countdownStartsTheRoundOrLeadsBackWithoutAnimations() {
        // The lifecycle stops at resume, without postCreate or visible, and the countdown shows 3
        // until 3.1 s pass.
        CountDownActivity countdown = Robolectric.buildActivity(CountDownActivity.class,
                new Intent(ctx, CountDownActivity.class).putExtras(workout(1, true))).create().start().resume().get();
        assertEquals("3", text(countdown, R.id.txt_countdown));
        idle(3100);
        assertEquals("Start!", text(countdown, R.id.txt_countdown));
        assertTrue(next(countdown, ArithmeticPractise.class).getBooleanExtra("isPractise", false));

        // With the animator scale at 0 the countdown shows a dialog instead, whose positive button
        // leads back to the chapter list.
        Settings.Global.putFloat(ctx.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0);
        CountDownActivity still = start(CountDownActivity.class, workout(1, true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted so its intent is queued.
        idle(0);
        assertEquals(R.string.addition, next(still, ChapterStickyListActivity.class).getIntExtra("chapterId", 0));
    }
}
