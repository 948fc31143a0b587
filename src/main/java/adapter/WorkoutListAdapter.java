/*
 * Shows a chapter's Workout list as rows with a name, a level and a status icon. The rows are
 * grouped under StickyListHeaders headers, perGroup rows per header. The header id and the level
 * range in the header text both come from integer-dividing the row position by perGroup.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import entity.Workout;
import game.GameUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** A chapter's workouts, under a sticky header per group of levels, each marked done or locked. */
public class WorkoutListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Activity activity;
    private final ArrayList<Workout> workouts;
    private final int perGroup;

    public WorkoutListAdapter(Activity activity, ArrayList<Workout> workouts, int chapterId) {
        this.activity = activity;
        this.workouts = workouts;
        // Header ids and header text divide by this value, so it must be positive.
        this.perGroup = GameUtils.getLevelsPerGroup(chapterId);
    }

    @Override
    public int getCount() {
        return workouts.size();
    }

    @Override
    public Workout getItem(int position) {
        return workouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused, and every field is set again below, so no earlier row's values
        // are left.
        if (row == null) row = activity.getLayoutInflater().inflate(R.layout.item_workout, parent, false);
        Workout workout = getItem(position);
        ((TextView) row.findViewById(R.id.workout_name)).setText(workout.getName());
        ((TextView) row.findViewById(R.id.workout_level)).setText(activity.getString(R.string.workout_level, workout.getLevel()));
        ImageView status = row.findViewById(R.id.workout_status);
        // A completed workout shows the check mark; otherwise the lock is loaded.
        status.setImageResource(workout.isCompleted() ? R.drawable.ic_checked : R.drawable.ic_lock);
        // The icon shows for completed or locked workouts. An unlocked one that is not completed
        // hides it with INVISIBLE, which keeps its space so the rows stay aligned.
        status.setVisibility(workout.isCompleted() || !workout.isUnlocked() ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    @Override
    public View getHeaderView(int position, View header, ViewGroup parent) {
        if (header == null) header = activity.getLayoutInflater().inflate(R.layout.header_workout, parent, false);
        // With perGroup 10, position 23 has header id 2, so the header reads levels 21 to 30.
        int first = (int) getHeaderId(position) * perGroup + 1;
        ((TextView) header).setText(activity.getString(R.string.workout_group, first, first + perGroup - 1));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive positions share an id, and the list draws a new header where the id changes.
        return position / perGroup;
    }
}
