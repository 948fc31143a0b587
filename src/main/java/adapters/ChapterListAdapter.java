/*
 * Lists either a chapter's TrickItem entries or Chapter entries in one untyped list, depending on
 * which constructor filled it. getView picks the row text for each entry by its runtime type. Each
 * row is the platform's two-line list item.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import model.Chapter;
import model.TrickItem;

/**
 * Rows of a chapter's trick items (the question over its answer), or of chapters by name.
 */
public class ChapterListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<?> items;

    public ChapterListAdapter(Activity activity, int chapterId, List<TrickItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public ChapterListAdapter(Activity activity, List<Chapter> chapters, boolean unused) {
        this.activity = activity;
        this.items = chapters;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's simple_list_item_2 layout supplies the text1 and text2 views used
            // below.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Object item = items.get(position);
        // Any entry that is not a TrickItem is cast to Chapter.
        boolean trick = item instanceof TrickItem;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(trick ? ((TrickItem) item).getQuestion() : ((Chapter) item).getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(trick ? ((TrickItem) item).getAnswer() : "");
        return convertView;
    }
}
