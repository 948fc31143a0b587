/*
 * Builds one fragment for each level group of a chapter. For each group it generates a task for
 * the group's first level and shows its problem, answer and hint on a page. The pages start at the
 * current group and wrap round, so every full group appears exactly once.
 */
package pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

import game.GameUtils;
import tasks.Task;

/**
 * A chapter's trick pages, one a group of levels, from the 1-based current page on: an example
 * problem of the group with its answer, and the chapter's trick.
 */
public class TrickPages {
    private final List<Fragment> pages = new ArrayList<>();

    public TrickPages(Activity activity, int chapterId, int currentPage) {
        GameUtils.getCatalogue(activity);
        int perPage = GameUtils.getLevelsPerPage(chapterId);
        // Integer division: 20 levels at 6 per page give 3 pages, covering levels 1 to 18. perPage
        // must not be 0.
        int count = GameUtils.getTotalLevels(chapterId) / perPage;
        for (int i = 0; i < count; i++) {
            // With 4 pages of 5 and currentPage 3, the first levels are 11, 16, 1 and 6; the
            // modulo wraps the order back to the start.
            int first = (currentPage - 1 + i) % count * perPage + 1;
            Task task = GameUtils.createTask(chapterId, first, activity);
            task.generate();
            // The title names the group's range, such as 11 to 15. The text shows the problem, a ²
            // when the task is square, then "=" with the answer, and the hint on a new line.
            pages.add(Page.newInstance(activity.getString(R.string.workout_group, first, first + perPage - 1),
                    task.getProblemText() + (task.isSquare() ? "²" : "") + " = " + task.getAnswer() + "\n" + task.getHint()));
        }
    }

    public List<Fragment> getPages() {
        return pages;
    }

    public static class Page extends Fragment {
        /**
         * Title and text go into the arguments bundle so they survive when the framework recreates
         * the fragment.
         */
        static Page newInstance(String title, String text) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("text", text);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without attaching, since the container attaches the returned view itself.
            View view = inflater.inflate(R.layout.fragment_trick_page, container, false);
            ((TextView) view.findViewById(R.id.page_title)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.page_text)).setText(getArguments().getString("text"));
            return view;
        }
    }
}
