/*
 * Screen for one level of a chapter group, opened with a group index, a level number and a
 * favorites-origin flag in the intent extras. onCreate reads those extras, binds the views,
 * records the level as the last one visited, and fills the header and an auto-scrolling pager of
 * trick pages. It then wires the task, practice and tutorial buttons, sets up the favorite star
 * and loads a footer banner. On the first visit it shows two chained showcase hints. The task and
 * practice buttons reuse the incoming extras bundle, add a mode flag, open ArithmeticPractise and
 * finish this screen; task mode also saves progress and is refused while the level is locked. Back
 * navigation goes either to the favorites list or to the chapter list, depending on the origin
 * flag.
 */
package com.obremex.mathstricks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.snackbar.Snackbar;

import common.AppUtils;

import common.LifecycleHelper;

import game.GameUtils;

import utils.SettingsUtils;

import common.AdUnits;

import adapter.TricksPagerAdapter;

import pages.TrickPages;

import F4.FavoritesViewModelFactory;

import L5.FavoritesViewModel;

import widget.FavoriteButton;

import a5.ProgressTracker;

public class WorkoutActivity extends BaseAdActivity {

    private TextView titleText, progressText, detailText, taskButton, practiceButton, tutorButton;
    private ImageView lockIcon;
    /**
     * Holds the repeating pager runnable so onDestroy can remove it from the handler.
     */
    private Runnable autoScrollTask = null;
    private LifecycleHelper tracker;
    private CardView cardView;
    /**
     * The launch intent's extras bundle. The button handlers write their flags into this same
     * object and forward it to the next activity.
     */
    private Bundle extras;
    private ViewPager viewPager;

    private int groupIndex;
    /**
     * The level number is 1-based, since the page formulas and saveLastLevel subtract one. It
     * stays 0 when the intent carries no extras.
     */
    private int levelNumber;
    private final Handler handler = new Handler();
    private FavoritesViewModel viewModel;
    private boolean fromFavorites;

