/*
 * Names each ad placement and keeps its unit id as a string resource. The id is resolved through a
 * Context when an ad is requested, so ids can differ by resource configuration.
 */
package common;

import android.content.Context;

import com.obremex.mathstricks.R;

/**
 * The app's ad placements and their ad unit ids.
 */
public class AdUnits {
    public enum Placement {
        TRICKS_BANNER(R.string.ad_unit_tricks_banner),
        NATIVE_ADVANCED_TRICKS(R.string.ad_unit_native_tricks),
        PRACTICE_FOOTER(R.string.ad_unit_practice_footer);

        final int unitIdRes;

        Placement(int unitIdRes) {
            this.unitIdRes = unitIdRes;
        }
    }

    public static String getAdUnitId(Context context, Placement placement) {
        return context.getString(placement.unitIdRes);
    }
}
