/*
 * GameListAdapter calls this with the tapped card's item and with whether Play or Custom was
 * pressed.
 */
package Z4;

import S4.GameAction;
import b5.GameItem;

public interface OnGameClickListener {
    void onGameSelected(GameItem item, GameAction action);
}
