/*
 * Runs one practice session inside a single content container: a mode screen comes first, then the
 * calculator screen, then the result screen, each replacing the previous one under its own tag.
 * The `params` bundle comes from the launching intent and is shared by all steps. It is passed to
 * the calculator and forwarded, sometimes modified, to whichever activity comes next. When a
 * result action is picked, the activity may first show an interstitial, loaded in `onStart` once
 * the launch counter reaches its threshold. The ad's dismiss or failed-show callback then resumes
 * navigation through `pendingAction`. Codes returned from activities started through
 * `resultLauncher` are routed to `handleNavigation`.
 */
package com.obremex.mathstricks;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import common.AdUnits;
import game.GameUtils;

import app.fragments.CalculatorViewFragment;
import fragments.ModeFragment;
import fragments.ResultFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import model.ResultAction;

import common.AppUtils;
import common.LifecycleHelper;

import org.json.JSONException;

public class ArithmeticPractise extends BaseAdActivity implements ModeFragment.ModeListener, CalculatorViewFragment.SessionListener, ResultFragment.ResultActionListener, ResultFragment.ResultHost {


    private RelativeLayout rootLayout;
    /**
     * Read from the extras in `onCreate` and left at 0 when there are none; used for logging and,
     * minus one, as the chapter name.
     */
    private int level = 0;
    private boolean fromFavorites;
    /**
     * Null when the activity starts without extras; the Switch and EndTest branches modify it in
     * place before passing it on.
     */
    private Bundle params;
    /**
     * Set only once an interstitial load actually begins. It stops `onStart` from requesting again
     * and gates every attempt to show the ad.
     */
    private boolean interstitialRequested = false;
    /**
     * Holds a loaded ad until it is shown, fails to load, or is dropped because ads are disabled.
     */
    private InterstitialAd interstitialAd;
    private final boolean initialFlag = false;
    private boolean adsDisabled = false;
    /**
     * Stored just before the interstitial is shown, so the dismiss or failed-show callback knows
     * where to navigate afterwards.
     */
    private ResultAction pendingAction = ResultAction.NA;
    private LifecycleHelper adLifecycle;
    /**
     * Null after recreation or after a failed commit; readers fall back to looking up the fragment
     * by its tag.
     */
    private CalculatorViewFragment calculatorFragment;
    /**
     * Becomes true when the result screen is committed and is never reset within this instance.
     */
    private boolean resultShown = false;

    private ActivityResultLauncher resultLauncher;
    private int chapterNumber;


