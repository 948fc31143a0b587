package L5;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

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
        if (favorite) favorites.add(chapterId + ":" + level);
        else favorites.remove(chapterId + ":" + level);
        repository.save(prefsName, favorites);
    }
}
