/*
 * Page transformer that sets each page's alpha from its offset, acting only while its own adapter
 * is attached.
 */
package pager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Fades pages in and out as they slide, while the pager shows this helper's adapter.
 */
public class PageSyncHelper implements ViewPager.PageTransformer {
    private final ViewPager pager;
    private final PagerAdapter adapter;

    public PageSyncHelper(ViewPager pager, PagerAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;
    }

    @Override
    public void transformPage(View page, float position) {
        // If the pager has been given another adapter, its pages are left untouched.
        if (pager.getAdapter() == adapter) {
            // Offset 0 gives alpha 1, ±0.5 gives 0.5, and an offset of 1 or more either way clamps
            // to 0.
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        }
    }
}
