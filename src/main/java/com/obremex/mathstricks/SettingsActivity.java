/*
 * Hosts the settings screen: the activity sets up a toolbar with an up arrow and puts
 * SettingsFragment into the container, and the fragment attaches click listeners to preferences
 * loaded from XML. Each listener logs an analytics event and then opens a screen, a mail app or
 * the store page, schedules notifications, or starts the ad-free purchase flow through the
 * activity. The fragment reaches the activity through the static instance field rather than
 * through getActivity(), so onCreate and onAttach assign that field and onDestroy clears it. The
 * loading overlay is shown while BillingManager connects and is hidden again on resume.
 */
package com.obremex.mathstricks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obremex.mathstricks.settings.AboutUs;
import com.obremex.mathstricks.settings.TranslationRequestForm;

import billing.BillingManager;
import billing.PurchaseType;

import common.AppUtils;
import common.LifecycleHelper;

public class SettingsActivity extends BaseAdActivity {

	/**
	 * Overlay shown while a purchase query runs; it stays null until initLoadingView is called
	 * from the ad-free preference.
	 */
	private View loadingView;
	/**
	 * Created only when the ad-free item is clicked and released in onDestroy; it is null
	 * otherwise, which onDestroy checks for.
	 */
	private BillingManager billingManager;
	private final String logTag = "SettingsActivity";
	private final String dialogTag = "dialog";
	private LifecycleHelper lifecycleHelper;
	/**
	 * This is set in onCreate and again in SettingsFragment.onAttach, and cleared in onDestroy.
	 * Every fragment helper reads its context from here, so it must be set before the fragment's
	 * onStart runs.
	 */
	private static SettingsActivity instance;
	private Toolbar toolbar;

