/*
 * Maps the five category keys of the feed to display names, tinted chip icons and checked-state
 * chip colours, using arrays kept in the same order as KEYS. Every lookup goes through
 * KEYS.indexOf. A key outside the list, such as "all", therefore gets the "all" name, no icon and
 * the primary colour.
 */
package shorts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.obremex.mathstricks.R;

import java.util.Arrays;
import java.util.List;

/**
 * The video categories as the feed names them, with their names, chip icons and chip colours.
 * "all" is no category but has a chip colour.
 */
public class CategoryHelper {
    /**
     * NAMES and COLORS are indexed by a key's position here, so all three must keep the same order
     * and length.
     */
    private static final List<String> KEYS =
            Arrays.asList("addition", "subtraction", "multiplication", "division", "squares");
    private static final int[] NAMES = {R.string.addition, R.string.subtraction,
            R.string.multiplication, R.string.division, R.string.squares};
    private static final int[] COLORS = {R.color.shorts_addition, R.color.shorts_subtraction,
            R.color.shorts_multiplication, R.color.shorts_division, R.color.shorts_squares};

    public static List<String> getCategories() {
        // Returns the same instance on every call; Arrays.asList fixes its size.
        return KEYS;
    }

    public static String getDisplayName(Context context, String key) {
        int i = KEYS.indexOf(key);
        return context.getString(i < 0 ? R.string.all : NAMES[i]);
    }

    public static Drawable getIcon(Context context, String key) {
        int i = KEYS.indexOf(key);
        if (i < 0) return null;
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the shorts_category drawable.
        Drawable icon = context.getDrawable(R.drawable.shorts_category).mutate();
        icon.setTint(context.getColor(COLORS[i]));
        return icon;
    }

    /** A light tint of the category's colour when checked, grey when not. */
    public static ColorStateList getChipColor(Context context, String key) {
        int i = KEYS.indexOf(key);
        int color = context.getColor(i < 0 ? R.color.primary : COLORS[i]);
        // The first matching state set wins: checked gets the colour at alpha 0x80, and the empty
        // set catches every other state with the grey chip colour.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ColorUtils.setAlphaComponent(color, 0x80), context.getColor(R.color.shorts_chip)});
    }
}
