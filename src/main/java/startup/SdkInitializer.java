/*
 * Starts the Mobile Ads SDK and creates the Firebase Analytics instance from the given context
 * whenever initialize is called.
 */
package startup;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts the third-party SDKs.
 */
public class SdkInitializer {
    public static void initialize(Context context) {
        MobileAds.initialize(context);
        FirebaseAnalytics.getInstance(context);
    }
}
