/*
 * Builds the trick pages in onCreate. onCreate picks a content loader from the tutorMode extra,
 * sets pageCount from the loaded items and then builds the pager. pageCount drives the adapter's
 * count, the dot indicator and the Next/Close label, so it must be set before initViews. The
 * shared interstitialCounter is incremented in onCreate and checked in onStart, which runs
 * afterwards, so this visit itself can reach the threshold. The banner view and the analytics
 * helper follow the activity's pause, resume and destroy calls.
 */
package com.obremex.mathstricks;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import common.LifecycleHelper;

import content.StackContentLoader;
import content.TutorContentLoader;

import common.AdUnits;

import video.VideoLauncher;

/**
 * Pages through trick items, taken from StackContentLoader or, in tutor mode, TutorContentLoader.
 * The Next button advances and finishes on the last page. A banner or native ad fills the bottom.
 * An interstitial is requested on start once the shared counter reaches its threshold; once
 * loaded, it is shown on the last page's Next, and closing it finishes the screen.
 */
public class LearnTricksActivity extends BaseAdActivity {

    private Bundle extras;

    private ViewPager tricksPager;
    private TricksPagerAdapter pagerAdapter;
    /**
     * Only one of the two loaders is created, depending on isTutorMode.
     */
    private StackContentLoader contentProvider;
    private TutorContentLoader tutorProvider;
    private int pageCount = 0;
    private Button nextButton;

    /**
     * Paused and resumed together with the activity in onPause and onResume.
     */
    private LifecycleHelper analytics;
    private String screenName = null;

    //region Ads
    private InterstitialAd interstitialAd;

    private AdView bannerAd;
    private LinearLayout bannerContainer;
    //endregion

    private LinearLayout videoContainer;

    /**
     * Shared between pages. The pager also builds neighbouring pages ahead of time, so after
     * instantiation this may hold a neighbour's URL. The video click handler therefore reloads it
     * from the current item before opening.
     */
    private String videoUrl;

    /**
     * Holds model.TrickItem objects that are cast on each access. It is replaced in onCreate by
     * the loader's list.
     */
    private List items = new ArrayList();
    private List extraItems = new ArrayList();

    private int chapterId;
    /**
     * Only the tutor loader uses this; the normal loader ignores it.
     */
    private int headerPos = 0;
    /**
     * Stays -1 when the extra is absent.
     */
    private int contentResId = -1;
    private boolean isResIdArray = false;
    private boolean isTutorMode;

    /**
     * Set before the load starts, so later onStart calls, such as returning from a video, do not
     * request a second interstitial even if the first load failed.
     */
    private boolean interstitialRequested = false;
    private boolean isAdFree = false;