    /**
     * The tag is one of the three that `noFragmentsVisible` checks.
     */
    private void showPractiseFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        ModeFragment frag = new ModeFragment();
        transaction.replace(R.id.fExContent, frag, "fragment1"); //replacing the instance of fragment
        transaction.commit();
    }

    /**
     * Turns a result action into the next screen and always finishes this activity afterwards,
     * including in the default case.
     */
    private void navigateAfterAd(ResultAction action) {

        switch (action) {

            case EndTest: {
                Intent intent = new Intent(ArithmeticPractise.this, WorkoutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Next Task");
                // Advances the stored level by one before forwarding, so level 3 starts the
                // workout at level 4.
                params.putInt("level", params.getInt("level") + 1);
                intent.putExtras(params);
                startActivity(intent);
                break;
            }
            case PlayAgain: {

                Intent intent = new Intent(ArithmeticPractise.this, ArithmeticPractise.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Play Again");
                intent.putExtras(params);
                startActivity(intent);
                break;
            }
            case Home: {

                Intent intent = new Intent(ArithmeticPractise.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Home");
                startActivity(intent);
                break;
            }

            case Switch: {

                Intent intent = new Intent(ArithmeticPractise.this, ArithmeticPractise.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Switch Task");
                // A missing key reads as true here, so an absent flag is forwarded as false.
                params.putBoolean("isPractise", !params.getBoolean("isPractise", true));
                intent.putExtras(params);
                startActivity(intent);
                break;
            }
            // Ok and NA both return to the chapters; only Ok logs the event and updates the shared
            // chapter name.
            case Ok: {
                goToChapters(true);
                break;
            }
            case NA: {
                goToChapters(false);
                break;
            }
            default:
                break;
        }
        finish();
    }

    /**
     * With `fromFavorites` set, it opens the main screen showing favorites and returns before any
     * chapter-name update. Otherwise it opens the chapter list for `chapterNumber`. When `ok` is
     * true, it stores the name for index `level - 1`: with level 5 that is the level name for
     * index 4, or the text "4". A JSONException leaves the previous name in place.
     */
    private void goToChapters(boolean ok) {
        if (ok)
            logWorkoutEvent("Ok");

        if (fromFavorites) {
            Intent intent = new Intent(ArithmeticPractise.this, MainActivity.class);
            intent.putExtra("SHOW_FAVORITES", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(ArithmeticPractise.this, ChapterStickyListActivity.class);
        Bundle data = new Bundle();
        data.putInt(activityContext.getString(R.string.chapter_key), chapterNumber);
        intent.putExtras(data);
        if (ok) {
            if (AppUtils.useChapterNames) {
                try {
                    AppUtils.chapterName = GameUtils.getLevelName(chapterNumber, (level - 1), activityContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                AppUtils.chapterName = "" + (level - 1);
        }
        startActivity(intent);
    }

    /**
     * Returns before setting the flag when ads are hidden or disabled, so a later `onStart` may
     * try again.
     */
    private void requestInterstitial() {
        if (AppUtils.hideAds || adsDisabled) return;
        interstitialRequested = true;

        loadInterstitialAd();
    }

    // Helper to load an interstitial
    private void loadInterstitialAd() {
        InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;                // keep a reference
                        Log.i("ArithmeticPractise", "onAdLoaded");

                        // Dismissal and a failed show both continue with `pendingAction`, so the
                        // chosen navigation still happens once the ad is out of the way.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    /** Called when ad is dismissed */
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("ArithmeticPractise", "The ad was dismissed.");
                                        navigateAfterAd(pendingAction);
                                    }

                                    /** Called when ad fails to show */
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d("ArithmeticPractise", "The ad failed to show.");
                                        navigateAfterAd(pendingAction);
                                    }

                                    /** Called when ad is shown */
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared once shown, so a later action in this instance
                                        // navigates directly instead of reusing the ad.
                                        interstitialAd = null;
                                        Log.d("ArithmeticPractise", "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ArithmeticPractise", loadAdError.getMessage());
                        // The request flag stays true, so `onStart` does not retry the load in
                        // this instance.
                        interstitialAd = null;
                    }
                });
    }

    private void resumeAds() {

    }

    /**
     * Builds the footer ad view in code, with its unit id taken from `AdUnits` for the practice
     * footer placement. Clearing the container first leaves it holding only this one view.
     */
    private void showBannerAd() {
        if (AppUtils.hideAds || adsDisabled) return;


        adContainer = (LinearLayout) findViewById(R.id.adContainer);
        adContainer.setVisibility(View.VISIBLE);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(AdUnits.getAdUnitId(this, AdUnits.Placement.PRACTICE_FOOTER));

        adContainer.removeAllViews();
        adContainer.addView(adView);
        loadAdView(adView, this, "ArithmeticPractise");
    }

    /**
     * Play again and switch always navigate at once. Any other action shows the loaded
     * interstitial instead, defers navigation to the ad callbacks, and resets the shared launch
     * counter to 0 so the count toward the next ad starts over.
     */
    @Override
    public void onActionSelected(ResultAction action) {
        // Play again and switch shouldn't show immediate full-screen ad
        if (!action.equals(ResultAction.PlayAgain) && !action.equals(ResultAction.Switch)) {
            // Show interstitial if requested and loaded
            if (interstitialRequested && interstitialAd != null) {
                AppUtils.appLaunches = 0;
                if (adsDisabled) {
                    interstitialAd = null;
                    return;
                }
                pendingAction = action;
                try {
                    interstitialAd.show(ArithmeticPractise.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // If pop-up ad not yet loaded or we hit other actions -> just navigate
        navigateAfterAd(action);
    }

    /**
     * The calculator receives the same `params` bundle as its arguments. If the commit throws, the
     * field is reset to null so later code uses the tag lookup.
     */
    @Override
    public void showCalculatorFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        calculatorFragment = new CalculatorViewFragment();
        calculatorFragment.setArguments(params);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.fExContent, calculatorFragment, "fragment2"); //replacing the instance of fragment
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            calculatorFragment = null;
        }
    }

    /**
     * `onCreate` uses this check so that, when the system restores fragments after recreation, a
     * second mode screen is not stacked on top.
     */
    public boolean noFragmentsVisible() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ModeFragment frag1 = (ModeFragment) fragmentManager.findFragmentByTag("fragment1");
        CalculatorViewFragment frag2 = (CalculatorViewFragment) fragmentManager.findFragmentByTag("fragment2");
        ResultFragment frag3 = (ResultFragment) fragmentManager.findFragmentByTag("fragment3");
        // All of them are null if none are visible
        return frag1 == null && frag2 == null && frag3 == null;
    }

    public ActivityResultLauncher getResultLauncher() {
        return resultLauncher;
    }

    /**
     * Each result code is converted with `ResultAction.fromValue` and handled by
     * `handleNavigation`. Registration happens in `onCreate` because activity-result registration
     * must occur before the activity is started.
     */
    protected ActivityResultLauncher createResultLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleNavigation(ResultAction.fromValue(result.getResultCode()))
        );
    }

    public boolean isFragment3Shown() {
        return resultShown;
    }

    /**
     * Unlike `navigateAfterAd`, only the branches that launch another screen finish this activity.
     * EndTest and Resume act on the calculator screen and keep the activity open. Quit shows a
     * loaded interstitial with NA pending, which later leads to `goToChapters(false)`.
     */
    protected void handleNavigation(ResultAction action) {

        switch (action) {
            case PlayAgain: {
                Intent intent = new Intent(activityContext, ArithmeticPractise.class);
                intent.putExtras(params);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case Home: {
                Intent intent = new Intent(activityContext, MainActivity.class);
                if (fromFavorites)
                    intent.putExtra("SHOW_FAVORITES", true);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case Switch: {
                Intent intent = new Intent(activityContext, ArithmeticPractise.class);
                // With no default, a missing flag reads as false and is forwarded as true, the
                // reverse of the Switch branch in `navigateAfterAd`.
                params.putBoolean("isPractise", !params.getBoolean("isPractise"));
                intent.putExtras(params);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case Quit: {
                if (interstitialRequested && interstitialAd != null) {
                    AppUtils.appLaunches = 0;
                    if (adsDisabled) {
                        interstitialAd = null;
                        return;
                    }
                    pendingAction = ResultAction.NA;
                    try {
                        interstitialAd.show(ArithmeticPractise.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                goToChapters(false);
                finish();
                break;
            }
            case EndTest: {
                // After recreation the field is null; the restored fragment is found by its tag.
                if (calculatorFragment == null)
                    calculatorFragment = (CalculatorViewFragment) getSupportFragmentManager().findFragmentByTag("fragment2");
                calculatorFragment.finishSession();
                break;
            }
            // Asks the calculator for a new problem, using the tag lookup when the field is null;
            // any exception is printed and the activity stays open.
            case Resume:
                try {
                    // Add safety check for calculatorFragment
                    if (calculatorFragment != null) {
                        calculatorFragment.refreshProblem(true);
                    } else {
                        Log.w("ArithmeticPractise", "CalculatorViewFragment is null, cannot generate next problem");
                        // Try to get the fragment from the fragment manager
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        CalculatorViewFragment fragment = (CalculatorViewFragment) fragmentManager.findFragmentByTag("fragment2");
                        if (fragment != null) {
                            fragment.refreshProblem(true);
                        } else {
                            Log.e("ArithmeticPractise", "Could not find CalculatorViewFragment to generate next problem");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Logs under the workout category with the chapter title and current level; exceptions from
     * building or sending the event are printed and ignored, so navigation continues.
     */
    public void logWorkoutEvent(String evtName) {
        try {
            AppUtils.logEvent(activityContext, "mtw_workout", evtName, GameUtils.getChapterTitle(chapterNumber, activityContext), String.valueOf(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the workout screen with `params` unchanged, so the level is not advanced and no
     * interstitial is shown.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ArithmeticPractise.this, WorkoutActivity.class);
        intent.putExtras(params);
        startActivity(intent);
        finish();
    }

    /**
     * `adsDisabled` must be set before `showBannerAd`, which checks it. The shared launch counter
     * grows on every creation, including recreation, and `onStart` compares it with the threshold.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arithmetic_practise);
        adsDisabled = !AppUtils.shouldShowAds(this);
        showBannerAd();
        MTWApplication myApp = (MTWApplication) this.getApplication();

        // Obtain a reference to the Lifecycle Helper
        adLifecycle = new LifecycleHelper(activityContext);
        // Counts this launch toward the interstitial threshold.
        AppUtils.appLaunches++;
        params = getIntent().getExtras();
        if (params != null) {
            level = params.getInt("level");
            chapterNumber = params.getInt(activityContext.getString(R.string.chapter_key));
            fromFavorites = getIntent().getBooleanExtra("IS_FROM_FAVORITES", false);
        }
        rootLayout = findViewById(R.id.rootLayout);

        // Adds the mode screen only when no tagged screen survived recreation.
        if (noFragmentsVisible())
            showPractiseFragment();

        resultLauncher = createResultLauncher();
    }


    /**
     * Drops the interstitial reference so the loaded ad is not kept past this activity.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Pauses the helper before the superclass, mirroring `onResume`, which resumes it after the
     * superclass.
     */
    @Override
    protected void onPause() {
        adLifecycle.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAds();
        adLifecycle.resume();
    }

    /**
     * Requests at most one interstitial per instance. With a threshold of 3, the third creation
     * since the last reset triggers a load.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppUtils.appLaunches >= AppUtils.adLaunchThreshold && !interstitialRequested)
            requestInterstitial();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The result screen receives the session data as its arguments. `resultShown` is set before
     * the commit, so `isFragment3Shown` reports true even if the commit throws.
     */
    @Override
    public void onSessionFinished(Bundle data) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        ResultFragment frag3 = new ResultFragment();
        frag3.setArguments(data);
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top);
        transaction.replace(R.id.fExContent, frag3, "fragment3"); //replacing the instance of fragment
        // Allowing state loss lets a session that ends in the background still show its result.
        resultShown = true;
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
