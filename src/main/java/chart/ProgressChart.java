/*
 * Turns a ChapterProgress into a two-slice pie on a given PieChart. setProgress stores the
 * progress, and draw reads its percent, builds and colours the slices and sets the centre text.
 */
package chart;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.obremex.mathstricks.R;

import java.util.Arrays;

import stats.ChapterProgress;

/** Draws a chapter's progress as a pie: the completed percent and the rest. */
public class ProgressChart {
    private final Context context;
    private ChapterProgress progress;

    public ProgressChart(Context context) {
        this.context = context;
    }

    public void setProgress(ChapterProgress progress) {
        this.progress = progress;
    }

    /**
     * setProgress must have run before this, because the percent is read from the stored progress.
     */
    public void draw(PieChart chart, String centerText, boolean animate) {
        int done = progress.getPercent();
        // The slices are done and 100 minus done, so 40 percent gives slices of 40 and 60; both
        // labels stay empty.
        PieDataSet set = new PieDataSet(Arrays.asList(new PieEntry(done, ""), new PieEntry(100 - done, "")), "");
        set.setColors(ContextCompat.getColor(context, R.color.positive_green), Color.LTGRAY);
        chart.setData(new PieData(set));
        chart.setCenterText(centerText);
        if (animate) chart.animateY(800);
    }
}
