/*
 * Gathers process-wide static state and helpers used across the app: feature switches, ad and
 * payment checks, analytics logging, the daily reminder alarm, level locks and the rating prompt
 * state. init must run first, since getSavedLanguage and getAppContext depend on the stored
 * application context. Paid states are read from the paymentDetails preferences on every call
 * rather than cached. Counters and switches live in static fields and reset with the process.
 */
package common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.reminder.ReminderReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import data.FavoritesRepository;
import game.GameUtils;
import language.LanguageManager;
import model.Language;

/**
 * The app's global helper: feature flags, ad and purchase state, analytics and small shared
 * utilities. All members are static.
 */
public class AppUtils {
    /** Set once per process: the first screen checks whether the chosen language needs a restart. */
    public static boolean needsLanguageSetup = true;
    public static boolean adsEnabled = true;
    public static String adFreePrice;
    public static String practiceAccessPrice;

    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept rather than the one passed, so a static field never
        // holds on to an activity.
        appContext = context.getApplicationContext();
    }

    public static AdSize getAdSize(AppCompatActivity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Adaptive banners take their width in dp; for example, 1080 px at density 2.625 gives 411
        // dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                (int) (metrics.widthPixels / metrics.density));
    }

    public static boolean shouldShowAds(Context context) {
        // Ads show only while the global switch is on and no ad-free purchase is recorded; either
        // one alone turns them off.
        return adsEnabled && !context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE)
                .getBoolean("isAdFree", false);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** The language the app was last set up in; the chosen one is LanguageManager's. */
    public static String getSavedLanguage() {
        // Before init, or with nothing saved, the English code is returned.
        return appContext == null ? Language.ENGLISH.getCode()
                : LanguageManager.prefs(appContext).getString("saved_language", Language.ENGLISH.getCode());
    }

    public static void logEvent(Context context, String eventName, String type, String label, String value) {
        Bundle params = new Bundle();
        // Null arguments are left out of the bundle rather than sent as empty parameters.
        if (type != null) params.putString("type", type);
        if (label != null) params.putString("label", label);
        if (value != null) params.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public static void trackEvent(Context context, String category, String action, String label, String value) {
        // The category becomes the event name and the action becomes the type parameter.
        logEvent(context, category, action, label, value);
    }

    public static void referFriend(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The share text embeds a store link built from this package's name.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.refer_friend_message,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.refer_friend)));
    }

    /** Schedules the daily practice reminder at 18:00; it repeats until cancelled. */
    public static void scheduleNotifications(Context context) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 18);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        // If 18:00 today has passed, the first alarm moves to tomorrow: called at 19:30 it first
        // fires the next day at 18:00, and called at 17:00 it fires the same day.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Request code 0 and the same intent give the same PendingIntent on each call, so
        // rescheduling replaces the earlier alarm instead of adding one; inexact repeating lets
        // the system shift delivery.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
    }

    // Practice engine: workout locks, purchase state and progress flags.
    public static boolean displayModeEnabled = true;
    public static boolean levelSaved;
    public static String lastLevel;
    public static boolean justCompleted;
    private static final int[] progress = new int[2];

    /** The first level is open; any other once the level before it is completed. */
    public static boolean isLevelUnlocked(int levelIndex, int chapterId, Context context) {
        // Called before the completion check; its return value is not used.
        GameUtils.getCatalogue(context);
        // Index 0 is always unlocked; any other depends only on GameUtils' record for this chapter
        // and index.
        return levelIndex == 0 || GameUtils.isLevelCompleted(chapterId, levelIndex);
    }

    public static boolean isLevelLocked(int levelIndex, int chapterId, Context context) {
        return !isLevelUnlocked(levelIndex, chapterId, context);
    }

    /** Premium users may open locked levels for practice, so they are shown no lock. */
    public static boolean shouldShowLock(Context context) {
        // Only the practice-access purchase removes the lock; the ad-free purchase does not.
        return !isPremium(context);
    }

    /** Set only by the purchase of practice access. */
    public static boolean isPremium(Context context) {
        return context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE)
                .getBoolean("accessPracticeMode", false);
    }

    /** {completed, total} levels of the chapter whose progress was read last. */
    public static int[] getProgress() {
        // The shared array itself is returned, so callers see and can change the same two values.
        return progress;
    }

    // Tricks screens: ad switches, counters, banner and native ads, network state, stack tips.
    public static boolean adsDisabled = false;
    public static boolean hideAds = false;
    /** Screens counted toward the next interstitial, which is requested from the threshold on. */
    public static int interstitialCounter = 0;
    public static int interstitialThreshold = 3;
    public static int stackTricksCount = 0;

    public static boolean nativeAdsEnabled(Context context) {
        return shouldShowAds(context);
    }

    /** A native ad is kept by the screen showing it, so only a BaseAdActivity can take one. */
    public static boolean nativeAdsBlocked(Activity activity) {
        // Must be checked before loadNativeAd, which casts the activity to BaseAdActivity.
        return !(activity instanceof BaseAdActivity);
    }

    public static void loadNativeAd(Activity activity, String adUnitId, int count) {
        // Requests up to count ads in one load; each ad that arrives is handed to the activity's
        // setNativeAd, and a failure is only logged.
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(((BaseAdActivity) activity)::setNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e("NATIVEAD", "Failed to load ad: " + error.getMessage());
                    }
                })
                .build().loadAds(new AdRequest.Builder().build(), count);
    }

    public static void loadBannerAd(AdView adView, AppCompatActivity activity, String screen) {
        // The size is set before loadAd because the banner needs it to request an ad; the screen
        // name only labels the failure log.
        adView.setAdSize(getAdSize(activity));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e("ADVIEW", screen + ": failed to load ad: " + error.getMessage());
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Feature flag: offline users are told why no banner shows. */
    public static boolean shouldWarnOffline(Context context) {
        // Always true in this code, so the warning is never turned off here.
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that exists but
        // is not connected.
        return network != null && network.isConnected();
    }

    /** The first count stack-trick tips: positions in R.array.array_tutorial_images. */
    public static List<Integer> getStackTips(int count, Context context) {
        List<Integer> tips = new ArrayList<>();
        // Positions run from 0 to count-1 in order: count 3 gives [0, 1, 2], and zero or a
        // negative count gives an empty list.
        for (int i = 0; i < count; i++) tips.add(i);
        return tips;
    }

    // Number games: static level data (stats.LevelStats) reads progress through this.
    public static Context getAppContext() {
        return appContext;
    }

    // Workout and practice screens: interstitial pacing, chapter names, favourites, rating nudge.
    public static int appLaunches;
    public static int adLaunchThreshold = 3;
    public static boolean useChapterNames = true;
    public static String chapterName;
    public static boolean favoritesEnabled = true;
    public static boolean favoritesTabEnabled = true;
    public static boolean gamesTabEnabled = true;
    private FavoritesRepository repository;

    public static AppUtils getComponent(Context context) {
        // Each call builds a new instance with its own FavoritesRepository; nothing is cached, so
        // two calls give two repositories.
        AppUtils component = new AppUtils();
        component.repository = new FavoritesRepository(context);
        return component;
    }

    public FavoritesRepository getRepository() {
        return repository;
    }

    // Favourites tab: the favourites component under its other names.
    public static AppUtils getInstance(Context context) {
        // Same as getComponent, so it too returns a fresh instance on each call.
        return getComponent(context);
    }

    public FavoritesRepository getGameStore() {
        // Returns the same repository as getRepository.
        return repository;
    }

    public static boolean isAdEnabled(Context context) {
        return shouldShowAds(context);
    }

    // The rating nudge's stage and opt-out live in the "rate_me" preferences.
    public static Analytics analytics;
    public static int promptCount;
    public static int rateStage = 1;
    public static boolean limitPrompts = true;

    public static void initAnalytics(Context context) {
        // analytics stays null until this runs, so it must precede any use of the field.
        analytics = new Analytics(FirebaseAnalytics.getInstance(context));
    }

    public static SharedPreferences rateState(Context context) {
        return context.getSharedPreferences("rate_me", Context.MODE_PRIVATE);
    }

    /** 0: rated or gave feedback, so no more prompts; 1: later, so the next stage. */
    public static void saveRateState(Context context, int state) {
        // State 0 sets the opt-out for good; any other value advances the in-memory stage and
        // saves it, so with rateStage at 1 the saved stage becomes 2.
        if (state == 0) rateState(context).edit().putBoolean("dont_show_again", true).apply();
        else rateState(context).edit().putInt("rate_stage", ++rateStage).apply();
    }

    public static void logRateAction(String name, int level, boolean liked, int choice, boolean askAgain, Context context) {
        // The type string joins the choices: liked, choice 2 and asking again give "liked 2
        // again"; name becomes the label and level the value.
        logEvent(context, "mtw_rate", (liked ? "liked " : "not liked ") + choice + (askAgain ? " again" : ""), name, String.valueOf(level));
    }

    public static boolean isRatingEnabled(Context context) {
        // Always true, so this check never switches the rating prompt off.
        return true;
    }

    /** The app's analytics: user properties and events. */
    public static class Analytics {
        private final FirebaseAnalytics firebase;

        Analytics(FirebaseAnalytics firebase) {
            this.firebase = firebase;
        }

        public void setProperty(String name, String value) {
            firebase.setUserProperty(name, value);
        }

        public void logEvent(String name, Bundle params) {
            firebase.logEvent(name, params);
        }
    }

    /** No screen hides the games tab: it shows wherever gamesTabEnabled allows it. */
    public static boolean isGamesTabHidden(Context context) {
        // Always false here, so only the gamesTabEnabled flag decides.
        return false;
    }
}