	/**
	 * Starts the ad-free purchase path: it looks up the overlay, builds a BillingManager for this
	 * activity, schedules the overlay to appear, then asks the manager to connect and query the
	 * AD_FREE purchase type. Each call replaces the field with a new BillingManager.
	 */
	private void initLoadingView() {
		loadingView = findViewById(R.id.loading);
		billingManager = new BillingManager(this);
		setLoadingVisible(true);
		billingManager.connectAndQuery(null, PurchaseType.AD_FREE);
	}
	private void setupToolbar() {
		//Setup the Custom app bar
		toolbar = findViewById(R.id.material_actionbar);
		toolbar.setTitle(getResources().getString(R.string.help_menu_settings));
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			// The up arrow's tap arrives as android.R.id.home in onOptionsItemSelected, which only
			// finishes this activity.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	/**
	 * Shows or hides the overlay after a 250 ms delay posted to the calling thread's looper.
	 * Because showing is deferred, a hide during that window would not cancel it, so the hide path
	 * sets GONE at once and checks again 250 ms later. Example: show at t=0 and hide at t=100 give
	 * VISIBLE at 250 and GONE again at 350.
	 */
	public void setLoadingVisible(boolean visible) {
		if (visible) {
			android.os.Handler h = new android.os.Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					loadingView.setVisibility(View.VISIBLE);
				}
			}, 250);

		} else if (loadingView != null) {
			android.os.Handler h = new android.os.Handler();
			loadingView.setVisibility(View.GONE);
			h.postDelayed(new Runnable() {
				public void run() {
					if (loadingView.getVisibility() == View.VISIBLE) {
						loadingView.setVisibility(View.GONE);
					}
				}
			}, 250);
		}
	}

	/**
	 * Back starts MainActivity and finishes this one instead of just popping the stack, unlike the
	 * toolbar up arrow.
	 */
	@Override
	public void onBackPressed() {

		Intent homeActivity = new Intent(this, MainActivity.class);
		startActivity(homeActivity);
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);
		lifecycleHelper = new LifecycleHelper(getApplicationContext());
		instance = this;
		setupToolbar();

		// Uses the platform fragment manager because PreferenceFragment is an android.app
		// fragment; replace keeps a single settings fragment in the container.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.container, new SettingsFragment()).commit();

	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "Destroying helper.");
		if (billingManager != null) {
			billingManager.destroy();
		}
		// Cleared only while it still points here, so an older activity being destroyed does not
		// wipe a newer SettingsActivity that has already set itself.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.resume();
		// Hides any overlay left from the purchase flow when the screen comes back; this hide path
		// checks loadingView for null, so it is harmless before initLoadingView has run.
		setLoadingVisible(false);
	}
	/**
	 * This fragment shows the app settings.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		/**
		 * Set in onStart from SettingsActivity.instance.
		 */
		MTWApplication application = null;

		private void openAboutUs(){
			Intent aboutus = new Intent(SettingsActivity.instance, AboutUs.class);
			startActivity(aboutus);
		}
		/**
		 * Opens a mail app through an ACTION_VIEW mailto URI with a fixed subject and body
		 * template. Any exception, including ActivityNotFoundException when no app handles the
		 * intent, is caught and shown as a long toast.
		 */
		private void sendTranslationEmail() {
			try {
				Display display;
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) SettingsActivity.instance.getSystemService(Context.WINDOW_SERVICE);
				display = wm.getDefaultDisplay();

				display.getMetrics(metrics);
				Intent send = new Intent(Intent.ACTION_VIEW);
				String uriText = "mailto:" + "support@company.example"
						+ "?subject=" + "Help in Translating the App"
						+ "&body=" + "\n----------------------------" +
						"\nYour name: " +
						"\nLanguage: " +
						"\nRemarks: "
						+ "\n----------------------------\n"
						+ "\n";
				Uri uri = Uri.parse(uriText);
				send.setData(uri);
				startActivity(send);
			} catch (Exception e) {
				Toast.makeText(
						SettingsActivity.instance.getBaseContext(),
						"This activity is currently not supported on your"
								+ "device. Kindly reach us on support@company.example", Toast.LENGTH_LONG).show();
			}

		}
		private void openTranslationForm(){
			Intent translate = new Intent(SettingsActivity.instance, TranslationRequestForm.class);
			startActivity(translate);
		}

		/**
		 * Sends an analytics event under this screen's category with the given action. Any
		 * failure, such as instance being null, is printed and swallowed, so tracking never
		 * crashes a click handler.
		 */
		public void logEvent(String action) {

			try{
				AppUtils.trackEvent(SettingsActivity.instance.getApplicationContext(), "mtw_settings", action, null,null);
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// Points the static instance at the hosting activity, which also covers a fragment
			// attached to a recreated activity.
			if (context instanceof SettingsActivity) {
				SettingsActivity.instance = ((SettingsActivity)context);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The keys sound_enabled, vibration_enabled, feedback, refer_friend, translate,
			// about_mtw and notification_enabled are dereferenced in onStart without null checks,
			// so they must exist in this resource.
			addPreferencesFromResource(R.xml.preference_headers_legacy);
		}

		/**
		 * Attaches the listeners every time the fragment starts, replacing the previous ones, then
		 * removes the ad-free item when it is not needed. Every handler returns false, so it
		 * leaves the click unconsumed.
		 */
		@Override
		public void onStart(){
			super.onStart();

			try
			{
				application = ((MTWApplication)SettingsActivity.instance.getApplication());
				this.logEvent("Settings");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// The default store is the one the preference widgets persist to; it is captured once
			// and shared by all listeners.
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.instance);

			Preference pref = findPreference("sound_enabled");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference pref) {

					try{
						// Defaults to true when the key was never written, so on a fresh install
						// the event reads "Sound true".
						boolean isEnabled = prefs
								.getBoolean("sound_enabled", true);
						logEvent("Sound " + isEnabled);

					}
					catch(Exception e){

					}
					return false;
				}

			});

			pref = findPreference("vibration_enabled");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference pref) {

					try
					{
						boolean isEnabled = prefs
								.getBoolean("vibration_enabled", true);
						logEvent("Vibration " + isEnabled);
					}
					catch(Exception e){

					}
					return false;
				}

			});

			pref = findPreference("rateapp");
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						try {
							// Records that rating was attempted before launching the store. apply
							// writes asynchronously, and the flag stays set even when no store app
							// exists and the toast is shown.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("rate_clicked", true);
							editor.apply();
							// The market: URI opens this app's store listing; with no handler
							// installed, startActivity throws ActivityNotFoundException.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.
									parse("market://details?id=com.obremex.mathstricks"));
							startActivity(i);
							logEvent("rate");
						} catch (ActivityNotFoundException e) {
							Toast.makeText(SettingsActivity.instance, getResources().getString(R.string.code_marketapp_failed), Toast.LENGTH_SHORT)
									.show();
						}
						return false;
					}

				});
			}

			pref = findPreference("ads_inapp");
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						// Starts the billing path on the activity; the overlay it shows is hidden
						// again by onResume.
						SettingsActivity.instance.initLoadingView();
						logEvent("ads");
						return false;
					}

				});
			}

			pref = findPreference("feedback");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference pref) {
					sendTranslationEmail();
					logEvent("feedback");
					return false;
				}

			});
			this.findPreference("refer_friend").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference pref) {
							AppUtils.referFriend(SettingsActivity.instance);
							logEvent("refer");
							return false;
						}
					});
			pref = findPreference("translate");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					openTranslationForm();
					return false;
				}

			});
			pref = findPreference("about_mtw");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					openAboutUs();
					logEvent("about");
					return false;
				}

			});
			Preference notificationPref = findPreference("notification_enabled");
			notificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference pref) {

					// A separate private file records that the user has touched the notification
					// switch at least once; it is written only the first time.
					SharedPreferences sharedPreferences = SettingsActivity.instance.getSharedPreferences("notification_modified", Context.MODE_PRIVATE);
					boolean isNotificationModified = sharedPreferences.getBoolean("notification_modified", false);

					if(isNotificationModified == false) {

						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("notification_modified", true);
						editor.apply();
					}

					boolean SwitchPreferenceValue = prefs.getBoolean("notification_enabled", true);

					// Only a stored true value leads to scheduling; the key defaults to true when
					// missing.
					if(SwitchPreferenceValue == true) {

						AppUtils.scheduleNotifications(SettingsActivity.instance);
					}
					return false;
				}
			});
			PreferenceCategory supportCategory = (PreferenceCategory) findPreference("support_category");
			Preference adFreePref = getPreferenceManager().findPreference("ads_inapp");
			// Ad-free status is read from the paymentDetails file, not the default store.
			SharedPreferences prefs_adFree = SettingsActivity.instance.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
			boolean isAdFree = prefs_adFree.getBoolean("isAdFree", false);
			// The item stays only when the user is not ad-free and ads are enabled, for example
			// isAdFree=false with adsEnabled=true; otherwise it is removed.
			if ((isAdFree || !AppUtils.adsEnabled) && adFreePref != null) {
				// If the user is ad free or ads are disabled, remove the preference
				try {
					// A failed removal, including a NullPointerException if support_category is
					// absent, is printed rather than thrown.
					supportCategory.removePreference(adFreePref);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}




}
