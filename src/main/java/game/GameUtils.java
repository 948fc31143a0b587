package game;

/**
 * Chapter, level and skill lookups over the chapter catalogue, and problem creation.
 */
public class GameUtils {
}
