/*
 * Serves a fixed list of fragments, given at construction, as the workout screen's trick pages.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/** The trick pages of the workout screen. */
public class TricksPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> pages;

    public TricksPagerAdapter(FragmentManager manager, List<Fragment> pages) {
        // With this behaviour only the page on screen reaches RESUMED, and pages held off screen
        // stay STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Hands back the instance held in the list instead of creating a new fragment.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
