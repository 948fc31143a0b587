/*
 * Persists each game's operation and level in the "game_store" preferences, under the keys gameId
 * + ".type" and gameId + ".level". getProgress reports whether anything is stored, getGame always
 * returns an object, and saveProgress writes both keys in one edit.
 */
package f5;

import android.content.Context;
import android.content.SharedPreferences;

import g5.GameProgress;

/** Each game's current operation and level, by game id. */
public class GameStore {

    private final SharedPreferences prefs;

    public GameStore(Context context) {
        prefs = context.getSharedPreferences("game_store", Context.MODE_PRIVATE);
    }

    /** Null when nothing is stored for the game. */
    public GameProgress getProgress(String gameId) {
        // Only the level key marks a game as stored; a type saved without a level reads as nothing
        // stored.
        if (!prefs.contains(gameId + ".level")) return null;
        GameProgress progress = new GameProgress();
        progress.setCategory(prefs.getString(gameId + ".type", null));
        progress.setLevel(prefs.getInt(gameId + ".level", 1));
        return progress;
    }

    /** Never null: an empty progress when nothing is stored. */
    public GameProgress getGame(String gameId) {
        GameProgress progress = getProgress(gameId);
        return progress != null ? progress : new GameProgress();
    }

    public void saveProgress(String gameId, GameProgress progress) {
        // The operation is saved under ".type", the key that getProgress reads back through
        // setCategory.
        prefs.edit().putString(gameId + ".type", progress.getOperation())
                .putInt(gameId + ".level", progress.getLevel()).apply();
    }
}
