/*
 * Lists one chapter's workouts under sticky section headers, shows the chapter's completion as a
 * percentage and a pie chart, and hosts the rating dialogs that follow a finished workout.
 * onCreate reads the chapter id from the launching extras before anything that uses it, then
 * builds the toolbar, chart and animated list. Tapping an unlocked item, or any item for premium
 * users, opens WorkoutActivity and closes this screen. Each onResume scrolls the list to the block
 * for the current level. When AppUtils.justCompleted is set, it also logs a level-up, locks touch
 * for three seconds and may then chain the rate prompt, feedback and store-rating dialogs, which
 * record choices through AppUtils.
 */
package com.obremex.mathstricks;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import adapter.WorkoutListAdapter;

import ads.BannerAdView;

import chart.ProgressChart;

import common.AppUtils;
import common.LifecycleHelper;

import counter.UsageCounter;

import data.WorkoutRepository;

import entity.Workout;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;

import nudge.NudgeDialogManager;

import org.json.JSONException;

import screen.ScreenType;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stats.ChapterProgress;

import game.GameUtils;

import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

public class ChapterStickyListActivity extends BaseAdActivity {
    private PieChart pieChart;
    private Toolbar toolbar;
    private TextView progressText;
    private AppCompatActivity activity;
    private LifecycleHelper sessionTimer;
    /**
     * Stays -1 when the activity starts without extras; otherwise onCreate replaces it, and it is
     * passed to every GameUtils, WorkoutRepository and analytics call here.
     */
    private int chapterId = -1;
    private MaterialCardView cardView;
    private StickyListHeadersListView stickyList;
    /**
     * Name of the chapter loaded in onCreate, sent with every rate-action log.
     */
    private String characterName;


