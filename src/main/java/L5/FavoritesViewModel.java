/*
 * Keeps favourite workouts as strings of the form chapter key, colon, level in a set that the
 * repository loads and saves under prefsName. Every call reloads the set, so this class holds no
 * copy between calls, and getFavorites splits the strings back into sorted Favorite values.
 */
package L5;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import data.FavoritesRepository;

/** Which workouts (chapter key and level) are favourites. */
public class FavoritesViewModel extends AndroidViewModel {
    private final String prefsName;
    private final FavoritesRepository repository;

    public FavoritesViewModel(Application application, String prefsName, FavoritesRepository repository) {
        super(application);
        this.prefsName = prefsName;
        this.repository = repository;
    }

    public boolean isFavorite(String chapterId, int level) {
        return repository.load(prefsName).contains(chapterId + ":" + level);
    }

    public void setFavorite(String chapterId, int level, boolean favorite) {
        Set<String> favorites = repository.load(prefsName);
        // The set makes adding an existing favourite, or removing a missing one, change nothing.
        if (favorite) favorites.add(chapterId + ":" + level);
        else favorites.remove(chapterId + ":" + level);
        // The whole set is written back after each change.
        repository.save(prefsName, favorites);
    }

    /** The favourites by chapter key, then level. */
    public List<Favorite> getFavorites() {
        List<Favorite> favorites = new ArrayList<>();
        for (String entry : repository.load(prefsName)) {
            // Splitting at the last colon lets a chapter key that contains colons keep them:
            // "a:b:3" gives key "a:b" and level 3.
            int colon = entry.lastIndexOf(':');
            favorites.add(new Favorite(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1))));
        }
        // Keys compare as strings, so "10" sorts before "9"; levels within one key compare as
        // numbers.
        favorites.sort(Comparator.comparing(Favorite::getId).thenComparingInt(Favorite::getLevel));
        return favorites;
    }

    public static class Favorite {
        private final String id;
        private final int level;

        Favorite(String id, int level) {
            this.id = id;
            this.level = level;
        }

        public String getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }
    }
}
