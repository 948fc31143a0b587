/*
 * Edits the practice preferences kept in their own PracticeModeSettings file, separate from the
 * default preferences that NumberPadOptions uses. The form is filled from the saved values, and
 * Apply saves every field together and returns PlayAgain. Leaving with Back saves nothing and
 * returns the default RESULT_CANCELED.
 */
package com.obremex.mathstricks.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import model.ResultAction;

/**
 * Practice settings: problems a round, seconds a problem (0: no timer), explanations, hints and
 * the adaptive summary. Applying restarts the round with them (PlayAgain).
 */
public class PracticeModeSettings extends AppCompatActivity {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_settings);
        prefs = getSharedPreferences("PracticeModeSettings", MODE_PRIVATE);
        EditText problems = findViewById(R.id.set_problems);
        EditText duration = findViewById(R.id.set_duration);
        CheckBox explanations = findViewById(R.id.set_explanations);
        CheckBox hints = findViewById(R.id.set_hints);
        CheckBox adaptive = findViewById(R.id.set_adaptive);
        problems.setText(String.valueOf(prefs.getInt("noOfProblems", 20)));
        duration.setText(String.valueOf(prefs.getInt("problemDuration", 0)));
        explanations.setChecked(prefs.getBoolean("explanations", true));
        hints.setChecked(prefs.getBoolean("hints", true));
        adaptive.setChecked(prefs.getBoolean("adaptiveFeedback", false));
        findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The problem count is floored at 1, so a typed 0 saves 1; the duration is saved as
            // typed, where 0 keeps the timer off.
            prefs.edit().putInt("noOfProblems", Math.max(1, number(problems, "noOfProblems")))
                    .putInt("problemDuration", number(duration, "problemDuration"))
                    .putBoolean("explanations", explanations.isChecked())
                    .putBoolean("hints", hints.isChecked())
                    .putBoolean("adaptiveFeedback", adaptive.isChecked()).apply();
            setResult(ResultAction.PlayAgain.ordinal());
            finish();
        });
    }

    /** The typed number, or the saved one if the field is empty. */
    private int number(EditText field, String key) {
        // When nothing was ever saved, the fallback is 0, which the caller raises to 1 for the
        // problem count and keeps as no timer for the duration.
        String text = field.getText().toString();
        return text.isEmpty() ? prefs.getInt(key, 0) : Integer.parseInt(text);
    }
}
