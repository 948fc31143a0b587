/*
 * Exercises the app's outer screens: the splash delay, the main tabs and settings menu, and the
 * workout section's tabs. The section's tabs depend on the static AppUtils.favoritesTabEnabled and
 * the SHOW_FAVORITES extra. It also covers the language check that restarts the app and the banner
 * lifecycle in BaseAdActivity. Tests change static flags and the default locale, and @After puts
 * them back because they outlive each test in the same JVM.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.tabs.TabLayout;

import app.fragments.WorkoutSectionFragment;
import common.AppUtils;
import language.LanguageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /** A screen with a banner, as the practice screens have. */
    public static class BannerScreen extends BaseAdActivity {
        /**
         * Records the ad view calls in the order the base activity makes them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Both base-class fields are set before loadAdView runs, and the ad-free test later
            // reads adContainer's visibility.
            adContainer = new LinearLayout(this);
            // The overrides record pause, resume and destroy instead of passing them to the ad
            // SDK.
            adView = new AdManagerAdView(this) {
                @Override public void pause() { calls.add("pause"); }
                @Override public void resume() { calls.add("resume"); }
                @Override public void destroy() { calls.add("destroy"); }
            };
            adView.setAdUnitId("test-banner");
            adContainer.addView(adView);
            setContentView(adContainer);
            loadAdView(adView, this, "Test");
        }
    }

    @After
    public void reset() {
        Locale.setDefault(Locale.US);
        AppUtils.favoritesTabEnabled = true;
    }

    @Test
    public void splashOpensMainAfterOneSecondAndChecksReferrerOnce() {
        SplashScreensActivity splash = Robolectric.setupActivity(SplashScreensActivity.class);
        // Nothing is started before the one-second delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(splash.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getBoolean("referrer_checked", false));
    }

    private static String tabTitles(View root) {
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        // Joins tab texts with single spaces; trim drops the trailing one.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(' ');
        return titles.toString().trim();
    }

    /**
     * The flag is set before the activity is built so the section reads it when it creates its
     * tabs; main serves only as the intent's context.
     */
    private static View workoutSection(MainActivity main, boolean favoritesTab, boolean showFavorites) {
        AppUtils.favoritesTabEnabled = favoritesTab;
        Intent intent = new Intent(main, MainActivity.class).putExtra("SHOW_FAVORITES", showFavorites);
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : shown.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkoutSectionFragment) return fragment.getView();
        }
        throw new AssertionError("no workout section");
    }

    @Test
    public void mainShowsSectionTabsAndMenuOpensSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Workout Tricks Shorts", tabTitles(main.getWindow().getDecorView()));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workoutSectionTabsFollowFlagsAndFavoritesExtraOpensSecondTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View section = workoutSection(main, true, false);
        assertEquals("Chapters Favorites Games", tabTitles(section));
        assertEquals(0, ((ViewPager2) section.findViewById(R.id.viewPager)).getCurrentItem());

        section = workoutSection(main, true, true);
        assertEquals(1, ((ViewPager2) section.findViewById(R.id.viewPager)).getCurrentItem());

        // Without the favorites tab the extra still selects index 1, which is then Games.
        section = workoutSection(main, false, true);
        assertEquals("Chapters Games", tabTitles(section));
        assertEquals(1, ((ViewPager2) section.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void savedLanguageWrapsContextAndNewLanguageRestartsApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Matching language and saved_language means no restart, and the activity's resources use
        // the Hindi locale.
        LanguageManager.prefs(app).edit().putString("language", "hi").putString("saved_language", "hi").apply();
        AppUtils.needsLanguageSetup = true;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("hi", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A language that differs from the saved one restarts the app through the splash screen
        // with CLEAR_TASK. It saves the new language and clears needsLanguageSetup.
        LanguageManager.prefs(app).edit().putString("language", "te").apply();
        AppUtils.needsLanguageSetup = true;
        Robolectric.setupActivity(MainActivity.class);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreensActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("te", AppUtils.getSavedLanguage());
        assertFalse(AppUtils.needsLanguageSetup);
    }

    @Test
    public void bannerFollowsActivityAndHidesForAdFreeUsers() {
        ActivityController<BannerScreen> controller = Robolectric.buildActivity(BannerScreen.class).setup();
        BannerScreen screen = controller.get();
        // setup already resumed once, so the expected order is resume, then pause, resume, pause
        // and destroy.
        controller.pause().resume().pause().destroy();
        assertEquals(List.of("resume", "pause", "resume", "pause", "destroy"), screen.calls);

        // With isAdFree set in paymentDetails, a new screen hides the container and never calls
        // the ad view.
        screen.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("isAdFree", true).apply();
        BannerScreen adFree = Robolectric.buildActivity(BannerScreen.class).setup().get();
        assertEquals(View.GONE, adFree.adContainer.getVisibility());
        assertTrue(adFree.calls.isEmpty());
    }
}
