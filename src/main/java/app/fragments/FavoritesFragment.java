/*
 * Shows the user's favorite workouts. On view creation it gets a view model through a factory
 * built from the host activity's application, its settings and the app's game store. When the view
 * model reports no favorites, an empty-state layout is inflated; otherwise a sticky-header list is
 * filled with them. A tapped row, or a click reported by the adapter's own listener, starts
 * WorkoutActivity for that workout and level and then finishes the host activity.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.WorkoutActivity;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import game.GameUtils;
import utils.SettingsUtils;

public class FavoritesFragment extends Fragment {

    /**
     * Scoped to this fragment through ViewModelProvider, so a later onCreateView on the same
     * fragment gets back the same instance instead of a new one.
     */
    private L5.FavoritesViewModel viewModel;

    private StickyListHeadersListView listView;
    private com.obremex.mathstricks.BaseAdActivity host; // reference to host activity
    private z4.FavoritesAdapter adapter;

    public static FavoritesFragment newInstance(int num) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("position", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when the fragment is attached to a BaseAdActivity; onCreateView
        // and startWorkout both dereference it, so they depend on that host type.
        if (context instanceof com.obremex.mathstricks.BaseAdActivity) {
            host = (com.obremex.mathstricks.BaseAdActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        F4.FavoritesViewModelFactory factory = new F4.FavoritesViewModelFactory(host.getApplication(), SettingsUtils.getSettings(host),
                common.AppUtils.getInstance(host).getGameStore());
        viewModel = new ViewModelProvider(this, factory).get(L5.FavoritesViewModel.class);

        List items = viewModel.getFavorites();
        // A null or empty list gives the empty-state layout and returns early; listView and
        // adapter then stay unset, and no click handling is installed.
        if (items == null || items.isEmpty()) {
            return inflater.inflate(R.layout.fragment_favorites_empty, container, false);
        }

        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        listView = view.findViewById(R.id.list);
        listView.setFitsSystemWindows(true);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The row's tag holds the adapter's view holder. Its item supplies the id, which
            // GameUtils maps to a workout id using the host, and the level.
            z4.FavoritesAdapter.GameViewHolder vh = (z4.FavoritesAdapter.GameViewHolder) itemView.getTag();
            startWorkout(GameUtils.resolveWorkoutId(vh.item.getId(), host), vh.item.getLevel());
        });
        adapter = new z4.FavoritesAdapter(host, viewModel.getFavorites(), new z4.FavoritesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int readableId, int level) {
                startWorkout(readableId, level);
            }
        });

        listView.setAdapter(adapter);
        return view;
    }

    private void startWorkout(int workoutId, int level) {
        Intent intent = new Intent(host, WorkoutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(host.getString(R.string.EXTRA_WORKOUT_ID), workoutId);
        bundle.putInt("level", level);
        bundle.putBoolean("IS_FROM_FAVORITES", true);
        intent.putExtras(bundle);
        host.startActivity(intent);
        // The host is finished right after the workout starts, so it leaves the back stack and
        // Back from the workout does not return to it.
        host.finish();
    }
}
