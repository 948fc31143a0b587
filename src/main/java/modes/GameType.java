/*
 * Enumerates the session types and picks the task-mode type for a level.
 */
package modes;

/**
 * The type of a practice session: how it is scored and when it ends. A workout level's task mode
 * takes its type from the level; practise mode is always Practise.
 */
public enum GameType {
    Practise, NoOfMax, CountDown, NoOfCorrect, MaxScore, MaximumPoints, LastQuestions, LastTime;

    /** Task-mode types go round with the level: level 1 is NoOfMax, level 8 again NoOfMax. */
    public static GameType forLevel(int level) {
        // The index cycles through the seven constants after Practise: level 2 gives CountDown,
        // level 0 gives LastTime, and Practise is never returned.
        return values()[1 + Math.floorMod(level - 1, values().length - 1)];
    }
}
