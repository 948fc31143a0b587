/*
 * Shows the session summary passed in the sessionSummary extra as three swipeable pages. Each page
 * is built by SessionSummaryFragment from its page index and the same summary.
 */
package com.obremex.mathstricks.util.dialogutil;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.obremex.mathstricks.R;

import app.fragments.SessionSummaryFragment;
import model.ResultAction;
import session.SessionSummary;

/**
 * The summary of a practice session with adaptive feedback, in three pages: stats, time per
 * question and recent sessions. Leaving it ends the round (EndTest), which shows its result.
 */
public class DialogAdaptiveFeedbackUtil extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adaptive_feedback);
        SessionSummary summary = getIntent().getParcelableExtra("sessionSummary");
        ViewPager2 pager = findViewById(R.id.summary_pager);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position runs from 0 to 2; the adapter may call this again to rebuild a page,
                // always with the summary read in onCreate.
                return SessionSummaryFragment.newInstance(position, summary);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Set before any tap, so leaving by Back returns EndTest just as the continue button does.
        setResult(ResultAction.EndTest.ordinal());
        findViewById(R.id.btn_continue).setOnClickListener(v -> finish());
    }
}
