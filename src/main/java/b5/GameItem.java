/*
 * Holds one Games tab card: the game id, title, description, level count, the enabled flag and the
 * activity class to open, all fixed at construction. Hint, icon and subtitle can be changed later
 * through setters. GameListAdapter reads all of them to draw the card.
 */
package b5;

import android.content.Context;

import S4.GameMode;
import g5.GameProgress;

/** One card of the Games tab and the setup screen it opens. */
public class GameItem {

    private final String gameId;
    private final String title;
    private final String description;
    private final int levelCount;
    private final boolean enabled;
    /**
     * The screen class a card opens; it is stored as given.
     */
    private final Class<?> activityClass;
    /**
     * Hint, icon and subtitle are null or 0 until their setters run, and the card binds them as
     * they are.
     */
    private String hint;
    private int iconRes;
    private String subtitle;

    public GameItem(String gameId, String title, String description, int levelCount, boolean enabled,
                    GameMode mode, GameProgress progress, Class<?> activityClass, Context context) {
        this.gameId = gameId;
        this.title = title;
        this.description = description;
        this.levelCount = levelCount;
        this.enabled = enabled;
        this.activityClass = activityClass;
    }

    public String getGameId() {
        return gameId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
