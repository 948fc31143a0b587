/*
 * Stores the set of favourite workout entries in a named SharedPreferences file, as one string set
 * under a fixed key, so each caller picks the file by name.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The favourite workouts, kept as "chapter key:level" entries of a string set. */
public class FavoritesRepository {
    private static final String KEY = "favorites";
    private final Context context;

    public FavoritesRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public Set<String> load(String prefsName) {
        // Returns a new HashSet, so callers may change the result without touching the set that
        // SharedPreferences holds; an unset key gives an empty set.
        return new HashSet<>(prefs(prefsName).getStringSet(KEY, Collections.emptySet()));
    }

    public void save(String prefsName, Set<String> favorites) {
        prefs(prefsName).edit().putStringSet(KEY, favorites).apply();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
