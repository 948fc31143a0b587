/*
 * Loads four calculator layout preferences from the default shared preferences into a form. Apply
 * writes them back and closes with PlayAgain, so the caller restarts the round. Two of the
 * checkboxes map to integer codes rather than booleans.
 */
package com.obremex.mathstricks.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import model.ResultAction;

/**
 * The calculator's layout options: phone or calculator key order, compact layout (version 1),
 * operands shown apart (display mode 2) and the problem's share of the height (20 to 80).
 * Applying restarts the round with them (PlayAgain).
 */
public class NumberPadOptions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_pad_options);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox phonePad = findViewById(R.id.opt_phone_pad);
        CheckBox compact = findViewById(R.id.opt_compact_layout);
        CheckBox split = findViewById(R.id.opt_split_problem);
        SeekBar weight = findViewById(R.id.opt_problem_weight);
        phonePad.setChecked(prefs.getBoolean("phone_pad_layout", true));
        // Stored as an int: only 1 ticks the box, and any other value, including the default 2,
        // leaves it clear; Apply writes back only 1 or 2.
        compact.setChecked(prefs.getInt("practise_layout_version", 2) == 1);
        split.setChecked(prefs.getInt("problem_display_mode", 1) == 2);
        // The bar starts at 0 while the stored weight starts at 20, so 20 is subtracted here and
        // added back on Apply; the default 50 shows as 30 and saves as 50.
        weight.setProgress(prefs.getInt("problem_layout_weight", 50) - 20);
        findViewById(R.id.btn_apply).setOnClickListener(v -> {
            prefs.edit().putBoolean("phone_pad_layout", phonePad.isChecked())
                    .putInt("practise_layout_version", compact.isChecked() ? 1 : 2)
                    .putInt("problem_display_mode", split.isChecked() ? 2 : 1)
                    .putInt("problem_layout_weight", weight.getProgress() + 20).apply();
            setResult(ResultAction.PlayAgain.ordinal());
            finish();
        });
    }
}
