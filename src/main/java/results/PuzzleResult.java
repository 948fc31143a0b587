/*
 * Immutable pair of a Puzzle and the milliseconds allowed to solve it, read back through two
 * getters.
 */
package results;

import puzzle.Puzzle;

/** A generated puzzle and the time allowed for it. */
public class PuzzleResult {

    private final Puzzle puzzle;
    private final long durationMillis;

    public PuzzleResult(Puzzle puzzle, long durationMillis) {
        this.puzzle = puzzle;
        this.durationMillis = durationMillis;
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
