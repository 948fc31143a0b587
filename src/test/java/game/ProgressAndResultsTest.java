/*
 * Covers level progress, premium access, result-code mapping, session summaries and worked
 * explanations. ProgressTracker.saveLevel writes progress that AppUtils and GameUtils read back
 * for the same activity, and AppUtils holds static state (justCompleted and getProgress) that is
 * reset or read right after a save. Result items and summaries go through a Parcel, so the figures
 * checked are the ones that survive marshalling.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import a5.ProgressTracker;
import common.AppUtils;
import data.WorkoutRepository;
import entity.Workout;
import feedback.FeedbackCards;
import feedback.TrickFeedback;
import model.ResultAction;
import modes.GameType;
import results.ResultItem;
import session.SessionSummary;
import summary.SessionSummaryBuilder;

@RunWith(RobolectricTestRunner.class)
public class ProgressAndResultsTest {

    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @Test
    public void savedLevelUnlocksTheNextAndReadsBackCompleted() throws Exception {
        int addition = R.string.addition;
        // The flag is static and shared across tests, so it is cleared first; the assertion then
        // shows this save set it.
        AppUtils.justCompleted = false;
        assertTrue(AppUtils.isLevelLocked(1, addition, activity));
        new ProgressTracker(activity).saveLevel("addition", 1);
        assertTrue(AppUtils.justCompleted);
        assertTrue(AppUtils.isLevelUnlocked(1, addition, activity));
        assertTrue(AppUtils.isLevelLocked(2, addition, activity));
        assertTrue(GameUtils.isLevelCompleted(addition, 1));
        assertFalse(GameUtils.isLevelCompleted(addition, 2));
        ArrayList<Workout> workouts = WorkoutRepository.getWorkouts(activity, addition);
        // Addition has 30 workouts; only the first two entries are unlocked after the save.
        assertEquals(30, workouts.size());
        assertTrue(workouts.get(1).isUnlocked() && !workouts.get(2).isUnlocked());

        new ProgressTracker(activity).saveLevel("addition", 3);
        // After saving level 3, two of 30 levels count as done, and 2 * 100 / 30 truncates to 6
        // percent.
        assertEquals(6, GameUtils.getChapterProgress(addition, activity).getPercent());
        assertArrayEquals(new int[]{2, 30}, AppUtils.getProgress());
        assertEquals("Basics 2", GameUtils.getNextLevelName(addition, activity));
        // Turning the chapter's id back into a workout id gives the addition resource again.
        assertEquals(addition, GameUtils.resolveWorkoutId(GameUtils.getChapter(addition, activity).getChapterId(), activity));
    }

    @Test
    public void onlyPracticeAccessIsPremium() {
        assertTrue(AppUtils.shouldShowLock(activity));
        // The ad-free flag alone does not make the user premium; only accessPracticeMode does, and
        // it also hides the lock.
        activity.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("isAdFree", true).commit();
        assertFalse(AppUtils.isPremium(activity));
        activity.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("accessPracticeMode", true).commit();
        assertTrue(AppUtils.isPremium(activity) && !AppUtils.shouldShowLock(activity));
    }

    @Test
    public void resultCodesMapToActionsAndCancelToNA() {
        for (ResultAction action : ResultAction.values())
            assertEquals(action, ResultAction.fromValue(action.ordinal()));
        assertEquals(ResultAction.NA, ResultAction.fromValue(Activity.RESULT_CANCELED));
        assertEquals(ResultAction.NA, ResultAction.fromValue(Activity.RESULT_OK));
        assertEquals(ResultAction.NA, ResultAction.fromValue(99));
    }

    private static <T> T reparcel(T value, java.util.function.BiConsumer<Parcel, T> write,
                                  java.util.function.Function<Parcel, T> read) {
        Parcel parcel = Parcel.obtain();
        write.accept(parcel, value);
        // Rewinding to position 0 makes the read start from the data just written.
        parcel.setDataPosition(0);
        return read.apply(parcel);
    }

    @Test
    public void summaryFiguresComeFromTheResults() {
        ArrayList<ResultItem> items = new ArrayList<>();
        // Four items with texts "10 + 1" to "13 + 1" and times 0 to 3, where only the last three
        // carry the checked icon, so 3 of 4 gives 75 percent.
        for (int i = 0; i < 4; i++) {
            ResultItem item = new ResultItem();
            item.setProblemText("1" + i + " + 1");
            item.setTimeTaken(i);
            if (i > 0) item.setStatusIcon(R.drawable.ic_checked);
            items.add(item);
        }
        ArrayList<ResultItem> sent = reparcel(items, Parcel::writeTypedList, p -> p.createTypedArrayList(ResultItem.CREATOR));
        // The first build, with 30 seconds, is only there to leave a stored session, so recent
        // sessions later shows two entries of 75.
        new SessionSummaryBuilder(activity, 7, R.string.addition, sent, GameType.Practise, "addition", 5, 30).build();
        SessionSummary summary = reparcel(new SessionSummaryBuilder(activity, 7, R.string.addition, sent,
                GameType.Practise, "addition", 5, 95).build(), (p, s) -> s.writeToParcel(p, 0), SessionSummary.CREATOR::createFromParcel);
        assertEquals(4, summary.getCount());
        assertEquals(75, summary.getPercent());
        // 95 seconds is shown as "1:35".
        assertEquals("1:35", summary.getDuration());
        assertEquals("Addition · Level 7", summary.getTitle());
        assertEquals("12 + 1", summary.getQuestionData()[2]);
        // Question data follows item order, so index 2 is "12 + 1", and answer data holds each
        // item's time, so index 3 is 3.
        assertEquals(3f, summary.getAnswerData()[3], 0);
        assertArrayEquals(new int[]{75, 75}, summary.getRecentSessions());
    }

    @Test
    public void explanationsEndWithTheAnswer() {
        // Each case lists the type, two operands and the value the explanation must end with; the
        // square case ignores its second operand of 0.
        String[][] cases = {{"addition", "47", "38", "85"}, {"subtraction", "85", "38", "47"},
                {"multiply", "23", "7", "161"}, {"division", "84", "7", "12"}, {"square", "47", "0", "2209"},
                {"percentage", "15", "80", "12"}};
        for (String[] c : cases)
            assertTrue(c[0], FeedbackCards.getFeedback(activity, c[0], Integer.parseInt(c[1]), Integer.parseInt(c[2]))
                    .steps.endsWith("= " + c[3]));
        // The trick explanations also end with the product: 87 x 11 = 957 and 35 squared = 1225.
        assertTrue(TrickFeedback.getFeedback(activity, "x11", 87, 11).steps.endsWith("= 957"));
        assertTrue(TrickFeedback.getFeedback(activity, "sq5", 35, 35).steps.endsWith("= 1225"));
    }
}
