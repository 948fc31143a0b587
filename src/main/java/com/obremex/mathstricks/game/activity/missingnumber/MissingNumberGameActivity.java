/*
 * Turns each expression of the base class's puzzle into an equation with blanks. ask picks the
 * blanks for the current equation, fill writes text into them, and check evaluates both sides with
 * ExpressionParser and tells answered whether they match.
 */
package com.obremex.mathstricks.game.activity.missingnumber;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import base.PuzzleGameActivity;
import parser.ExpressionParser;

/**
 * Each expression of the puzzle as an equation with blanks for numbers: one blank anywhere, or for
 * Fill Both Blanks the first two. Any numbers that make both sides equal are right.
 */
public class MissingNumberGameActivity extends PuzzleGameActivity {

    private final Random random = new Random();
    /**
     * The current equation split on spaces.
     */
    private String[] tokens;
    /** The tokens that are blanks, left to right. */
    private List<Integer> blanks;
    private EditText firstAnswer;
    private EditText secondAnswer;

    @Override
    protected void showPuzzle() {
        firstAnswer = findViewById(R.id.answer_one);
        secondAnswer = findViewById(R.id.answer_two);
        secondAnswer.setVisibility(blankCount() == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.check_button).setOnClickListener(v -> check());
        ask();
    }

    private int blankCount() {
        // There are two blanks only when the game id equals the Fill Both Blanks id string.
        return getString(R.string.game_id_fill_both_blanks).equals(gameId) ? 2 : 1;
    }

    private void ask() {
        tokens = (puzzle.getExpressions().get(solved) + " = " + puzzle.getAnswers().get(solved)).split(" ");
        List<Integer> numbers = new ArrayList<>();
        // Collects the indices of tokens that hold any digit: for "12 + 7 = 19" the tokens are 12,
        // +, 7, = and 19, and the number indices are 0, 2 and 4.
        for (int i = 0; i < tokens.length; i++) if (tokens[i].matches(".*\\d.*")) numbers.add(i);
        // One blank picks any number token, for example index 4 giving "12 + 7 = ?"; two blanks
        // take the first two number tokens, giving "? + ? = 19".
        int from = blankCount() == 2 ? 0 : random.nextInt(numbers.size());
        blanks = numbers.subList(from, from + blankCount());
        ((TextView) findViewById(R.id.puzzle_question)).setText(fill("?", "?"));
        firstAnswer.setText("");
        secondAnswer.setText("");
    }

    /** The equation with the answers in its blanks. */
    private String fill(String... answers) {
        String[] filled = tokens.clone();
        // Replaces only the digit runs, so a token such as (12 keeps its bracket.
        for (int i = 0; i < blanks.size(); i++) filled[blanks.get(i)] = tokens[blanks.get(i)].replaceAll("\\d+", answers[i]);
        return String.join(" ", filled);
    }

    private void check() {
        String one = firstAnswer.getText().toString(), two = secondAnswer.getText().toString();
        // Waits until every shown blank has text; with one blank the second field is ignored.
        if (one.isEmpty() || blanks.size() == 2 && two.isEmpty()) return;
        String[] sides = fill(one, two).split(" = ");
        // Any answer that balances the equation works: for "? + ? = 19", 10 and 9 pass because
        // both sides evaluate to 19. The 1e-9 tolerance absorbs rounding in the evaluated values.
        boolean right = Math.abs(new ExpressionParser(sides[0]).parse().evaluate()
                - new ExpressionParser(sides[1]).parse().evaluate()) < 1e-9;
        answered(right);
        // A wrong answer keeps the same equation; a right one moves on while solved is still below
        // the number of expressions.
        if (right && solved < puzzle.getExpressions().size()) ask();
    }
}
