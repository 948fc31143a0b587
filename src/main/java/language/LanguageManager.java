/*
 * Reads the UI language code from the private "language" preferences file, under the key of the
 * same name, and returns English's code until one is stored; the static prefs accessor lets other
 * code open that same file.
 */
package language;

import android.content.Context;
import android.content.SharedPreferences;

import model.Language;

/**
 * The UI language the user chose, kept in the "language" preferences.
 */
public class LanguageManager {
    private final Context context;

    public LanguageManager(Context context) {
        this.context = context;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        return prefs(context).getString("language", Language.ENGLISH.getCode());
    }
}
