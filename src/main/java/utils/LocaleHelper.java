/*
 * Builds a context whose resources use a given locale, and also sets the JVM's default locale.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {
    /** A context whose resources use the given locale. */
    public static Context updateLocale(Context context, Locale locale) {
        // This changes the process-wide default, so any later formatting that names no locale
        // follows it too.
        Locale.setDefault(locale);
        // Works on a copy, so the passed context's configuration stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
