/*
 * Shows a splash screen for one second, then opens MainActivity and finishes. On the first launch
 * only, it also connects to the Install Referrer service, logs the referrer URL and timestamps,
 * and sends them with any utm_* parameters as a Firebase Analytics event. The referrer callback is
 * asynchronous, so it can arrive after navigation has been scheduled; SDK setup and the lifecycle
 * helper run alongside.
 */
package com.obremex.mathstricks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import startup.SdkInitializer;

import common.LifecycleHelper;

public class SplashScreensActivity extends BaseAdActivity {

    private LifecycleHelper lifecycleHelper;
    /**
     * Kept as a field so the asynchronous callback can query the referrer and end the connection.
     */
    private InstallReferrerClient installReferrerClient;
    /**
     * startConnection returns at once; results arrive on the listener, which reads the referrer on
     * OK and ends the connection for any setup result.
     */
    private void requestInstallReferrer() {

        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // 0 means the referrer service answered successfully
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        // getInstallReferrer can throw RemoteException; the catch logs it, and the
                        // connection is still ended below.
                        ReferrerDetails response = installReferrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        Log.d("InstallReferrer", "Referrer URL: " + referrerUrl);
                        Log.d("InstallReferrer", "Click Time: " + referrerClickTime);
                        Log.d("InstallReferrer", "Install Time: " + appInstallTime);
                        // Create a Bundle with custom parameters
                        Bundle eventParams = new Bundle();
                        eventParams.putString("install_referrer", referrerUrl);
                        eventParams.putLong("click_timestamp", referrerClickTime);
                        eventParams.putLong("install_timestamp", appInstallTime);
                        // The referrer is a bare query string such as
                        // utm_source=ads&utm_term=math; prefixing a scheme, host and '?' makes it
                        // a URI, so getQueryParameter can split and decode it. That example yields
                        // source "ads" and term "math", and the other three are null.
                        Uri referrerUri = Uri.parse("https://dummy.com/?" + referrerUrl);
                        String utmSource = referrerUri.getQueryParameter("utm_source");
                        String utmMedium = referrerUri.getQueryParameter("utm_medium");
                        String utmCampaign = referrerUri.getQueryParameter("utm_campaign");
                        String utmTerm = referrerUri.getQueryParameter("utm_term");
                        String utmContent = referrerUri.getQueryParameter("utm_content");
                        // Parameters absent from the referrer are left out of the bundle rather
                        // than stored as null.
                        if (utmSource != null) eventParams.putString("utm_source", utmSource);
                        if (utmMedium != null) eventParams.putString("utm_medium", utmMedium);
                        if (utmCampaign != null) eventParams.putString("utm_campaign", utmCampaign);
                        if (utmTerm != null) eventParams.putString("utm_term", utmTerm);
                        if (utmContent != null) eventParams.putString("utm_content", utmContent);
                        // Send custom event to Firebase Analytics
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("install_referrer_event", eventParams);
                    } catch (Exception e) {
                        Log.e("InstallReferrer", "Error retrieving referrer", e);
                    }
                } else {
                    Log.e("InstallReferrer", "Install Referrer API failed. Response code: " + responseCode);
                }
                // Runs whether setup succeeded or failed, after the referrer has been read.
                installReferrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Only logged; no reconnect is attempted.
                Log.e("InstallReferrer", "Install Referrer service disconnected");
            }
        });
    }
    /**
     * Returns true once per app data: the first call sets referrer_checked and returns true, and
     * later calls return false. The flag is set before the query runs, so a failed or disconnected
     * query is never retried.
     */
    private boolean shouldCheckReferrer() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        boolean isChecked = prefs.getBoolean("referrer_checked", false);
        if (!isChecked) {
            // Mark as checked for next runs
            prefs.edit().putBoolean("referrer_checked", true).apply();
            return true;
        }
        return false;
    }

    private void navigateToMainDelayed() {
        // The 1000 ms delay is the splash duration. finish removes the splash, so Back from
        // MainActivity does not return to it.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashScreensActivity.this, MainActivity.class));
            finish();
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, where the base class can read it.
        this.useAppTheme = false;
        super.onCreate(savedInstanceState);

        try {
            if (shouldCheckReferrer()) {
                requestInstallReferrer();
            }
        } catch(Exception e) {
            Log.e("INSTALL_REFERRER", e.getMessage());
        }
        lifecycleHelper = new LifecycleHelper(getApplicationContext());
        navigateToMainDelayed();

        // Runs after navigation is scheduled but still inside onCreate, so it starts well before
        // the one-second delay ends.
        SdkInitializer.initialize(this);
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

    }
}
