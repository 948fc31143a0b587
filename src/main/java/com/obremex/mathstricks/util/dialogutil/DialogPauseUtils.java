/*
 * Maps each pause-menu button to a ResultAction and closes with that action's ordinal, which the
 * caller decodes.
 */
package com.obremex.mathstricks.util.dialogutil;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import model.ResultAction;

/** The paused round's choices; each returns its ResultAction's ordinal as the result code. */
public class DialogPauseUtils extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pause);
        bind(R.id.pause_resume, ResultAction.Resume);
        bind(R.id.pause_play_again, ResultAction.PlayAgain);
        bind(R.id.pause_switch, ResultAction.Switch);
        bind(R.id.pause_home, ResultAction.Home);
        bind(R.id.pause_quit, ResultAction.Quit);
        bind(R.id.pause_end_test, ResultAction.EndTest);
    }

    private void bind(int button, ResultAction action) {
        // Every button finishes right after setting its result; Back sets nothing, so the caller
        // then receives the default RESULT_CANCELED.
        findViewById(button).setOnClickListener(v -> {
            setResult(action.ordinal());
            finish();
        });
    }
}
