/*
 * Finds one lesson array of a chapter by walking the flat mathstricklist resource, then hands it
 * to StackContentLoader.read for its pages.
 */
package content;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import model.TrickItem;

/**
 * The tutorial of a chapter's page: R.array.mathstricklist holds each chapter's title followed by
 * its lessons, and page headerPos (1-based) is the chapter's lesson of that number, or its last.
 */
public class TutorContentLoader {
    private final Context context;
    private final int chapterId;
    private final int headerPos;

    public TutorContentLoader(Context context, int chapterId, int headerPos) {
        this.context = context;
        this.chapterId = chapterId;
        this.headerPos = headerPos;
    }

    public ArrayList<TrickItem> getTutorItems() {
        Resources res = context.getResources();
        TypedArray list = res.obtainTypedArray(R.array.mathstricklist);
        int lesson = 0;
        int found = 0;
        boolean inChapter = false;
        for (int i = 0; i < list.length() && lesson < headerPos; i++) {
            int id = list.getResourceId(i, 0);
            // A string entry is a chapter title and is matched against chapterId; reaching the
            // next title after the chapter ends the search.
            if (res.getResourceTypeName(id).equals("string")) {
                if (inChapter) break;
                inChapter = id == chapterId;
            } else if (inChapter) {
                // Keeps the latest lesson seen, so with fewer lessons than headerPos the last one
                // wins: headerPos 5 with 3 lessons gives the third.
                found = id;
                lesson++;
            }
        }
        list.recycle();
        // An unmatched chapter, or one with no lessons, gives an empty list.
        return found == 0 ? new ArrayList<>() : StackContentLoader.read(context, found);
    }
}
