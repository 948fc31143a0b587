/*
 * An immutable value for one row of the workout list: the 1-based level number, its display name
 * and whether it is completed and unlocked, all fixed at construction.
 */
package entity;

/** One level of a chapter as the workout list shows it. */
public class Workout {

    private final int level;
    private final String name;
    private final boolean completed;
    private final boolean unlocked;

    public Workout(int level, String name, boolean completed, boolean unlocked) {
        this.level = level;
        this.name = name;
        this.completed = completed;
        this.unlocked = unlocked;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
