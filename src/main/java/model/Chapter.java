/*
 * Immutable value for one chapter: its title resource id, its display name and its stable string
 * key, read back through three getters with no other behaviour.
 */
package model;

/**
 * A chapter of workouts. Its id is its title string resource; its chapter id is the stable key
 * under which its progress and favourites are stored, e.g. "addition".
 */
public class Chapter {

    private final int id;
    private final String name;
    private final String chapterId;

    public Chapter(int id, String name, String chapterId) {
        this.id = id;
        this.name = name;
        this.chapterId = chapterId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChapterId() {
        return chapterId;
    }
}
