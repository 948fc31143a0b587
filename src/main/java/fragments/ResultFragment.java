/*
 * Shows a finished round from the arguments bundle: its stars, its right and wrong counts, and the
 * net score. Each button sends one ResultAction to the hosting activity, which must implement
 * ResultActionListener. The switch button offers the mode opposite to the one just played.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

import model.ResultAction;

/**
 * The round's result from the finished session's bundle: stars, right and wrong answers and the
 * score less the penalty for wrong answers, with the actions that follow a round.
 */
public class ResultFragment extends Fragment {

    public interface ResultActionListener {
        void onActionSelected(ResultAction action);
    }

    /** What the round's screen offers its result. */
    public interface ResultHost {
        ActivityResultLauncher getResultLauncher();

        boolean isFragment3Shown();

        boolean noFragmentsVisible();

        void logWorkoutEvent(String evtName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        Bundle data = getArguments();
        // Stars must be 0 to 3; they pick that many filled stars and pad the rest with empty ones,
        // e.g. 2 gives ★★☆.
        int stars = data.getInt("numberOfStars");
        // The wrong count is shown and is also multiplied by deduction_granted_for_wrong_answer;
        // currentScore holds the points before that deduction, e.g. 80 with 2 wrong answers and a
        // deduction of 5 shows 70.
        int wrong = data.getInt("noOfIncorrect");
        ((TextView) view.findViewById(R.id.result_stars)).setText("★★★".substring(0, stars) + "☆☆☆".substring(stars));
        ((TextView) view.findViewById(R.id.round_counts)).setText(getString(R.string.round_counts, data.getInt("noOfCorrect"), wrong));
        ((TextView) view.findViewById(R.id.round_score)).setText(getString(R.string.round_score,
                data.getInt("currentScore") - wrong * getResources().getInteger(R.integer.deduction_granted_for_wrong_answer)));
        ((TextView) view.findViewById(R.id.btn_switch)).setText(data.getBoolean("isPractise") ? R.string.mode_task : R.string.mode_practise);
        // Every button id must exist in fragment_result, or setting its listener fails.
        bind(view, R.id.btn_next_task, ResultAction.EndTest);
        bind(view, R.id.btn_play_again, ResultAction.PlayAgain);
        bind(view, R.id.btn_switch, ResultAction.Switch);
        bind(view, R.id.btn_home, ResultAction.Home);
        bind(view, R.id.btn_ok, ResultAction.Ok);
        return view;
    }

    private void bind(View view, int button, ResultAction action) {
        // The activity is looked up when the button is clicked, so the cast applies to whichever
        // activity hosts the fragment at that moment.
        view.findViewById(button).setOnClickListener(v -> ((ResultActionListener) getActivity()).onActionSelected(action));
    }
}
