/*
 * Base activity that applies the stored app language to the context before the activity attaches,
 * applies the app theme on create, and cleans up a banner ad view and a native ad across the
 * lifecycle. Subclasses create adView and adContainer themselves; this class pauses, resumes and
 * destroys them, and hides the container on resume when a stored ad-free flag is set. The static
 * loadAdView helper sizes a banner, builds a request keyed by a name and logs load failures.
 * attachBaseContext runs wrapWithLocale first, which creates languageManager, so the language
 * check after it depends on that order.
 */
package com.obremex.mathstricks;

import language.LanguageManager;

import helper.AdHelper;

import common.AppUtils;

import utils.LocaleHelper;

import utils.ThemeUtils;

import model.Language;

import restart.AppRestarter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Locale;

public abstract class BaseAdActivity extends AppCompatActivity {
    protected Context activityContext;
    protected AdHelper adHelper;
    protected AdManagerAdView adView;
    protected LinearLayout adContainer;
    private NativeAd nativeAd = null;
    protected Dialog dialog = null;
    protected boolean useAppTheme = true;
    protected LanguageManager languageManager;

    /**
     * The size is set before loadAd because the request is issued with whatever size the view
     * holds; the name is sent as a targeting keyword, and the extras bundle is empty.
     */
    static public void loadAdView(AdManagerAdView adView, AppCompatActivity context, String name){
                adView.setAdSize(AppUtils.getAdSize(context));
        Bundle extras = new Bundle();
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addKeyword(name)
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Log the failure message and error code
                Log.e("ADVIEW","Failed to load ad: " + adError.getMessage() + ", code: " + adError.getCode());
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Builds a Locale from the stored language code and compares it with the first locale of the
     * base configuration. When they match, base is returned unchanged; otherwise LocaleHelper
     * supplies a context for the new locale. It also assigns languageManager, which
     * attachBaseContext reads right after.
     */
    private Context wrapWithLocale(Context base) {
        this.languageManager = new LanguageManager(base);

        String lang = languageManager.getLanguage();
        Locale locale = new Locale(lang);

        Locale current = base.getResources().getConfiguration().getLocales().get(0);

        if (locale.equals(current)) {
            return base;
        }

        return LocaleHelper.updateLocale(base, locale);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public Dialog getDialog() {
        return dialog;
    }

    protected void showAdFreeBanner() {
        if (!AppUtils.shouldShowAds(this)) return;

        adContainer = findViewById(R.id.adFreeBannerContainer);
        adContainer.setVisibility(View.VISIBLE);

        AppUtils.showToast(this, getString(R.string.ad_free_msg), Toast.LENGTH_LONG);
    }

    public void setNativeAd(NativeAd na) {
        nativeAd = na;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(wrapWithLocale(base));

        // The static flag is cleared before the check, so only the first activity to attach does
        // it. A restart happens only when the stored language is neither English nor the value
        // from AppUtils.getSavedLanguage().
        if (AppUtils.needsLanguageSetup) {
            AppUtils.needsLanguageSetup = false;

            if (!languageManager.getLanguage().equals(Language.ENGLISH.getCode()) &&
                    !languageManager.getLanguage().equals(AppUtils.getSavedLanguage()))
                AppRestarter.restart(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The theme is set here, before subclasses call setContentView in their own onCreate, so
        // the views they inflate use it.
        if (useAppTheme) {
            setTheme(ThemeUtils.getTheme(this));
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before destroy. Nulling it makes the null checks in
        // onPause and onResume skip it afterwards.
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        activityContext = null; // release context
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions are only printed, so a failure reading preferences or resuming the ad does
        // not stop onResume.
        try {
            if (adView != null) {
                SharedPreferences sharedPref =
                        getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
                // The isAdFree flag in the paymentDetails preferences defaults to false, so the ad
                // resumes unless the flag is set. When it is set, the ad is not resumed and a
                // visible container is hidden instead.
                if (!sharedPref.getBoolean("isAdFree", false)) {
                    adView.resume();
                } else if (adContainer != null && adContainer.getVisibility() != View.GONE) {
                    // Hide ad container if visible and user has ad-free access
                    adContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
