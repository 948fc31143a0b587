/*
 * Holds completed and total level counts and turns them into a whole percent.
 */
package stats;

/** How many of a chapter's levels are completed. */
public class ChapterProgress {

    private final int completed;
    private final int total;

    public ChapterProgress(int completed, int total) {
        this.completed = completed;
        this.total = total;
    }

    public int getPercent() {
        // Integer division truncates, so 2 of 3 gives 66; a chapter with no levels gives 0.
        return total == 0 ? 0 : completed * 100 / total;
    }
}
