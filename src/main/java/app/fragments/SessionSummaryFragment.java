/*
 * Shows one view of a finished session, chosen by the page position: 0 shows the count, title,
 * percent and duration, 1 shows a pie chart of question and answer data, and 2 shows a line chart
 * of recent sessions. The SessionSummary travels as a Parcelable in the arguments and is read back
 * in onCreate. Each show method makes its own panel visible and hides the other three, and the
 * result list layout is hidden in every case. Any other position shows none of the panels and
 * leaves the layout's own visibility.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.obremex.mathstricks.R;

import charts.LineChartLoader;
import charts.PieChartLoader;
import modes.GameType;
import session.SessionSummary;

public  class SessionSummaryFragment extends Fragment {
    private int position;
    private SessionSummary sessionSummary;
    private PieChart pieChart;
    private LineChart lineChart;
    private PieChartLoader pieChartLoader;
    private LineChartLoader lineChartLoader;
    private FrameLayout pieChartContainer;
    private LinearLayout listLayout;
    private LinearLayout lineChartContainer;
    private LinearLayout statsLayout;

    private TextView countText;
    private TextView titleText;
    private TextView percentText;
    private TextView durationText;
    private ListView sessionList;


    private void showLineChart() {
        listLayout.setVisibility(View.GONE);
        pieChartContainer.setVisibility(View.GONE);
        statsLayout.setVisibility(View.GONE);

        lineChartContainer.setVisibility(View.VISIBLE);
        // The loader is built from the summary's recent sessions and titled with the
        // last-10-sessions label.
        lineChartLoader = new LineChartLoader(sessionSummary.getRecentSessions());
        lineChartLoader.show(lineChart, getString(R.string.last_10_sessions));

    }

    private void showStats() {
        listLayout.setVisibility(View.GONE);
        pieChartContainer.setVisibility(View.GONE);
        lineChartContainer.setVisibility(View.GONE);

        statsLayout.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the count into text; passing an int to setText
        // would be taken as a string resource id.
        countText.setText("" + sessionSummary.getCount());
        titleText.setText(sessionSummary.getTitle());
        // A percent of 75 is shown as 75%.
        percentText.setText(sessionSummary.getPercent() + "%");
        durationText.setText(sessionSummary.getDuration());
    }

    private void showPieChart() {

        pieChartContainer.setVisibility(View.VISIBLE);

        listLayout.setVisibility(View.GONE);
        statsLayout.setVisibility(View.GONE);
        lineChartContainer.setVisibility(View.GONE);

        // The pie chart is always built for the practice game type, from the summary's question
        // and answer data.
        pieChartLoader = new PieChartLoader(sessionSummary.getQuestionData(), sessionSummary.getAnswerData(), GameType.Practise,
                getActivity());
        pieChartLoader.show(pieChart, getActivity().getString(R.string.question_wise_data), true);
    }

    public static SessionSummaryFragment newInstance(
            int position, SessionSummary sessionSummary) {
        SessionSummaryFragment f = new SessionSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("session_summary", sessionSummary);
        f.setArguments(args);
        return f;
    }

    public SessionSummaryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        // Arguments must come from newInstance, or there is no summary to read.
        sessionSummary = getArguments().getParcelable("session_summary");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_summary, container, false);

        pieChartContainer = (FrameLayout) v.findViewById(R.id.chart_holder);
        listLayout = (LinearLayout) v.findViewById(R.id.lay_result);
        pieChart = (PieChart) v.findViewById(R.id.chart);
        lineChart = (LineChart) v.findViewById(R.id.lineChart);
        sessionList = (ListView) v.findViewById(R.id.result_list);
        lineChartContainer = (LinearLayout) v.findViewById(R.id.lineChartContainer);
        statsLayout = (LinearLayout) v.findViewById(R.id.lay_result_stats);
        countText = (TextView) v.findViewById(R.id.count);
        titleText = (TextView) v.findViewById(R.id.title);
        percentText = (TextView) v.findViewById(R.id.percent);
        durationText = (TextView) v.findViewById(R.id.duration);

        // All views are found first, because each show method touches the stats, chart and list
        // containers.
        if (position == 0)
            showStats();
        if (position == 1)
            showPieChart();
        if (position == 2)
            showLineChart();

        androidx.core.view.ViewCompat.setElevation(v, 50.0F);

        return v;
    }
}
