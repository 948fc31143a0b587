/*
 * Binds each ResultItem of an ArrayAdapter's list to an item_result row: problem, given answer,
 * correct answer, time and a status icon.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import results.ResultItem;

/** The answered problems of a round: problem, answer given, the right one if shown, time. */
public class ResultListAdapter extends ArrayAdapter<ResultItem> {
    private final Activity activity;

    public ResultListAdapter(Activity activity, ArrayList<ResultItem> results) {
        // Resource 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter's default view.
        super(activity, 0, results);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row has every field reset below.
        if (row == null) row = activity.getLayoutInflater().inflate(R.layout.item_result, parent, false);
        ResultItem item = getItem(position);
        ((TextView) row.findViewById(R.id.result_problem)).setText(item.getProblemText());
        ((TextView) row.findViewById(R.id.result_answer)).setText(item.getUserAnswer());
        ((TextView) row.findViewById(R.id.result_correct)).setText(item.getCorrectAnswer());
        ((TextView) row.findViewById(R.id.result_time)).setText(item.getTimeText());
        ((ImageView) row.findViewById(R.id.result_status)).setImageResource(item.getStatusIcon());
        return row;
    }
}
