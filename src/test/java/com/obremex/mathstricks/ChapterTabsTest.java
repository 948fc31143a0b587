/*
 * Checks the chapter-related screens: the chapter list tab, the favourites tab filled from
 * WorkoutActivity's star, the quick-tour wizard and the skill development card. Fragments are
 * hosted in Host, an empty BaseAdActivity, and next checks each started intent's target before its
 * extras are read. Preferences written by one screen are read back by another, so the order of
 * steps in each test matters.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obremex.mathstricks.util.charts.SkillDevelopmentCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a5.ProgressTracker;
import app.fragments.ChapterListFragment;
import app.fragments.FavoritesFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class ChapterTabsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Hosts fragments in a BaseAdActivity with nothing added on top.
     */
    public static class Host extends BaseAdActivity {
    }

    /**
     * commitNow adds the fragment at once, and idling then runs the work its list posts.
     */
    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void chaptersTabOpensTappedChapterAndRecordsIt() {
        Host host = host(ChapterListFragment.newInstance(0));
        ListView list = host.findViewById(R.id.chapter_list);
        assertEquals(7, list.getCount());
        assertEquals("Multiplication", text(list.getChildAt(2), android.R.id.text1));
        // Tapping row 2 opens that chapter, adds 1 to its count in game_statistics under the
        // chapter name and finishes the host.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(R.string.multiplication, next(host, ChapterStickyListActivity.class).getIntExtra("chapterId", 0));
        assertEquals(1, ctx.getSharedPreferences("game_statistics", Context.MODE_PRIVATE).getInt("Multiplication", 0));
        assertTrue(host.isFinishing());
    }

    @Test
    public void favouriteStarredOnWorkoutShowsAndOpensIt() {
        Fragment empty = FavoritesFragment.newInstance(1);
        host(empty);
        // With no favourites, the fragment's whole view is a TextView showing the empty message.
        assertEquals(ctx.getString(R.string.favorites_empty), ((TextView) empty.getView()).getText().toString());

        // The workout showcase is marked viewed before WorkoutActivity is built, then its star
        // button stores addition level 2 as a favourite.
        ctx.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isWorkoutModeViewed", true).commit();
        Bundle b = new Bundle();
        b.putInt("chapterId", R.string.addition);
        b.putInt("level", 2);
        Robolectric.buildActivity(WorkoutActivity.class, new Intent(ctx, WorkoutActivity.class).putExtras(b))
                .setup().get().findViewById(R.id.favorite_button).performClick();

        // A new FavoritesFragment reads the stored favourite and lists it as its only row.
        Host host = host(FavoritesFragment.newInstance(1));
        StickyListHeadersListView list = host.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        // The sticky-header list wraps each row in a WrapperView; getItem returns the row itself
        // without its header.
        View row = ((WrapperView) list.getWrappedList().getChildAt(0)).getItem();
        assertEquals("Addition · Level 2", text(row, android.R.id.text1));
        row.performClick();
        Intent open = next(host, WorkoutActivity.class);
        assertEquals(R.string.addition, open.getIntExtra("chapterId", 0));
        assertEquals(2, open.getIntExtra("level", 0));
        assertTrue(open.getBooleanExtra("IS_FROM_FAVORITES", false));
        assertTrue(host.isFinishing());
    }

    @Test
    public void quickTourStepsThroughPagesAndDoneOpensChapter() {
        Bundle b = new Bundle();
        b.putInt("chapterId", R.string.squares);
        WizardQuickTourActivity tour = Robolectric.buildActivity(WizardQuickTourActivity.class,
                new Intent(ctx, WizardQuickTourActivity.class).putExtras(b)).setup().get();
        View next = tour.findViewById(R.id.next), decor = tour.getWindow().getDecorView();
        // Three pages, with the filled dot marking the current one.
        assertEquals("●  ○  ○  ", text(decor, R.id.pageIndicator));
        next.performClick();
        assertEquals("○  ●  ○  ", text(decor, R.id.pageIndicator));
        assertEquals("NEXT", text(decor, R.id.next));
        next.performClick();
        assertEquals(2, ((ViewPager) tour.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("DONE", text(decor, R.id.next));
        // Back on the last page leaves the tour open, and the next tap on DONE opens the chapter
        // list and finishes the tour.
        tour.onBackPressed();
        assertFalse(tour.isFinishing());
        next.performClick();
        assertEquals(R.string.squares, next(tour, ChapterStickyListActivity.class).getIntExtra("chapterId", 0));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void skillCardShowsCategoriesFromProgressAndFallsBackToChunks() {
        ProgressTracker progress = new ProgressTracker(ctx);
        // Stores addition levels 1 to 7 as completed.
        for (int level = 1; level <= 7; level++) progress.saveLevel("addition", level);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SkillDevelopmentCard card = new SkillDevelopmentCard(host, Robolectric.buildAttributeSet().build());
        // At level 8 the card shows three categories and a summary row for the three not listed,
        // six in all. The overall bar reports 7 of 30 levels.
        card.setSkill(R.string.addition, 8);
        assertEquals("Addition skill development", text(card, R.id.title));
        assertEquals("Level 8", text(card, R.id.levelText));
        ViewGroup rows = card.findViewById(R.id.levelList);
        assertEquals(4, rows.getChildCount());
        assertEquals("Basics", text(rows.getChildAt(0), R.id.levelName));
        assertEquals("Completed", text(rows.getChildAt(0), R.id.levelStatus));
        assertEquals("In progress", text(rows.getChildAt(1), R.id.levelStatus));
        assertEquals("Locked", text(rows.getChildAt(2), R.id.levelStatus));
        assertEquals("+ 3 more categories", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals(7, ((ProgressBar) card.findViewById(R.id.overallProgress)).getProgress());
        assertEquals("7 of 30 levels completed", text(card, R.id.progressText));
        assertEquals("3 more levels to complete Tens and ones", text(card, R.id.statusMessage));

        // Decimals has no saved progress, and its rows fall back to generic names such as
        // "Category 2".
        card.setSkill(R.string.decimals, 1);
        assertEquals(2, rows.getChildCount());
        assertEquals("Category 2", text(rows.getChildAt(1), R.id.levelName));

        // Percentage levels 11 to 17 fall in the second row's ten levels, so that row reads 7/10.
        for (int level = 11; level <= 17; level++) progress.saveLevel("percentages", level);
        card.setSkill(R.string.percentages, 12);
        assertEquals("7/10", text(rows.getChildAt(1), R.id.levelProgressText));
    }
}
