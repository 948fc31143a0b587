/*
 * Two outcomes: GameSession stores Nill for practise sessions and Completed for task sessions.
 */
package enums;

/** The outcome of a workout task shown on the result dialog; Nill is none (practice). */
public enum TaskStatus {
    Nill, Completed
}
