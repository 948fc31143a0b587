/*
 * Derives an Arrange level's number count, value range, move limit and time limit from its band.
 * The band is a zero-based group of five levels, capped at 6.
 */
package util;

import android.content.Context;

import com.obremex.mathstricks.R;

/**
 * One level of the Arrange game. Levels come in bands of five; each band adds a number to sort,
 * widens their range and allows fewer spare moves.
 */
public class LevelInfo {

    private final int band;
    private final int count;
    private final Context context;

    public LevelInfo(int level, Context context) {
        // Levels 1 to 5 give band 0, 6 to 10 band 1, and 31 and above band 6; 0 and negative
        // levels fall into band 0.
        band = Math.min(Math.max(level - 1, 0) / 5, 6);
        count = 3 + band;
        this.context = context;
    }

    public String getDisplayName() {
        // The array needs at least seven entries, one per band.
        return context.getResources().getStringArray(R.array.arrange_bands)[band];
    }

    public String getDescription() {
        return context.getString(R.string.arrange_level_description, count);
    }

    /** How many numbers to sort. */
    public int getCount() {
        return count;
    }

    /** The numbers are drawn from 1 to this. */
    public int getMaxValue() {
        // Band 0 draws from 1 to 10, band 6 from 1 to 490.
        return 10 * (band + 1) * (band + 1);
    }

    /** Sorting never needs more than count - 1 swaps; the spare moves shrink with the band. */
    public int getMoveLimit() {
        // Band 0 allows 2 + 5 = 7 moves, band 4 allows 6 + 1 = 7 and band 6 allows 8 + 1 = 9.
        return count - 1 + Math.max(1, 5 - band);
    }

    /** In milliseconds. */
    public long getTimeLimit() {
        // 5L keeps the arithmetic in long; 3 numbers give 30000 ms.
        return (15 + 5L * count) * 1000;
    }
}
