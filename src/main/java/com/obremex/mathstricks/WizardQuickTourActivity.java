/*
 * Runs a three-page quick tour in a ViewPager, with a text row of dots marking the current page
 * and a button that reads NEXT or DONE. The button advances one page, and on the last page it
 * opens ChapterStickyListActivity with the extras this activity received, then finishes. Back is
 * ignored, so the button is the only way out of the tour. The page-change listener and the button
 * both refresh the dots after a change.
 */
package com.obremex.mathstricks;

import app.fragments.ImageTextFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WizardQuickTourActivity extends BaseAdActivity{

    private ViewPager viewPager;
    private QuickTourPagerAdapter pagerAdapter;
    private int startPage;
    private TextView pageIndicator;
    private TextView nextButton;

    public class QuickTourPagerAdapter extends FragmentPagerAdapter {

        public QuickTourPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is an ImageTextFragment built from its index, 0 to 2.
            return ImageTextFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixes the tour at three pages; the last-page checks use getCount()-1, so they follow
            // this value.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }
    // Update the dots.
    public void updatePageIndicator() {
        // Builds one symbol per page, each followed by two spaces: filled for the current item and
        // unfilled for the rest. With current item 1 of 3 pages, this gives unfilled, filled,
        // unfilled.
        String indicatorText = "";
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {

            if (i == viewPager.getCurrentItem()) {
                indicatorText += getString(R.string.quickguide_filled_dot) + "  ";
            }
            else {
                indicatorText += getString(R.string.quickguide_unfilled_dot) + "  ";
            }
        }

        pageIndicator.setText(indicatorText);
    }

    @Override
    public void onBackPressed() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_quick_tour);
        this.getSupportActionBar().setTitle("Understanding UI");
        // Final so the button listener can forward it to the chapter list.
        final Bundle extras = getIntent().getExtras();

        startPage = 0;

        viewPager = (ViewPager) findViewById(R.id.pager);
        nextButton = (TextView) findViewById(R.id.next);
        pageIndicator = (TextView) findViewById(R.id.pageIndicator);

        pagerAdapter = new QuickTourPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPage);
        updatePageIndicator();

        // Swipes land here too, so the button label and dots stay in step whether the page changes
        // by swipe or by button.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The last index is 2 for three pages.
                if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount()-1) {
                    nextButton.setText("DONE");
                }
                else {
                    nextButton.setText("NEXT");
                }
                updatePageIndicator();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checking for last page
                // If last page the chapter list will be launched
                int currentPage = viewPager.getCurrentItem();

                // On pages 0 and 1 this moves forward one page; on page 2 it leaves the tour.
                if (currentPage != viewPager.getAdapter().getCount()-1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                else {
                    Toast.makeText(WizardQuickTourActivity.this, "Done", Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent(WizardQuickTourActivity.this, ChapterStickyListActivity.class);
                    mIntent.putExtras(extras);
                    startActivity(mIntent);
                    finish();
                }
                // Repeats the refresh that onPageSelected already does for a page change, and also
                // runs after finish on the last page.
                updatePageIndicator();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding any items.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
}
