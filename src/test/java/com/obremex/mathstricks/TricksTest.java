/*
 * Checks the content screens: the tricks tab's expandable chapter list, the lesson pager in plain
 * and tutor modes, the wizard pager with its ad banner, the trainer list and one tutorial
 * fragment. The assertions compare visible text and drawable resource ids with the app's
 * resources, so editing a lesson string or image changes what these tests expect. Helpers build
 * activities from loosely typed extras and read text or image ids from child views.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.fragments.ImageTextFragment;
import model.TrickItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TricksTest {

    /**
     * extras alternates key and value; a value must be Boolean or Integer, since anything else
     * fails the Integer cast, and an odd count throws ArrayIndexOutOfBoundsException. For
     * ("chapterId", R.string.addition, "tutorMode", false) it puts an int extra, then a boolean
     * one.
     */
    private static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int imageRes(View parent, int id) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tricksTabExpandsGroupAndOpensLevelLesson() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the tab posts the page change; idling runs it so the list exists below.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = main.findViewById(R.id.expandable_list);
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // Child 0 is the first group's header row.
        View group = list.getChildAt(0);
        assertEquals("Addition", text(group, R.id.title_group_header));
        assertEquals("Add numbers in your head, left to right", text(group, R.id.subtitle_group_header));

        // Clicking the header toggles the group. Once group 0 is open, flat position 0 is its
        // header and positions 1 onward its levels, so position 2 is the second level, whose
        // lesson array is lesson_addition_2.
        list.performItemClick(group, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(0));
        assertEquals(R.drawable.expand_less, imageRes(group, R.id.image_indicator));
        View level = list.getChildAt(2);
        assertEquals("Two-digit numbers", text(level, R.id.title_group_child));

        list.performItemClick(level, 2, 1);
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnTricksActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(R.string.addition, lesson.getIntExtra("chapterId", 0));
        assertEquals(R.array.lesson_addition_2, lesson.getIntExtra("contentResId", 0));

        // A second click collapses the group and the indicator must switch back.
        list.performItemClick(group, 0, 0);
        assertEquals(R.drawable.expand_more, imageRes(group, R.id.image_indicator));
    }

    @Test
    public void lessonPagesWithDotsVideoAndClose() {
        LearnTricksActivity lesson = start(LearnTricksActivity.class, "chapterId", R.string.addition,
                "contentResId", R.array.lesson_addition_1, "isResIdAnArray", false, "tutorMode", false);
        ViewPager pager = lesson.findViewById(R.id.view_pager_tricks_list);
        // The pager keeps the neighbouring page built, so both children exist before any swipe.
        View first = pager.getChildAt(0);
        View second = pager.getChildAt(1);
        assertEquals("47 + 38", text(first, R.id.question));
        assertTrue(text(first, R.id.answer).endsWith("70 + 15 = 85."));
        assertEquals(R.drawable.trick_image_a, imageRes(first, R.id.image));
        assertEquals(View.VISIBLE, first.findViewById(R.id.discover_video).getVisibility());
        // Only the first page here carries a video link; the second keeps its space but hides the
        // button.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.discover_video).getVisibility());

        first.findViewById(R.id.discover_video).performClick();
        Intent video = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith("mental+addition+tens+and+ones"));

        LinearLayout dots = lesson.findViewById(R.id.viewPagerCountDots);
        // The current page's dot is 120 px wide; after moving on, dot 1 must take that width.
        assertEquals(120, dots.getChildAt(0).getLayoutParams().width);
        TextView next = lesson.findViewById(R.id.tricksNextButton);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(120, dots.getChildAt(1).getLayoutParams().width);
        // On the last page the next button reads Close, and a further click finishes the lesson.
        assertEquals("Close", next.getText().toString());
        next.performClick();
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void tutorModeShowsChapterPageOrItsLast() {
        // headerPos picks the chapter page shown first; the division case expects an out-of-range
        // position to fall back to the chapter's last page.
        LearnTricksActivity tutor = start(LearnTricksActivity.class,
                "chapterId", R.string.subtraction, "headerPos", 2, "tutorMode", true);
        ViewPager pager = tutor.findViewById(R.id.view_pager_tricks_list);
        assertEquals("73 − 29", text(pager.getChildAt(0), R.id.question));

        tutor = start(LearnTricksActivity.class, "chapterId", R.string.division, "headerPos", 9, "tutorMode", true);
        pager = tutor.findViewById(R.id.view_pager_tricks_list);
        assertEquals("Is 738 divisible by 3?", text(pager.getChildAt(0), R.id.question));
    }

    @Test
    public void wizardHasFourLivePagesAndBannerUnlessOfflineOrAdFree() {
        WizardStackTricksActivity wizard = start(WizardStackTricksActivity.class, "chapterId", R.string.squares);
        ViewPager pager = wizard.findViewById(R.id.pager);
        // An offscreen limit of 3 keeps all four pages built, so child 3 can be read without
        // paging.
        assertEquals(3, pager.getOffscreenPageLimit());
        assertEquals(4, pager.getChildCount());
        assertEquals("Your turn", text(pager.getChildAt(3), R.id.stack_heading));
        LinearLayout banner = wizard.findViewById(R.id.bannerAdContainer2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        // With no active network the next start adds no ad view and shows a toast instead.
        shadowOf((ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wizard = start(WizardStackTricksActivity.class, "chapterId", R.string.squares);
        assertEquals(0, ((LinearLayout) wizard.findViewById(R.id.bannerAdContainer2)).getChildCount());
        assertEquals(wizard.getString(R.string.no_internet_ads), ShadowToast.getTextOfLatestToast());

        // apply() updates the in-memory preferences at once, so the next start already reads
        // isAdFree and hides the container.
        wizard.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("isAdFree", true).apply();
        wizard = start(WizardStackTricksActivity.class, "chapterId", R.string.squares);
        assertEquals(View.GONE, wizard.findViewById(R.id.bannerAdContainer2).getVisibility());
    }

    @Test
    public void trainerListsTheChapterItems() {
        TrainerActivity trainer = start(TrainerActivity.class, "chapterId", R.string.multiplication, "headerPos", 3);
        assertEquals("Multiplication", text(trainer.getWindow().getDecorView(), R.id.textViewTitle));
        ListView list = trainer.findViewById(R.id.list_view);
        // 16 items for this chapter; getView with a null convert view inflates a fresh row for the
        // last one.
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("45 × 65", ((TrickItem) list.getAdapter().getItem(0)).getQuestion().toString());
        assertEquals("48 × 25", text(list.getAdapter().getView(15, null, list), android.R.id.text1));
    }

    @Test
    public void tutorialPageShowsItsImage() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ImageTextFragment page = ImageTextFragment.newInstance(1);
        // commitNow runs the transaction at once, so page.getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(R.drawable.trick_image_b, imageRes(page.getView(), R.id.imageTutorials));
    }
}
