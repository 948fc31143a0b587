// Stand-in for the old Android support library's ResourcesCompat (support-v4, not served here),
// which ShowcaseView 5.4.3 calls: it hands on to androidx's ResourcesCompat.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
