/*
 * Looks up the theme resource the calling activity gets from the manifest and falls back to
 * R.style.AppTheme.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.obremex.mathstricks.R;

public class ThemeUtils {
    /** The theme the manifest gives the screen, else the app theme. */
    public static int getTheme(Context context) {
        try {
            int theme = context.getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            // A value of 0 means the manifest gave no theme.
            return theme != 0 ? theme : R.style.AppTheme;
        } catch (PackageManager.NameNotFoundException | ClassCastException e) {
            return R.style.AppTheme;
        }
    }
}
