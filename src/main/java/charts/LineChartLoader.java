/*
 * Plots an array of session percents as one blue line. The constructor keeps the array, and show
 * builds the entries again on each call.
 */
package charts;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/** A line of the percent correct of recent sessions, oldest first. */
public class LineChartLoader {
    private final int[] percents;

    public LineChartLoader(int[] recentSessions) {
        this.percents = recentSessions;
    }

    public void show(LineChart chart, String description) {
        List<Entry> entries = new ArrayList<>();
        // X starts at 1, so [60, 75, 90] becomes the points (1,60), (2,75) and (3,90); an empty
        // array gives an empty line.
        for (int i = 0; i < percents.length; i++) entries.add(new Entry(i + 1, percents[i]));
        LineDataSet set = new LineDataSet(entries, description);
        set.setColors(Color.BLUE);
        chart.setData(new LineData(set));
        // The same text labels both the data set and the chart description.
        chart.getDescription().setText(description);
    }
}
