/*
 * Builds wizard pages on demand from a growing list of StackPage. Each page inflates a view, fills
 * its heading and content from string resources, and adds it to the pager's container. That view
 * is itself the key the pager gets back in destroyItem and isViewFromObject.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

import model.StackPage;

/**
 * Wizard pages, each a heading over its content.
 */
public class StackPagerAdapter extends PagerAdapter {
    private final List<StackPage> pages = new ArrayList<>();

    public void addPage(StackPage page) {
        pages.add(page);
        // Notifying makes the pager read the new count.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without attaching and then added by hand, because PagerAdapter
        // leaves adding and removing page views to the adapter.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.wizard_stack_page, container, false);
        ((TextView) view.findViewById(R.id.stack_heading)).setText(pages.get(position).getHeadingRes());
        ((TextView) view.findViewById(R.id.stack_content)).setText(pages.get(position).getContentRes());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned from instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key and the page are the same view, so identity is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
