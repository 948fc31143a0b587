/*
 * Walks one typed-array resource and counts its string entries as section headers. It gathers the
 * trick items of every array entry under the header at headerPos, loading each through
 * StackContentLoader.
 */
package loaders;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;

import content.StackContentLoader;
import model.TrickItem;

/**
 * The trick items of one section of a list array: string entries are section headers, array
 * entries the lessons under them. headerPos counts the headers from 1.
 */
public class ChapterItemsLoader {
    private final Context context;
    private final int arrayRes;
    private final int headerPos;

    public ChapterItemsLoader(Context context, int arrayRes, int headerPos) {
        this.context = context;
        this.arrayRes = arrayRes;
        this.headerPos = headerPos;
    }

    public ArrayList<TrickItem> getItems() {
        ArrayList<TrickItem> items = new ArrayList<>();
        Resources res = context.getResources();
        TypedArray list = res.obtainTypedArray(arrayRes);
        // Entries before the first header stay at count 0, so they are never taken while headerPos
        // starts at 1.
        int header = 0;
        for (int i = 0; i < list.length(); i++) {
            // Every entry must be a resource reference: a plain value gives id 0, and looking up
            // the type name of 0 throws.
            int id = list.getResourceId(i, 0);
            // For [header A, lessons1, lessons2, header B, lessons3], headerPos 2 loads only
            // lessons3, and headerPos 1 loads lessons1 and lessons2.
            if (res.getResourceTypeName(id).equals("string")) {
                header++;
            } else if (header == headerPos) {
                items.addAll(new StackContentLoader(context, 0, id, true).getItems());
            }
        }
        // Frees the TypedArray once all ids are read, so list must not be touched after this.
        list.recycle();
        return items;
    }
}
