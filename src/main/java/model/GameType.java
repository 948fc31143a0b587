/*
 * Maps each arithmetic operation to its smallest operand and its title resource, and resolves
 * stored operation keys back to a type. Unknown keys fall back to ADDITION, so a lookup never
 * returns null.
 */
package model;

import android.content.Context;

import com.obremex.mathstricks.R;

import java.util.Locale;

import common.AppUtils;

/** The operation a number game is played in; its key names it in stores and progress. */
public enum GameType {
    ADDITION(1, R.string.addition),
    SUBTRACTION(1, R.string.subtraction),
    MULTIPLICATION(2, R.string.multiplication),
    DIVISION(2, R.string.division),
    MIXED(1, R.string.type_mixed);

    private final int min;
    private final int title;

    GameType(int min, int title) {
        this.min = min;
        this.title = title;
    }

    public String getKey() {
        // Lower-cased with Locale.ROOT so that a key such as "mixed" stays the same whatever the
        // device's language.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The smallest operand a puzzle of this type uses. */
    public int getMin() {
        return min;
    }

    /** The type with this key; ADDITION for an unknown one. */
    public static GameType fromOperation(String operation) {
        // Matching ignores case, so "Addition" also finds ADDITION; a null operation matches
        // nothing and yields ADDITION.
        for (GameType type : values())
            if (type.getKey().equalsIgnoreCase(operation)) return type;
        return ADDITION;
    }

    public static String getTitle(Context context, String operation) {
        return context.getString(fromOperation(operation).title);
    }

    // Games tab: the type's title.
    public String getLabel() {
        // Unlike getTitle, this reads the string through the application context from AppUtils
        // rather than a caller's context.
        return AppUtils.getAppContext().getString(title);
    }
}
