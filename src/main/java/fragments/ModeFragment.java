/*
 * Shows a round's opening card from the launching activity's intent extras: the level title,
 * whether the round is practice or a task, and the rule of that mode's game type. Start hands
 * control back to the hosting activity, which must implement ModeListener to show the calculator.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

import game.GameUtils;
import modes.GameType;

/** The round's opening card: its level, its mode (practice or task) with the rule, and Start. */
public class ModeFragment extends Fragment {

    public interface ModeListener {
        void showCalculatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode, container, false);
        // The intent must carry extras; a missing bundle makes the reads below throw.
        Bundle extras = getActivity().getIntent().getExtras();
        int level = extras.getInt("level");
        boolean practise = extras.getBoolean("isPractise");
        // Practice always uses the Practise rules, and task mode takes its type from the level;
        // the rule string is picked by enum ordinal, so game_type_rules must list its rules in
        // GameType's order.
        GameType type = practise ? GameType.Practise : GameType.forLevel(level);
        ((TextView) view.findViewById(R.id.mode_level)).setText(
                GameUtils.getLevelTitle(extras.getInt(getString(R.string.chapter_key)), level, getActivity()));
        ((TextView) view.findViewById(R.id.mode_title)).setText(practise ? R.string.mode_practise : R.string.mode_task);
        ((TextView) view.findViewById(R.id.mode_rule)).setText(getResources().getStringArray(R.array.game_type_rules)[type.ordinal()]);
        // The cast fails at click time if the activity does not implement ModeListener.
        view.findViewById(R.id.btn_start).setOnClickListener(v -> ((ModeListener) getActivity()).showCalculatorFragment());
        return view;
    }
}
