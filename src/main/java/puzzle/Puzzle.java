/*
 * Keeps the expressions and answers lists as given, plus a shuffled copy of the answers for
 * display order.
 */
package puzzle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expressions and their answers: answer i is the value of expression i. Whole answers are
 * Integers, so a value prints as the expression's formatted result. The values are the answers
 * in shuffled order.
 */
public class Puzzle {

    private final List<String> expressions;
    private final List<Number> answers;
    private final List<Number> shuffledValues;

    public Puzzle(List<String> expressions, List<Number> answers) {
        this.expressions = expressions;
        this.answers = answers;
        // A copy, so shuffling never reorders answers, and index i still pairs each answer with
        // expression i.
        shuffledValues = new ArrayList<>(answers);
        Collections.shuffle(shuffledValues);
    }

    public List<String> getExpressions() {
        return expressions;
    }

    public List<Number> getAnswers() {
        return answers;
    }

    public List<Number> getShuffledValues() {
        return shuffledValues;
    }
}
