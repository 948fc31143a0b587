package helper;

/**
 * Ad support handed to the screens through BaseAdActivity.
 */
public class AdHelper {
}
