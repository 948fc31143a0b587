/*
 * Builds one ImageTextFragment per integer in tips on demand; each integer picks a tutorial image
 * by its position in that array.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.fragments.ImageTextFragment;

/**
 * Tip pages, each a tutorial image given by its position in R.array.array_tutorial_images.
 */
public class StackTipsPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Integer> tips;

    public StackTipsPagerAdapter(FragmentManager fm, List<Integer> tips) {
        super(fm);
        this.tips = tips;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created for each request.
        return ImageTextFragment.newInstance(tips.get(position));
    }

    @Override
    public int getCount() {
        return tips.size();
    }
}
