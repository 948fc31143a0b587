package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import model.TrickItem;

/**
 * Rows of a chapter's trick items: the question over its answer.
 */
public class ChapterListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<TrickItem> items;

    public ChapterListAdapter(Activity activity, int chapterId, List<TrickItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TrickItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getQuestion());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(items.get(position).getAnswer());
        return convertView;
    }
}
