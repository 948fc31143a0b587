/*
 * A mutable holder of a game's level and of one string, which setCategory writes and both
 * getOperation and getType return.
 */
package g5;

/** A game's stored choice: its operation (category) and level. */
public class GameProgress {

    private String type;
    /**
     * Stays 0 until it is set; GameStore sets it from the stored level.
     */
    private int level;

    public String getOperation() {
        return type;
    }

    // Games tab: the same operation, read as the card's type.
    public String getType() {
        return type;
    }

    public void setCategory(String category) {
        type = category;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
