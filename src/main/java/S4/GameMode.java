/*
 * Lists the five kinds of game that a card on the Games tab can stand for.
 */
package S4;

/** The kind of game a card on the Games tab opens. */
public enum GameMode {
    MEMORY_MATCH, FIND_MISSING_NUMBER, FILL_BOTH_BLANKS, MATCH_EXPRESSION, ARRANGE_MIN_MAX
}