    /**
     * Builds a plain-text block of device facts (API level, OS release, model, brand, and screen
     * size in pixels from the default display's metrics) and opens it as the body of a mailto link
     * through ACTION_VIEW, so whatever mail app handles the link does the sending. Called only
     * from the feedback dialog's positive button.
     */
    private void sendFeedbackEmail() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        String body ="\n----------------------------"+
                "\nApp Information"+
                "\n----------------------------"+
                "\nAPI Level: " + android.os.Build.VERSION.SDK_INT+
                "\nOS Version: Android " + android.os.Build.VERSION.RELEASE+
                "\nApp Version: 2.7.3.2"+
                "\nDevice: " + android.os.Build.MODEL+
                "\nBrand: " + android.os.Build.BRAND +
                "\nScreen: " + screenWidth+"x"+screenHeight+
                "\n----------------------------\n";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:support@app.example?subject=App feedback&body="+body+"\n");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Hands WorkoutActivity the chapter id under the key from R.string.id and the 1-based workout
     * level, then finishes so this list is not left on the back stack.
     */
    private void startWorkout(int workoutIndex){
        Intent intent = new Intent(activityContext,WorkoutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(activityContext.getString(R.string.id),chapterId);
        bundle.putInt("level",workoutIndex);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the chapter's progress from GameUtils and fills both the percent label and the pie
     * chart. A JSON error is rethrown unchecked, so bad saved progress stops the screen instead of
     * showing an empty chart.
     */
    private void updateProgress(){
        ChapterProgress progress = null;
        try {
            progress = GameUtils.getChapterProgress(chapterId, this);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        progressText.setText(progress.getPercent() +"%");
        ProgressChart pieChartHelper = new ProgressChart(activityContext);
        pieChartHelper.setProgress(progress);
        getString(R.string.progress);
        String chapterIntro = getString(chapterId)+" "+getString(R.string.intro);
        pieChartHelper.draw(pieChart,chapterIntro,true);

    }

    private void refreshView(){
    }

    /**
     * Titles the bar with the chapter's name and enables the Up arrow, which onOptionsItemSelected
     * routes to onBackPressed. chapterId must already be set.
     */
    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(GameUtils.getChapterName(chapterId,activityContext));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Records the level reached in the current chapter in two ways: as a user property holding the
     * chapter name with the level appended (a chapter named "Tables" at level 4 gives "Tables4"),
     * and as an event carrying the level and the chapter. Analytics is created lazily on first
     * use. Any failure is only printed, so logging never interrupts the screen.
     */
    public void logLevelUp(int level) {
        try {
            if(AppUtils.analytics == null){
                AppUtils.initAnalytics(activityContext);
            }
            AppUtils.analytics.setProperty("mtw_level_up", GameUtils.getChapterName(chapterId,activityContext) + level);
            Bundle bundle = new Bundle();

            bundle.putLong("level", level);
            bundle.putString("character", GameUtils.getChapterName(chapterId,activityContext));

            AppUtils.analytics.logEvent("mtw_workout_dialog", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes/no dialog reached from the rate prompt's "rate now" button; yes opens the feedback
     * email. Both answers log eventId with a suffix through logRatingEvent, e.g. "Algebra - 10"
     * becomes "Algebra - 10Feedback" or "Algebra - 10Feedback not".
     */
    public void showFeedbackDialog(String eventId, int level) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle(getString(R.string.rate_dialog_title_feedback));
        alertDialogBuilder.setMessage(getString(R.string.rate_dialog_message_feedback));

        // feedback button is clicked
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                sendFeedbackEmail();
                dialog.dismiss();
                logRatingEvent(eventId + "Feedback");
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.no), (dialog, id) -> {
            dialog.dismiss();
            logRatingEvent(eventId + "Feedback not");

        });
        Dialog mDialog = alertDialogBuilder.create();
        // Showing can fail once the activity's window is gone; the failure is only logged.
        try {
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Log.d("STICKYLIST", e.getMessage());
        }
    }

    public void showRatePrompt(String eventId, int level) {
        // Checks two stores: "rate_clicked" in the default preferences and "dont_show_again" in
        // the "rate_me" file. If either is true, the prompt is not shown.
        SharedPreferences pref = getSharedPreferences("rate_me", Context.MODE_PRIVATE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activityContext);
        boolean rateClick = sp.getBoolean("rate_clicked", false);
        boolean dontShow = pref.getBoolean("dont_show_again", false);

        if (rateClick || dontShow) {
            return;
        }

        // Resets the shared prompt counter each time the prompt is actually about to be built.
        AppUtils.promptCount = 0;
        View view = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(true);
        TextView tvTitleRateMe = (TextView) view.findViewById(R.id.txt_title_rateme);
        TextView tvMessageRateMe = (TextView) view.findViewById(R.id.txtMessage);
        View rateNowButton = view.findViewById(R.id.rate_now);
        View rateLaterButton = view.findViewById(R.id.rate_later);

        tvTitleRateMe.setText(R.string.rate_dialog_title_prompt);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Set window animation
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimationScaleUp;
        }
        // rateNowButton event is clicked
        rateNowButton.setOnClickListener((v) -> {
            alertDialog.dismiss();

            showFeedbackDialog(eventId, level);

            AppUtils.saveRateState(activityContext, 0);

            AppUtils.logRateAction(characterName, level,
                    false, 0, true,activityContext);
        });

        // "Later" opens the store-rating dialog.
        rateLaterButton.setOnClickListener( (v) -> {
            alertDialog.dismiss();
            showStoreRatingPrompt(eventId, level);
            AppUtils.logRateAction(characterName, level,
                    true, 0, true,activityContext);
        });

        try {
            // Showing is skipped once the activity is finishing or destroyed, since a dialog
            // cannot attach to a dead window.
            if (!isFinishing() && !isDestroyed()) {
                alertDialog.show();
            }
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Log.d("STICKYLIST", e.getMessage());
        }
        // Pins the dialog to the bottom of the screen. This runs after show, on the window fetched
        // before the dialog was shown.
        if (window != null) {
            if (!isFinishing() && !isDestroyed()) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        }
    }

    /**
     * Store-rating dialog whose title depends on AppUtils.rateStage: stages 1 to 4 each pick their
     * own string, and any other value falls back to stage 2's title.
     */
    public void showStoreRatingPrompt(String eventId, int level) {
        View view = getLayoutInflater().inflate(R.layout.store_rating, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(true);
        TextView tvTitleRateMe = (TextView) view.findViewById(R.id.titleCalc);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnStoreRating = (Button) view.findViewById(R.id.rate_on_store);

        String title = "";
        switch (AppUtils.rateStage) {
            case 1:
                title = getString(R.string.store_rating_title_1);
                break;
            case 2:
                title = getString(R.string.store_rating_title_2);
                break;
            case 3:
                title = getString(R.string.store_rating_title_3);
                break;
            case 4:
                title = getString(R.string.store_rating_title_4);
                break;
            default:
                title = getString(R.string.store_rating_title_2);
        }

        tvTitleRateMe.setText(title);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Set window animation
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimationScaleUp;
        }

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);


        // Cancelling saves rate state 1, while going to the store saves 0.
        btnCancel.setOnClickListener( (v) -> {
            alertDialog.dismiss();

            AppUtils.logRateAction(characterName, level,
                    true, 2, true,activityContext);

            AppUtils.saveRateState(activityContext,1);
        });

        btnStoreRating.setOnClickListener((v)-> {
            try {
                // Tries the store app's market: link first. If no app handles it, opens the same
                // listing in a browser through the https URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obremex.mathstricks")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obremex.mathstricks")));
            }
            alertDialog.dismiss();

            // Choosing the store also counts one TASK_LIST use.
            AppUtils.saveRateState(activityContext, 0);
            UsageCounter.increment(activityContext,ScreenType.TASK_LIST,1);
            AppUtils.logRateAction(characterName, level,
                    true, 1, false,activityContext);
        });
    }

    /**
     * Sends an "mtw_rating_dialog" event with the given label and the chapter name. Exceptions are
     * printed and swallowed.
     */
    public void logRatingEvent(String event) {
        try {
            AppUtils.trackEvent(activityContext, "mtw_rating_dialog", event,
                    GameUtils.getChapterName(chapterId,activityContext),
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a banner only when ads are enabled; otherwise the container keeps its layout
     * visibility. removeAllViews keeps the container to a single banner if this runs again.
     */
    protected void loadAd() {
        if(!AppUtils.isAdEnabled(this)){
            return;
        }
        adContainer = findViewById(R.id.llMain);
        adContainer.setVisibility(View.VISIBLE);
        adView = new BannerAdView(this);
        adView.setAdUnitId(getString(R.string.kid_friendly_banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        BaseAdActivity.loadAdView(adView, this, "TaskList");
    }

    /**
     * Maps the level from AppUtils.getProgress() to a list position in steps of five: 0 to 4 stays
     * at 0, 5 to 9 gives 5, 10 to 14 gives 10, and so on up to 30 for anything above 29. A level
     * of 12 thus selects position 10. The ifs are separate, but their ranges do not overlap, so at
     * most one adds.
     */
    public void scrollToProgress(){
        int[] progressSteps = {4, 9, 14, 19, 24, 29};
        int scrollValue = 0;
        int[] currentProgress = AppUtils.getProgress();
        int level = currentProgress[0];
        if (level > progressSteps[0] && level <= progressSteps[1]) {
            scrollValue += 5;
        } if (level > progressSteps[1] && level <= progressSteps[2]) {
            scrollValue += 10;
        } if (level > progressSteps[2] && level <= progressSteps[3]) {
            scrollValue += 15;
        } if (level > progressSteps[3] && level <= progressSteps[4]) {
            scrollValue += 20;
        } if (level > progressSteps[4] && level <= progressSteps[5]) {
            scrollValue += 25;
        } if (level > progressSteps[5]) {
            scrollValue += 30;
        }
        // Right after a completion, a level that closes a group moves the selection two rows up.
        // If GameUtils.getLevelsPerGroup returned 5, level 10 would select 8 instead of 10. The
        // level-up is logged as the next level.
        if(AppUtils.justCompleted) {
            if(level != 0 && (level % GameUtils.getLevelsPerGroup(chapterId)) == 0)
                scrollValue -= 2;
            logLevelUp(level +1);
        }
        stickyList.setSelection(scrollValue);
        // Runs after the list has applied the selection. Clearing justCompleted here limits the
        // rating flow to one run per completion. The window ignores touches until the delayed task
        // clears the flag 3000 ms later.
        stickyList.post(() -> {
            if(AppUtils.justCompleted) {
                AppUtils.justCompleted = false;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                new Handler().postDelayed(() -> {
                    // remove the previous flags and release our lock.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );

                    activityContext = ChapterStickyListActivity.this;
                    // The rate prompt needs every gate to pass: rating enabled, the nudge manager
                    // available and due, and either no prompt limit or the limit not yet reached.
                    // Its event id is the chapter name, " - " and the level. Any exception is
                    // printed and skipped.
                    if(AppUtils.isRatingEnabled(getApplicationContext())) {
                        try {
                            if (NudgeDialogManager.isAvailable(activityContext)){
                                NudgeDialogManager nudgeDialogManager = new NudgeDialogManager(activityContext);
                                if (nudgeDialogManager.isDue()) {
                                    if (!AppUtils.limitPrompts || !nudgeDialogManager.isLimitReached(activityContext)) {
                                        showRatePrompt(GameUtils.getChapterName(chapterId,activityContext) +" - "+ level, level);
                                    }
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                }, 3000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity afresh and closes this screen, instead of popping the back
        // stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_workouts);
        activity = this;
        sessionTimer = new LifecycleHelper(activityContext);
        cardView = findViewById(R.id.card_view);
        progressText = (TextView) findViewById(R.id.txt_progress);
        stickyList = (StickyListHeadersListView) findViewById(R.id.list);
        stickyList.setFitsSystemWindows(true);
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        // Ad setup failures are logged and do not stop the screen from loading.
        try {
            loadAd();
        } catch (Exception e) {
            Log.d("Admob_Exception",e.getMessage());
        }

        MTWApplication application = (MTWApplication) getApplication();
        // Extras must be read before setupToolbar and updateProgress, because both use chapterId.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chapterId = extras.getInt(activityContext.getString(R.string.id));
            characterName = GameUtils.getChapter(chapterId,this).getName();
        }

        setupToolbar();
        updateProgress();

        // The click handler reads each item's lock state from this list by position.
        final ArrayList<Workout> items = WorkoutRepository.getWorkouts(activityContext,chapterId);
        WorkoutListAdapter adapter = new WorkoutListAdapter(this, WorkoutRepository.getWorkouts(activityContext,chapterId),chapterId);
        // The adapter is wrapped twice, first in a fade-in animation, then in a decorator that
        // keeps sticky headers working on top of it. Both animators wait 500 ms before the first
        // item appears.
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
        StickyListHeadersAdapterDecorator animationAdapter = new StickyListHeadersAdapterDecorator(animAdapter);
        animationAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        animationAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyList.setAdapter(animationAdapter);

        // Open the workout screen when you click an item
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For non-premium users, locked items show a toast and do nothing more; a failing
                // toast is ignored. Otherwise position 0 starts level 1, position 1 starts level
                // 2, and so on.
                if(!items.get(position).isUnlocked() && !AppUtils.isPremium(activityContext)){
                    try{
                        Toast.makeText(activityContext, getString(R.string.limited_workouts_available), Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){

                    }
                    return;
                }
                startWorkout(position+1);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pauses sessionTimer here to pair with its resume in onResume.
        sessionTimer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
        // Runs on every resume: the scroll each time, the completion flow once after a completion.
        scrollToProgress();
        sessionTimer.resume();
    }
}
