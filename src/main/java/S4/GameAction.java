/*
 * Names the two requests a game card tap can make; it is passed along with the card's item.
 */
package S4;

/** A tap on a game card: Play, or Custom to pick the game's choices first. */
public enum GameAction {
    PLAY, CUSTOM
}
