/*
 * Builds a pie from two parallel arrays, question texts and seconds, onto a given PieChart. The
 * constructor keeps the arrays and the activity, and show turns them into slices coloured from the
 * app's resources.
 */
package charts;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

import modes.GameType;

/** A pie of the seconds spent on each question of a session, labelled with the question. */
public class PieChartLoader {
    private final String[] questions;
    private final float[] seconds;
    private final Activity activity;

    public PieChartLoader(String[] questionData, float[] answerData, GameType mode, Activity activity) {
        this.questions = questionData;
        this.seconds = answerData;
        this.activity = activity;
    }

    public void show(PieChart chart, String description, boolean animate) {
        List<PieEntry> entries = new ArrayList<>();
        // Pairs the arrays by index, so seconds needs at least as many elements as questions;
        // slice i takes seconds[i] as its size and questions[i] as its label.
        for (int i = 0; i < questions.length; i++) entries.add(new PieEntry(seconds[i], questions[i]));
        PieDataSet set = new PieDataSet(entries, description);
        // The data set uses these three colours in turn, so the fourth slice takes the first
        // colour again.
        set.setColors(ContextCompat.getColor(activity, R.color.primary), ContextCompat.getColor(activity, R.color.accent),
                ContextCompat.getColor(activity, R.color.positive_green));
        chart.setData(new PieData(set));
        chart.getDescription().setText(description);
        // When animate is false the data shows without the 800 ms vertical animation.
        if (animate) chart.animateY(800);
    }
}
