/*
 * Feeds a StickyListHeaders list one row per Favorite, with title and subtitle from GameUtils for
 * the item's chapter and level. It adds one header per chapter. chapter() resolves each item's id
 * through GameUtils.resolveWorkoutId. That number is both the header id and the value a tap passes
 * to the listener, together with the level.
 */
package z4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.List;

import L5.FavoritesViewModel.Favorite;
import game.GameUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** The favourite workouts under a sticky header per chapter; a tap on a row hands on its workout. */
public class FavoritesAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Activity activity;
    private final List<Favorite> favorites;
    private final ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int readableId, int level);
    }

    public static class GameViewHolder {
        public Favorite item;
    }

    public FavoritesAdapter(Activity activity, List<Favorite> favorites, ItemClickListener listener) {
        this.activity = activity;
        this.favorites = favorites;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Favorite getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            GameViewHolder holder = new GameViewHolder();
            row.setTag(holder);
            // The listener is set once, when the row is created, and reads holder.item at tap
            // time. A recycled row therefore opens the favourite it currently shows.
            row.setOnClickListener(v -> listener.onItemClick(chapter(holder.item), holder.item.getLevel()));
        }
        // Updating the holder on every bind is what keeps the tap handler pointing at this
        // position's item.
        Favorite item = getItem(position);
        ((GameViewHolder) row.getTag()).item = item;
        ((TextView) row.findViewById(android.R.id.text1)).setText(GameUtils.getLevelTitle(chapter(item), item.getLevel(), activity));
        ((TextView) row.findViewById(android.R.id.text2)).setText(GameUtils.getLevelSubtitle(chapter(item), item.getLevel(), activity));
        return row;
    }

    @Override
    public View getHeaderView(int position, View header, ViewGroup parent) {
        // The header layout's root must be a TextView, as the cast below requires.
        if (header == null) header = activity.getLayoutInflater().inflate(R.layout.header_workout, parent, false);
        ((TextView) header).setText(GameUtils.getChapterName(chapter(getItem(position)), activity));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with the same chapter share one header, so favourites of a chapter should
        // be listed together.
        return chapter(getItem(position));
    }

    private int chapter(Favorite item) {
        return GameUtils.resolveWorkoutId(item.getId(), activity);
    }
}
