/*
 * Checks ExpressionParser's operator rules by parsing and evaluating strings through eval. It then
 * generates puzzles for levels 1 to 20 and checks that each expression's answer equals its value,
 * is whole and is among the shuffled values.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import generator.PuzzleGenerator;
import puzzle.Puzzle;

public class ExpressionRulesTest {

    private static double eval(String expression) {
        return new ExpressionParser(expression).parse().evaluate();
    }

    @Test
    public void parserKeepsPrecedenceAndGrouping() {
        assertEquals(14, eval("2 + 3 × 4"), 0);
        assertEquals(20, eval("(2+3)*4"), 0);
        // Left grouping gives (10 - 4) - 3 = 3, where right grouping would give 10 - 1 = 9.
        assertEquals(3, eval("10 - 4 - 3"), 0);
        assertEquals(2, eval("8 ÷ 2 / 2"), 0);
        assertEquals(12, eval("√16 + 2^3"), 0);
        assertEquals(4, eval("sqrt16"), 0);
        // Right grouping gives 2^(3^2) = 2^9 = 512, where left grouping would give 8^2 = 64.
        assertEquals(512, eval("2^3^2"), 0);
        assertEquals(-4, eval("-2^2"), 0);
        assertEquals(37, eval("6² + 1"), 0);
        assertEquals(3.75, eval("1.5 x 2.5"), 0);
        assertThrows(RuntimeException.class, () -> eval("2 +"));
        assertThrows(RuntimeException.class, () -> eval("(2"));
    }

    @Test
    public void everyExpressionsValueIsAWholeTileValue() {
        for (int level = 1; level <= 20; level++) {
            Puzzle puzzle = new PuzzleGenerator(null, 2, level).generate().getPuzzle();
            for (int i = 0; i < puzzle.getExpressions().size(); i++) {
                Number answer = puzzle.getAnswers().get(i);
                assertEquals(eval(puzzle.getExpressions().get(i)), answer.doubleValue(), 0);
                // This passes only if the answer prints as an integer: Integer 5 gives "5" both
                // ways, but Double 5.0 prints "5.0".
                assertEquals(String.valueOf(answer.intValue()), answer.toString());
                assertTrue(puzzle.getShuffledValues().contains(answer));
            }
        }
    }
}
