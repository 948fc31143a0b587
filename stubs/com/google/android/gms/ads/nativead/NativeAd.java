// Stand-in for Google Mobile Ads (play-services-ads, not served here): a native ad.
package com.google.android.gms.ads.nativead;

/**
 * Lacks the SDK's asset getters, such as the headline.
 */
public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
