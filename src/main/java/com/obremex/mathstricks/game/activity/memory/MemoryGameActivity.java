/*
 * Lays out a shuffled grid of face-down cards for the base class's puzzle and handles turns.
 * showPuzzle builds the cards, and turn flips one and, on the second card of a pair, reports the
 * outcome to answered, using the base handler to flip a wrong pair back.
 */
package com.obremex.mathstricks.game.activity.memory;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.PuzzleGameActivity;

/**
 * Cards face down, one for each expression and one for each value. Two are turned at a time: an
 * expression and its value stay up, any other pair is a wrong answer and turns back.
 */
public class MemoryGameActivity extends PuzzleGameActivity {

    private static final String BACK = "?";
    /** The first card of a pair, while the second is awaited. */
    private Button first;
    /** A wrong pair is being shown. */
    private boolean showing;

    @Override
    protected void showPuzzle() {
        findViewById(R.id.blanks_panel).setVisibility(View.GONE);
        GridLayout grid = findViewById(R.id.memory_grid);
        grid.removeAllViews();
        int pairs = puzzle.getExpressions().size();
        List<Integer> cards = new ArrayList<>();
        // Numbers 0 to pairs-1 stand for expressions, and pairs to 2*pairs-1 for answers.
        for (int i = 0; i < 2 * pairs; i++) cards.add(i);
        Collections.shuffle(cards);
        // Cleared so that a card from an earlier layout cannot pair with a new one.
        first = null;
        for (int i : cards) {
            String face = i < pairs ? puzzle.getExpressions().get(i) : puzzle.getAnswers().get(i - pairs).toString();
            Button card = new Button(this);
            card.setText(BACK);
            // Tag i % pairs links expression k with answer k: with 3 pairs, card 4 is answer 1 and
            // card 1 is expression 1, and both are tagged 1.
            card.setTag(i % pairs);
            card.setOnClickListener(v -> turn(card, face));
            grid.addView(card);
        }
    }

    private void turn(Button card, String face) {
        // Taps are ignored while a wrong pair is showing and on cards already face up, which also
        // stops a card from pairing with itself.
        if (showing || !BACK.contentEquals(card.getText())) return;
        card.setText(face);
        if (first == null) {
            first = card;
            return;
        }
        Button other = first;
        first = null;
        if (other.getTag().equals(card.getTag())) {
            // Matched cards are disabled and stay face up.
            other.setEnabled(false);
            card.setEnabled(false);
            answered(true);
        } else {
            showing = true;
            answered(false);
            // After 800 ms both cards show the back again and taps are accepted once more.
            handler.postDelayed(() -> {
                other.setText(BACK);
                card.setText(BACK);
                showing = false;
            }, 800);
        }
    }
}
