/*
 * Turns a lesson's array resource into pages of four fields, or asks TutorContentLoader for the
 * chapter's first lesson when no content id is given; both paths share read.
 */
package content;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import model.TrickItem;

/**
 * The pages of one lesson. A lesson is an array resource of four entries a page: question, answer,
 * image and video link. Without a content id the chapter's first lesson is loaded.
 */
public class StackContentLoader {
    private final ArrayList<TrickItem> pages;

    /** contentResId is read as an array whatever isResIdArray says: the Tricks tab sends false. */
    public StackContentLoader(Context context, int chapterId, int contentResId, boolean isResIdArray) {
        // -1 is the only value treated as having no content id.
        pages = contentResId != -1 ? read(context, contentResId)
                : new TutorContentLoader(context, chapterId, 1).getTutorItems();
    }

    static ArrayList<TrickItem> read(Context context, int arrayRes) {
        ArrayList<TrickItem> items = new ArrayList<>();
        TypedArray a = context.getResources().obtainTypedArray(arrayRes);
        // Only whole groups of four are read: 10 entries give 2 pages, and the last 2 are skipped.
        for (int i = 0; i + 3 < a.length(); i += 4) {
            // An entry with no image resource reads as 0.
            items.add(new TrickItem(a.getText(i), a.getText(i + 1), a.getResourceId(i + 2, 0), a.getString(i + 3)));
        }
        a.recycle();
        return items;
    }

    public List<TrickItem> getItems() {
        return pages;
    }

    public ArrayList<TrickItem> getPages() {
        return pages;
    }
}
