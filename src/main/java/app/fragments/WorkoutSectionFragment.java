/*
 * Builds a tab pager for the workout section. The chapter list is always the first page, a
 * favorites page is added when its flag is on, and a games page is added when its flag is on and
 * the user has not hidden it. Tab titles come from the adapter by page index, so the number of
 * tabs follows the pages actually added.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;

import common.AppUtils;
import adapters.TabPagerAdapter;

public class WorkoutSectionFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private TabPagerAdapter pagerAdapter;
    final int tabIndexOne = 1;
    final int tabIndexTwo = 2;
    private BaseAdActivity activity;




    private void setupTabs() {
        pagerAdapter = new TabPagerAdapter(activity);

        pagerAdapter.addFragment(ChapterListFragment.newInstance(0), getString(R.string.tab_chapters));

        if (AppUtils.favoritesTabEnabled) {
            // The arguments 1 and 2 are fixed values, not the page index: with favorites off, the
            // games page sits at index 1 but is built with 2.
            pagerAdapter.addFragment(FavoritesFragment.newInstance(1), getString(R.string.favorites));
        }

        if (AppUtils.gamesTabEnabled && !AppUtils.isGamesTabHidden(activity)) {
            pagerAdapter.addFragment(GamesFragment.newInstance(2), getString(R.string.juegos));
        }

        // The adapter is set before the mediator attaches, because attach needs the pager's
        // adapter.
        viewPager.setAdapter(pagerAdapter);

        // Fixed mode with fill gravity spreads the tabs across the full width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Attach tabs
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setText(pagerAdapter.getTitle(position));
        }).attach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("WorkoutSectionFragment", "onCreateView called");

        View v = inflater.inflate(R.layout.fragment_workout_section, container, false);
        tabLayout = v.findViewById(R.id.tabLayout);
        viewPager = v.findViewById(R.id.viewPager);

        setupTabs();
        return v;
    }

    // attach the hosting activity (BaseAdActivity expected)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseAdActivity) {
            activity = (BaseAdActivity) context;
        }
    }


    public void showSecondTab() {
        // ensure adapter and tabs are present before switching
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getItemCount() > 1) {
            if (viewPager.getCurrentItem() != 1) {
                // switch to the second tab without animation
                viewPager.setCurrentItem(1, false);
            }
        }
    }

}
