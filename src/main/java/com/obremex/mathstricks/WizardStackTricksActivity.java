/*
 * Shows a chapter's wizard pages in a ViewPager, with a banner ad above them when ads apply.
 * onCreate reads ad-free status and the chapter extras, builds StackContentLoader from them, fills
 * the pager with four fixed wizard pages, then tries to load the banner. A second adapter of tips
 * gets its own PageSyncHelper, while the pager shows the wizard adapter with pageSyncHelper as its
 * page transformer. Each creation also increments the shared AppUtils.stackTricksCount.
 */
package com.obremex.mathstricks;

import pager.PageSyncHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import adapters.StackPagerAdapter;
import adapters.StackTipsPagerAdapter;

import game.GameUtils;

import model.StackPage;

import common.AppUtils;
import common.LifecycleHelper;

import content.StackContentLoader;

public class WizardStackTricksActivity extends BaseAdActivity{

	private StackPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private PageSyncHelper pageSyncHelper;
	private StackTipsPagerAdapter tipsAdapter;
	private PageSyncHelper tipsSyncHelper;
	private String chapterName = null;
	private Bundle extras;
	/**
	 * Without extras, chapterId and headerPos stay 0 and contentResId stays -1. contentResId is
	 * read with an explicit -1 fallback, so a missing key stays distinct from resource 0.
	 */
	private int chapterId, headerPos=0, contentResId=-1;
	private boolean isResIdArray = false,isAdFree = false;
	private StackContentLoader contentLoader;
	private ArrayList pages = new ArrayList();
	private com.google.android.gms.ads.AdView adView2;
	private boolean adShown = false;
	private LinearLayout adContainer2;
	private LifecycleHelper lifecycleHelper;

	private void setupPages() {

		// Load the pages of the chapter.
		pages = contentLoader.getPages();

		pagerAdapter = new StackPagerAdapter();
		// The pager shows these four wizard pages in this order: intro, principle, transfer,
		// trick.
		pagerAdapter.addPage(new StackPage(
				R.string.wizard_intro_heading, R.string.wizard_intro));

		pagerAdapter.addPage(new StackPage(
				R.string.wizard_principle_heading,R.string.wizard_principle_content));

		pagerAdapter.addPage(new StackPage(
				R.string.wizard_transfer_heading,R.string.wizard_transfer_content));

		pagerAdapter.addPage(new StackPage(
				R.string.wizard_trick_heading,R.string.wizard_trick_content));

		// This adapter feeds only tipsSyncHelper; the pager itself is given pagerAdapter.
		tipsAdapter = new StackTipsPagerAdapter(
				getSupportFragmentManager(),
				AppUtils.getStackTips(2, this));

		pageSyncHelper = new PageSyncHelper(viewPager, pagerAdapter);
		tipsSyncHelper = new PageSyncHelper(viewPager, tipsAdapter);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageTransformer(false, pageSyncHelper);
		// Keeps up to three pages alive on each side, so all four wizard pages stay built once the
		// pager is laid out.
		viewPager.setOffscreenPageLimit(3);

	}


	/**
	 * Shows nothing when ads are hidden app-wide or the user is ad-free. Otherwise the container
	 * is made visible first. If the offline warning applies and there is no network, the user gets
	 * a toast and the container stays empty; otherwise a new AdView with the banner unit id is
	 * added and loaded.
	 */
	private void loadBannerAd() {
		// Show a banner ad unless ads are hidden or the user is ad free.
		if (AppUtils.hideAds || isAdFree) {
			// No ads required here.
		}else {
			adContainer2 = (LinearLayout) findViewById(R.id.bannerAdContainer2);
			adContainer2.setVisibility(View.VISIBLE);
			if (AppUtils.shouldWarnOffline(activityContext)&& !AppUtils.isNetworkAvailable(WizardStackTricksActivity.this)) {
				AppUtils.showToast(WizardStackTricksActivity.this, getString(R.string.no_internet_ads), Toast.LENGTH_LONG);
			} else {
				adView2 = new com.google.android.gms.ads.AdView(WizardStackTricksActivity.this);
				adView2.setAdUnitId(getString(R.string.ad_banner_unit_id));
				adContainer2.addView(adView2);
				AppUtils.loadBannerAd(adView2, WizardStackTricksActivity.this, "StackTricks");

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_stack_main);
		viewPager = (ViewPager) findViewById(R.id.pager);
		SharedPreferences prefs_adFree = this.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
		isAdFree = prefs_adFree.getBoolean("isAdFree", false);
		MTWApplication application = ((MTWApplication)getApplication());
		lifecycleHelper = new LifecycleHelper(getApplicationContext());
		AppUtils.stackTricksCount++;
		extras = getIntent().getExtras();
		if (extras != null) {
			chapterId = extras.getInt("chapterId");
			chapterName = GameUtils.getChapterName(chapterId, activityContext);
			headerPos = extras.getInt("headerPos");
			contentResId = extras.getInt("contentResId", -1);
			isResIdArray = extras.getBoolean("isResIdAnArray", false);
		}
		contentLoader = new StackContentLoader(this, chapterId, contentResId, isResIdArray);
		setupPages();
		try
		{
			// Any exception from ad setup is logged, so the pages still show.
			loadBannerAd();
		}
		catch(Exception e)
		{
			Log.d("Admob_Exception",e.getMessage());
		}
	}
}
