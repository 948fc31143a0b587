/*
 * Builds the favourites view model for ViewModelProvider and passes along the application, the
 * preferences name and the repository given at construction.
 */
package F4;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import L5.FavoritesViewModel;
import data.FavoritesRepository;

/** Makes the FavoritesViewModel over the given preferences and store. */
public class FavoritesViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final String prefsName;
    private final FavoritesRepository repository;

    public FavoritesViewModelFactory(Application application, String prefsName, FavoritesRepository repository) {
        this.application = application;
        this.prefsName = prefsName;
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Whatever class is requested, a FavoritesViewModel is built and cast to it, so asking for
        // a type it is not an instance of throws ClassCastException.
        return modelClass.cast(new FavoritesViewModel(application, prefsName, repository));
    }
}