    private void openTutorial() {
        trackEvent("GroupInfo");

        // Gives the 1-based page that holds the level. With 5 levels per page, level 7 gives 6/5+1
        // = 2 and level 5 gives 4/5+1 = 1.
        int pageIndex = (levelNumber - 1) / GameUtils.getLevelsPerPage(groupIndex) + 1;

        Intent intent = new Intent(activityContext, LearnTricksActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(activityContext.getString(R.string.bundle_groupindex), groupIndex);
        bundle.putInt("headerPos", pageIndex);
        bundle.putBoolean("tutorMode", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The first hint targets the task button. Its hide callback builds the second hint on the
     * practice button, so the two always appear in that order.
     */
    private void showShowcase() {
        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(taskButton))
                .setContentTitle(R.string.workout_workout_mode_instr_title)
                .setContentText(R.string.workout_workout_mode_instr_content)
                .setStyle(R.style.CustomShowcaseTheme)
                .build();

        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);

        showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                // ignore
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseview) {
                // Follow up with the practice mode hint
                ShowcaseView showcaseView2 = new ShowcaseView.Builder(WorkoutActivity.this)
                        .setTarget(new ViewTarget(practiceButton))
                        .setContentTitle(R.string.workout_practise_mode_instr_title)
                        .setContentText(R.string.workout_practise_mode_instr_content)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .build();
                showcaseView2.show();
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseview) {
                // ignore
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseview) {
            }
        });

        showcaseView.show();
        // The viewed flag is saved as soon as the first hint is shown, so onCreate will not show
        // the hints again even if they are left unfinished.
        SharedPreferences wmPref = activityContext.getSharedPreferences("ShowCasePref", MODE_PRIVATE);
        SharedPreferences.Editor wmEd = wmPref.edit();
        wmEd.putBoolean("isWorkoutModeViewed", true);
        wmEd.apply();
    }

    private String getProgressText() {
        return GameUtils.getProgressLabel(groupIndex, levelNumber,activityContext);
    }

    private String getDetailText() {
        return GameUtils.getDetailLabel(groupIndex, levelNumber,activityContext);
    }

    private String getTitleText() {
        return GameUtils.getTitleLabel(groupIndex, levelNumber,activityContext);
    }

    private void saveLastLevel() {
        // Stores the zero-based level as a string and clears levelSaved, for AppUtils to act on
        // later.
        AppUtils.levelSaved = false;
        AppUtils.lastLevel = (levelNumber - 1) +"";
    }

    private void setupButtons() {

        // The lock state is computed once and captured by the task click handler, so unlocking
        // only takes effect after the activity is created again.
        boolean locked = AppUtils.isLevelLocked(levelNumber - 1,groupIndex, activityContext);

        // The lock icon appears only when locks are enabled and this level is locked; in every
        // other case it is hidden.
        if(AppUtils.shouldShowLock(activityContext)) {
            if (locked) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }
        }else{
            lockIcon.setVisibility(View.GONE);
        }

        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!locked) {
                    Bundle b = extras;

                    trackEvent("TaskMode");
                    Intent intent = new Intent(getApplicationContext(), ArithmeticPractise.class);
                    b.putBoolean("isPractise", false);
                    b.putBoolean("IS_FROM_FAVORITES", fromFavorites);
                    intent.putExtras(b);

                    // Progress is saved with the chapter id and the 1-based level just before task
                    // mode opens.
                    saveProgress(groupIndex,levelNumber);

                    startActivity(intent);
                    // Finishing removes this screen, so back from practice goes through the
                    // practice activity's own navigation.
                    finish();
                } else {
                    Toast.makeText(activityContext, "Task Mode is locked. To unlock please clear the previous task. You can however access the Practice Mode.", Toast.LENGTH_LONG).show();
                }
            }
        });

        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle b = extras;
                trackEvent("PracticeMode");
                Intent intent = new Intent(getApplicationContext(), ArithmeticPractise.class);
                b.putBoolean("isPractise", true);
                b.putBoolean("IS_FROM_FAVORITES", fromFavorites);

                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        });

        // The header info button may be absent from the layout, hence the null check.
        if(tutorButton != null) {
            tutorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                openTutorial();
                }
            });
        }
    }

    private void refreshHeader() {
        if (titleText != null) {
            titleText.setText(getTitleText());
        }

        progressText.setText(getProgressText());
        detailText.setText(getDetailText());

        // The pager is optional in the layout; without it, no adapter or auto-scroll is created.
        if (viewPager != null) {
            setupViewPager();
        }
    }

    private void setupViewPager() {
        // Uses the same page formula as openTutorial, so the pager shows the trick pages for the
        // level's section.
        int currentPage = (levelNumber - 1) / GameUtils.getLevelsPerPage(groupIndex) + 1;
        TrickPages tricks = new TrickPages(this, groupIndex, currentPage);

        TricksPagerAdapter adapter = new TricksPagerAdapter(getSupportFragmentManager(), tricks.getPages());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, with a 150 px gap between
        // pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(150);

        startAutoScroll(adapter.getCount());
    }

    private void bindViews() {
        cardView = findViewById(R.id.tt);
        taskButton = findViewById(R.id.taskModeButton);
        practiceButton = findViewById(R.id.practiceModeButton);
        titleText = findViewById(R.id.header_groupname);
        progressText = findViewById(R.id.header_group_details);
        tutorButton = findViewById(R.id.header_title_info);
        detailText = findViewById(R.id.header_groupdesc);
        // Lets a long description scroll inside its TextView instead of being clipped.
        detailText.setMovementMethod(ScrollingMovementMethod.getInstance());
        lockIcon = findViewById(R.id.lock_icon);
        viewPager = findViewById(R.id.pager);
    }

    private void loadBannerAd(){
        // When ads are off, this returns before adView is created, so the base class lifecycle
        // code skips it.
        if (!AppUtils.shouldShowAds(this)) return;

        adContainer = findViewById(R.id.bannerContainer);
        adContainer.setVisibility(View.VISIBLE);

        boolean isConnectionRequired = AppUtils.shouldWarnOffline(activityContext);
        // When an offline warning is required and there is no network, the container stays visible
        // but empty and a toast explains why.
        if(isConnectionRequired && !AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.ad_connection_msg), Toast.LENGTH_LONG);
            return;
        }

        adView = new AdManagerAdView(this);
        adView.setAdUnitId(AdUnits.getAdUnitId(this, AdUnits.Placement.PRACTICE_FOOTER));
        // Clears any earlier child so the container holds only this banner.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        BaseAdActivity.loadAdView(adView, this, "WorkoutActivity");
    }

    private void setupViewModel() {

        View favoritesLayout = findViewById(R.id.favorites_layout);
        // With favorites disabled, the layout is hidden but keeps its space, and viewModel stays
        // null. toggleFavorite is only attached after this point.
        if(!AppUtils.favoritesEnabled){
            if(favoritesLayout != null)
            favoritesLayout.setVisibility(View.INVISIBLE);
            return;
        }

        FavoriteButton favoriteButton = new FavoriteButton(this, findViewById(R.id.favorite_button));

        FavoritesViewModelFactory factory = new FavoritesViewModelFactory(getApplication(),
                SettingsUtils.getPrefsName(this),
                AppUtils.getComponent(this).getRepository()
        );

        // The ViewModel is scoped to this activity; the factory supplies the application, the
        // preferences name and the repository. The star starts in the state stored for this
        // chapter id and level.
        viewModel = new ViewModelProvider(this, factory).get(FavoritesViewModel.class);
        String chapterId = GameUtils.getChapter(groupIndex, this).getChapterId();
        // set initial star state
        favoriteButton.setFavorite(viewModel.isFavorite(chapterId, levelNumber));

        // listen for star taps
        favoriteButton.setOnToggleListener(this::toggleFavorite);

    }

    /**
     * The first step runs after 2 seconds, then every 3 seconds, because the runnable reposts
     * itself until onDestroy removes it. The index wraps to the start: with total 4, item 3 gives
     * next 4, which becomes 0.
     */
    private void startAutoScroll(int total) {
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= total) next = 0;
                viewPager.setCurrentItem(next);
                handler.postDelayed(autoScrollTask, 3000);
            }
        };
        handler.postDelayed(autoScrollTask, 2000);
    }

    private void toggleFavorite(boolean isStarred) {
        // A favorite is keyed by the chapter id plus the level number, the same pair used for the
        // initial star state.
        String chapterId = GameUtils.getChapter(groupIndex, this).getChapterId();
        viewModel.setFavorite(chapterId, levelNumber, isStarred);

        String msg = isStarred
                ? getString(R.string.as_favorite)
                : getString(R.string.msg_remove_favorite);
        Snackbar.make(findViewById(R.id.favorite_button), msg, Snackbar.LENGTH_SHORT).show();
    }

    public void saveProgress(int group, int level) {
        // A new ProgressTracker is created on each call and given the chapter id looked up for the
        // group.
        new ProgressTracker(activityContext).saveLevel(GameUtils.getChapter(group, activityContext).getChapterId(), level);
    }

    public void trackEvent(String action){
        // Analytics failures, including failed group-name lookups, are only printed, so they never
        // block the click that triggered them.
        try {
            String subj = GameUtils.getGroupName(groupIndex,activityContext) ;
            String levelNo = String.valueOf(levelNumber);
            AppUtils.logEvent(activityContext, "mtw_workout_dialog", action, subj, levelNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // From favorites, back opens MainActivity with SHOW_FAVORITES in a new task; otherwise it
        // opens the chapter list for the same group. Either way this screen finishes and
        // super.onBackPressed is not called.
        if(fromFavorites){
            intent = new Intent(WorkoutActivity.this, MainActivity.class);
            intent.putExtra("SHOW_FAVORITES", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            intent = new Intent(WorkoutActivity.this, ChapterStickyListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(activityContext.getString(R.string.bundle_groupindex), groupIndex);
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);
        // This must come after super.onCreate, which is where activityContext is assigned.
        this.tracker = new LifecycleHelper(activityContext);
        this.extras = getIntent().getExtras();
        // Without extras, groupIndex, levelNumber and fromFavorites keep their defaults of 0, 0
        // and false.
        if (extras != null) {
            this.groupIndex = extras.getInt(activityContext.getString(R.string.bundle_groupindex));
            this.levelNumber = extras.getInt("level");
            this.fromFavorites = getIntent().getBooleanExtra("IS_FROM_FAVORITES", false);
        }

        // Views are bound first because every step after this reads them; the header and buttons
        // depend on groupIndex and levelNumber read above.
        bindViews();
        saveLastLevel();
        refreshHeader();
        setupButtons();
        setupViewModel();
        loadBannerAd();

        SharedPreferences pref = activityContext.getSharedPreferences("ShowCasePref", MODE_PRIVATE);
        boolean isWorkoutModeViewed = pref.getBoolean("isWorkoutModeViewed", false);
        if (!isWorkoutModeViewed) {
            showShowcase();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops it from touching viewPager after the activity is
        // destroyed.
        if (autoScrollTask != null) handler.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The tracker pauses before the base class pauses the banner and resumes only after the
        // base class onResume.
        tracker.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.resume();
    }

}