    //  viewpager change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // The last index switches the button label to Close. Example: with 5 pages, index 4 shows
        // Close and indexes 0 to 3 show Next.
        @Override
        public void onPageSelected(int position) {
            updatePageIndicator(position);
            if (position == pageCount -1)
                nextButton.setText(getString(R.string.das_close));
            else
                nextButton.setText(getString(R.string.app_next));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Rebuilds all the dots from scratch on every page change. The current dot is 120 pixels wide
     * and the others 32. Example: with 4 pages and page 2 selected, the third bar is wide and
     * tinted the darker grey.
     */
    private void updatePageIndicator(int current_page) {

        LinearLayout pageIndicator= findViewById(R.id.viewPagerCountDots);

        // progress bar values
        ImageView barItem[] = new ImageView[pageCount];

        pageIndicator.removeAllViews();

        // set progress dots
        for (int i = 0; i < barItem.length; i++) {
            barItem[i] = new ImageView(this);
            ViewGroup.LayoutParams params;
            if(i == current_page)
                params = new ViewGroup.LayoutParams(120,8);
            else
                params = new ViewGroup.LayoutParams(32,8);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(params);
            p.setMargins(2, 10, 2, 10);
            barItem[i].setLayoutParams(p);
            barItem[i].setImageResource(R.drawable.shape_circle);
            barItem[i].setColorFilter(getResources().getColor(R.color.md_grey_200), PorterDuff.Mode.SRC_IN);
            pageIndicator.addView(barItem[i]);
        }
        // The loop tints every dot light grey, so the current one is tinted again here to stand
        // out.
        barItem[current_page].setImageResource(R.drawable.shape_circle);
        barItem[current_page].setColorFilter(getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_IN);
    }

    /**
     * View pager adapter
     */
    public class TricksPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // Every instantiation overwrites the activity's videoContainer with this page's
            // container, which setupVideoButton then configures right away.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.trick_item, parent, false);
            TextView tricksTextView = (TextView) view.findViewById(R.id.question);
            TextView tricksDetailsTextView = (TextView) view.findViewById(R.id.answer);
            ImageView formulaView = (ImageView) view.findViewById(R.id.image);

            tricksDetailsTextView.setText(((model.TrickItem) items.get(position)).getAnswer());
            tricksTextView.setText(((model.TrickItem) items.get(position)).getQuestion());
            formulaView.setImageResource(((model.TrickItem) items.get(position)).getImageRes());
            // The pager expects instantiateItem to add the view itself and return it.
            // isViewFromObject then matches the returned key by identity.
            parent.addView(view);

            tricksTextView.setMovementMethod(new ScrollingMovementMethod());

            videoContainer = view.findViewById(R.id.discover_video);
            setupVideoButton(view, position);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    // animation to make page transition realistic
    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            if (position <= -1 || position >= 1) {
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(0f);
            } else if( position == 0 ) {
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(1f);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                view.setTranslationX(view.getWidth() * -position);
                view.setAlpha(1 - Math.abs(position));
            }

        }
    }

    private void openVideo() {
        // The event is logged even when there is no URL to open.
        logTricksEvent("video_tricks");
        if(videoUrl != null)
            VideoLauncher.open(this, videoUrl);
    }

    // tricks list sliding page transformation done using viewpager
    private void initViews(){
        tricksPager = findViewById(R.id.view_pager_tricks_list);
        nextButton = (Button) findViewById(R.id.tricksNextButton);

        updatePageIndicator(0);

        pagerAdapter = new TricksPagerAdapter();
        tricksPager.setAdapter(pagerAdapter);
        tricksPager.addOnPageChangeListener(pageChangeListener);

        tricksPager.setPageTransformer(false, new DepthPageTransformer());

        // go to next slide when next button clicked
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current_page is the index of the next page. Example: with 5 pages, pressing on
                // index 3 moves to 4. Pressing on index 4 gives 5, which shows a loaded
                // interstitial, or otherwise finishes the screen.
                int current_page = tricksPager.getCurrentItem() + 1;

                if(current_page < pageCount)
                    tricksPager.setCurrentItem(current_page);
                else if(interstitialAd != null)
                    interstitialAd.show(LearnTricksActivity.this);
                else
                    finish();
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * A null URL and the marker "_" both hide the video button but keep its space in the layout.
     * The click listener reads the URL again from the pager's current item rather than trusting
     * the shared field.
     */
    private void setupVideoButton(View view, int position){
        videoUrl = ((model.TrickItem) items.get(position)).getVideoUrl();

        if(videoUrl == null){
            videoContainer.setVisibility(View.INVISIBLE);
        }else if(videoUrl.equals("_")){
            videoContainer.setVisibility(View.INVISIBLE);
        } else {
            videoContainer.setVisibility(View.VISIBLE);
        }
        videoContainer.setClickable(true);

        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoUrl = ((model.TrickItem) items.get(tricksPager.getCurrentItem())).getVideoUrl();
                openVideo();
            }
        });
    }

    //region Interstitial Ad
    private void requestInterstitialAd() {
        // The flag is set only when ads are allowed, so ad-free users never trigger a load here.
        if(!common.AppUtils.adsDisabled && !isAdFree) {
            interstitialRequested = true;
            loadInterstitialAd();
        }
    }

    private void closeActivity(){
        finish();
    }

    /**
     * Whether the ad is dismissed or fails to show, the screen finishes, matching what Next does
     * on the last page without an ad. Clearing the field once the ad is shown prevents showing it
     * a second time.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000002", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("LearnTricksActivity", adError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                onLoaded(ad);
            }

            public void onLoaded(InterstitialAd ad) {
                interstitialAd = ad;

                Log.i("LearnTricksActivity", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("LearnTricksActivity", "The ad was dismissed.");
                        closeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("LearnTricksActivity", "The ad failed to show.");
                        closeActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        interstitialAd = null;
                        Log.d("LearnTricksActivity", "The ad was shown.");
                    }
                });


            }
        });
    }

    //endregion

    //region Banner Ad

    private void loadBannerAd() {
        if(!common.AppUtils.adsDisabled && !isAdFree) {
            bannerContainer = findViewById(R.id.cc_bannerContainer);
            bannerContainer.setVisibility(View.VISIBLE);

            if (common.AppUtils.nativeAdsEnabled(activityContext) && !common.AppUtils.nativeAdsBlocked(this)) {
                common.AppUtils.loadNativeAd(this, AdUnits.getAdUnitId(this, AdUnits.Placement.NATIVE_ADVANCED_TRICKS), 1);
            } else {
                // The banner is created in code and given its ad unit before it is added to the
                // container and loaded.
                bannerAd = new AdView(this);
                bannerAd.setAdUnitId(AdUnits.getAdUnitId(this, AdUnits.Placement.TRICKS_BANNER));
                bannerContainer.addView(bannerAd);
                common.AppUtils.loadBannerAd(bannerAd, this, "LearnTricks");
            }
        }
    }

    //region Lifecycle
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_tricks);

        SharedPreferences sharedPref = getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        isAdFree = sharedPref.getBoolean("isAdFree", false);

        analytics = new LifecycleHelper(getApplicationContext());

        // This runs on every creation, even for ad-free users. It counts toward the threshold that
        // onStart checks.
        common.AppUtils.interstitialCounter++;

        extras = getIntent().getExtras();
        if (extras != null) {
            chapterId = extras.getInt("chapterId");
            headerPos = extras.getInt("headerPos");
            contentResId = extras.getInt("contentResId", -1);
            isResIdArray = extras.getBoolean("isResIdAnArray", false);
            isTutorMode = extras.getBoolean("tutorMode", false);
        }
        if(!isTutorMode) {
            // The content resource id and the array flag tell the normal loader where to read the
            // chapter's tricks.
            contentProvider = new StackContentLoader(this, chapterId, contentResId, isResIdArray);
            items = contentProvider.getItems();
        }else {
            tutorProvider = new TutorContentLoader(this, chapterId, headerPos);
            items = tutorProvider.getTutorItems();
        }

        pageCount = items.size();
        initViews();
        // Any exception while setting up the ad is logged, and the screen stays usable without an
        // ad.
        try {
            loadBannerAd();
        }catch(Exception e){
            Log.d("Admob_Exception", e.getMessage());
        }

    }

    public void logTricksEvent(String action) {
        try {
            // Failures while logging are caught and printed so they never interrupt the video
            // action.
            common.AppUtils.logEvent(activityContext, "mtw_tricks", action, screenName, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and the adapter detached before the base class tears down the
        // activity.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        tricksPager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        analytics.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }
        analytics.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Requests at most one interstitial per screen instance, and only after the shared counter
        // has reached the threshold.
        if(common.AppUtils.interstitialCounter >= common.AppUtils.interstitialThreshold && !interstitialRequested)
            requestInterstitialAd();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    //endregion
}
