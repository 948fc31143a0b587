/*
 * Adapts TextWatcher so that a subclass gets the field's whole text once a change is complete,
 * together with the view it was built for; the callbacks before and during a change do nothing.
 */
package game;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/** Hands the whole text of an answer field on after each change. */
public abstract class AnswerTextWatcher implements TextWatcher {

    /**
     * Fixed at construction; the watcher must be added to this same view, or the view and text it
     * reports will not match.
     */
    private final TextView view;

    public AnswerTextWatcher(TextView view) {
        this.view = view;
    }

    public abstract void onInputChanged(TextView view, String input);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onInputChanged(view, s.toString());
    }
}
