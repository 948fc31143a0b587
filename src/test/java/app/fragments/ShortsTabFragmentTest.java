/*
 * Tests the Shorts tab of MainActivity against a local HTTP server that serves a stub JSON feed.
 * Before each test the server starts on a free port and its URL is written to
 * youtube_shorts_prefs, where the tab reads it. AsyncTask work runs inline, so a fetch is finished
 * by the time the looper idles. openShorts builds a fresh MainActivity on each call, which lets
 * tests check what carries over between instances: the cached list, favourites and the chosen
 * language. titles, row and emptyText read the RecyclerView rows and the empty-state views.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.obremex.mathstricks.MainActivity;
import com.obremex.mathstricks.R;
import com.sun.net.httpserver.HttpServer;

import feed.ShortsFeedServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortsTabFragmentTest {
    private HttpServer server;
    private MainActivity main;

    @Before
    public void startFeed() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress for
        // the URL.
        server = ShortsFeedServer.start(0, Path.of("stubs/feed/shorts.json"));
        prefs().edit().putString("feed_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/shorts").apply();
        // Runs paused-looper AsyncTask background work on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopFeed() {
        // Also runs after tests that already stopped the server to simulate a feed outage.
        server.stop(0);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("youtube_shorts_prefs", Context.MODE_PRIVATE);
    }

    /** Starts the main screen, opens its Shorts tab and returns the tab's view. */
    private View openShorts() {
        main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Selects the tab titled "Shorts" without smooth scrolling. If no title matches, no Shorts
        // fragment is found and the AssertionError below is thrown.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Shorts".contentEquals(tabs.getTabAt(i).getText())) {
                ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(i, false);
            }
        }
        // Idling lets the pager create the fragment and deliver the fetched or cached list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShortsTabFragment) return fragment.getView();
        }
        throw new AssertionError("no Shorts tab");
    }

    private static List<String> titles(View tab) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab.findViewById(R.id.videoList);
        List<String> titles = new ArrayList<>();
        // Collects nothing while the list is hidden, and only rows already laid out as children
        // are read.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.videoTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * position is a child index among laid-out rows, not an adapter position.
     */
    private static View row(View tab, int position, int id) {
        return ((RecyclerView) tab.findViewById(R.id.videoList)).getChildAt(position).findViewById(id);
    }

    private static String emptyText(View tab) {
        // The empty layout must be visible before its text counts as the message shown.
        assertTrue(tab.findViewById(R.id.emptyLayout).isShown());
        return ((TextView) tab.findViewById(R.id.emptyText)).getText().toString();
    }

    @Test
    public void showsFetchedVisibleVideosAndShowsTheCacheWhenTheFeedIsDown() {
        View tab = openShorts();
        List<String> fetched = titles(tab);
        assertEquals(5, fetched.size());
        assertEquals("Add 9 in one step", fetched.get(0));

        // With the feed down, a new activity must show exactly the titles fetched before, so the
        // list comes from a cache.
        server.stop(0);
        assertEquals(fetched, titles(openShorts()));
    }

    @Test
    public void emptyCacheAndNoFeedGiveErrorToastAndEmptyMessage() {
        // Stopping the server before the first open means nothing is cached, so only the error
        // toast and empty message remain.
        server.stop(0);
        View tab = openShorts();
        assertEquals(main.getString(R.string.error_loading_videos), ShadowToast.getTextOfLatestToast());
        assertEquals("No Shorts available", emptyText(tab));
    }

    @Test
    public void chipsAndSearchFilterWithTheirEmptyMessages() {
        View tab = openShorts();
        ChipGroup chips = tab.findViewById(R.id.chipGroup);
        // The chip at index 3 leaves only the two multiplication titles.
        chips.getChildAt(3).performClick();
        assertEquals(List.of("Multiply by 11 in your head", "Multiply by 5 the easy way"), titles(tab));

        EditText search = tab.findViewById(R.id.searchBox);
        // The search ignores case, since "BY 11" matches "by 11".
        search.setText("BY 11");
        assertEquals(List.of("Multiply by 11 in your head"), titles(tab));
        search.setText("cube");
        assertEquals("No Shorts found for \"cube\"", emptyText(tab));

        // The search is cleared first, so the empty message names the chip's category rather than
        // a query.
        search.setText("");
        chips.getChildAt(4).performClick();
        assertEquals("No Shorts found in Division category", emptyText(tab));
    }

    @Test
    public void favouriteIsKeptTapOpensVideoAndSharesFormatText() {
        View tab = openShorts();
        // Starring row 0 and then opening a new activity shows the favourite is stored and shown
        // with the filled star drawable.
        row(tab, 0, R.id.favoriteButton).performClick();
        tab = openShorts();
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(((ImageView)
                row(tab, 0, R.id.favoriteButton)).getDrawable()).getCreatedFromResId());

        tab.findViewById(R.id.shareAppButton).performClick();
        assertEquals("Learn fast mental math with Math Tricks: https://play.google.com/store/apps/"
                + "details?id=com.obremex.mathstricks\n" + main.getString(R.string.khan_academy), sharedText());
        row(tab, 0, R.id.shareButton).performClick();
        // The row share text holds the title, the watch URL and an app link with further query
        // parameters after the package id.
        assertTrue(sharedText().matches("Add 9 in one step\nhttps://www.youtube.com/watch\\?v=mtwAdd00001\n"
                + "More tricks in Math Tricks: .*details\\?id=com.obremex.mathstricks&.*"));

        // A browser is registered for the watch URL and unresolved activities are made to fail, so
        // tapping the row has to start exactly this view intent.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=mtwAdd00001"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(main.getApplication()).checkActivities(true);
        // Clearing the log makes the count below cover only this tap.
        ShadowLog.clear();
        ((View) row(tab, 0, R.id.videoTitle).getParent()).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.contains("shorts_video_open")).count());
    }

    private String sharedText() {
        // Sharing goes through a chooser, and the text is the EXTRA_TEXT of the intent it wraps.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void chosenLanguageRetitlesTheListAndIsKept() {
        View tab = openShorts();
        tab.findViewById(R.id.languageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 1 in the language dialog retitles the list in that language.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("एक कदम में 9 जोड़ें", titles(tab).get(0));

        // A new activity keeps the chosen language, and search matches titles in that language
        // too.
        tab = openShorts();
        assertEquals("एक कदम में 9 जोड़ें", titles(tab).get(0));
        ((EditText) tab.findViewById(R.id.searchBox)).setText("गुणा");
        assertEquals(2, titles(tab).size());
    }
}
