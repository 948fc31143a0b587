/*
 * Wraps a view whose selected state marks a favourite: a tap flips that state and then reports the
 * new state to the listener.
 */
package widget;

import android.app.Activity;
import android.view.View;

/** A star that toggles a favourite; it is selected while starred. */
public class FavoriteButton {
    public interface OnToggleListener {
        void onToggle(boolean isStarred);
    }

    private final View star;
    private OnToggleListener listener;

    public FavoriteButton(Activity activity, View star) {
        this.star = star;
        star.setOnClickListener(v -> {
            setFavorite(!star.isSelected());
            // Reads the state after the flip, so the listener gets the new value.
            if (listener != null) listener.onToggle(star.isSelected());
        });
    }

    /**
     * Sets the state without calling the listener, so restoring a saved favourite does not echo
     * back as a toggle.
     */
    public void setFavorite(boolean favorite) {
        star.setSelected(favorite);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }
}
