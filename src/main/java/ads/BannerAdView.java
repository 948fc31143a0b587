/*
 * Subclasses the Google Mobile Ads AdManagerAdView with only the context constructor, so the
 * banner is created in code.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/** The app's banner: an Ad Manager banner view. */
public class BannerAdView extends AdManagerAdView {
    public BannerAdView(Context context) {
        super(context);
    }
}
