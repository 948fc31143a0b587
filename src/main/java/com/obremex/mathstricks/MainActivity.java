/*
 * Builds the home screen from three fragments held in a TabPagerAdapter, shown by a ViewPager2,
 * with TabLayoutMediator titling each tab from the adapter. When the activity is started with the
 * SHOW_FAVORITES extra, a fragment lifecycle callback waits for the workout section's view and
 * then switches it to its second tab. The options menu opens SettingsActivity.
 */
package com.obremex.mathstricks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import adapters.TabPagerAdapter;
import app.fragments.TricksFragment;
import app.fragments.ShortsTabFragment;
import app.fragments.WorkoutSectionFragment;

/**
 * The home screen: the app's sections as tabs, and Settings in the options menu.
 */
public class MainActivity extends BaseAdActivity {
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager = findViewById(R.id.viewPager);

        pagerAdapter = new TabPagerAdapter(this);
        WorkoutSectionFragment workoutSection = new WorkoutSectionFragment();
        // Tabs appear in the order the fragments are added: workout is position 0, tricks 1 and
        // shorts 2. getTitle(position) relies on the same order.
        pagerAdapter.addFragment(workoutSection, getString(R.string.tab_workout));
        pagerAdapter.addFragment(new TricksFragment(), getString(R.string.tab_tricks));
        pagerAdapter.addFragment(new ShortsTabFragment(), getString(R.string.tab_shorts));
        viewPager.setAdapter(pagerAdapter);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(pagerAdapter.getTitle(position))).attach();

        // The favourites page is the workout section's second tab, ready once its view exists.
        if (getIntent().getBooleanExtra("SHOW_FAVORITES", false)) {
            // The false argument limits the callback to fragments of this manager, not to
            // fragments nested inside them. The callback is never unregistered, so it runs again
            // each time the workout section's view is recreated.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                            // Compares by identity with the instance added to the adapter, so the
                            // views of other fragments are ignored.
                            if (f == workoutSection) workoutSection.showSecondTab();
                        }
                    }, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Items other than Settings fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
