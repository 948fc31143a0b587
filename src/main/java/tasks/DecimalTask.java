/*
 * Draws two operands, counted in units of the last decimal place, from the range and picks + or -
 * at random. It renders operands and result as decimals with the given number of places and
 * separator. The base class receives "." as its operator, so getOperator returns null for these
 * tasks.
 */
package tasks;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

/**
 * Adds or subtracts two decimals with the band's number of places; the operands are in units of
 * the last place. Texts use the locale's decimal separator.
 */
public class DecimalTask extends Task {

    private final char separator;
    private final int places;

    public DecimalTask(String type, int[] range, double duration, String hint, char separator, int places) {
        super(type, ".", range, duration, hint);
        this.separator = separator;
        this.places = places;
    }

    /** ',' where the locale writes decimals with a comma, else '.'. */
    public static char getSeparator(Context context) {
        return DecimalFormatSymbols.getInstance(context.getResources().getConfiguration().getLocales().get(0))
                .getDecimalSeparator() == ',' ? ',' : '.';
    }

    @Override
    public void generate() {
        int a = pick(range[0], range[1]);
        int b = pick(range[2], range[3]);
        boolean minus = random.nextBoolean();
        // For subtraction the larger operand goes first, so the result is never negative.
        if (minus && a < b) {
            int t = a;
            a = b;
            b = t;
        }
        operands = new int[]{a, b};
        problemText = text(a) + (minus ? " - " : " + ") + text(b);
        // BigDecimal.valueOf(units, places) moves the decimal point: with 2 places, 1234 - 234 =
        // 1000 becomes 10.00.
        BigDecimal result = BigDecimal.valueOf(minus ? a - b : a + b, places);
        answer = text(result);
        answerValue = result.doubleValue();
    }

    private String text(int units) {
        return text(BigDecimal.valueOf(units, places));
    }

    private String text(BigDecimal value) {
        // Trailing zeros are dropped, so 10.00 prints as "10" and 12.50 as "12.5"; then the point
        // is swapped for the separator.
        return value.stripTrailingZeros().toPlainString().replace('.', separator);
    }
}
