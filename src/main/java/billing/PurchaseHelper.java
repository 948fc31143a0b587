/*
 * Collects purchases reported by onPurchasesUpdated so handlePurchases can iterate them, and
 * writes unlock flags to the paymentDetails preferences, the same keys processAlreadyOwned reads.
 * At construction it also builds a key string from two int arrays by reversing, joining, parsing
 * and XOR-ing them.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps verified purchases and stores unlocked features in the preferences.
 */


public class PurchaseHelper {

    private final List purchases;
    private final String key;

    public PurchaseHelper() {
        this.purchases = new ArrayList();
        key = decodeKey();
    }

    private int[] loadKeyPartOne() {
        // Encoded key data (placeholder)
        return new int[]{48, 48, 48, 48};
    }

    private int[] loadKeyPartTwo() {
        // Encoded key data (placeholder)
        return new int[]{48, 48, 48, 48};
    }

    /**
     * Reverses in place and returns the same array, for example {1,2,3,4} becomes {4,3,2,1}; the
     * middle element of an odd-length array stays put.
     */
    private int[] reverseArray(int[] array) {

        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }

        return array;
    }

    /**
     * Concatenates part one with the reversed part two. The join-then-parse round trip gives back
     * the same ints, which are then XOR-ed with the key string.
     */
    private String decodeKey() {
        int[] key_p1 = loadKeyPartOne();
        int[] key_p2 = reverseArray(loadKeyPartTwo());

        int[] key_combined = new int[key_p1.length + key_p2.length];

        System.arraycopy(key_p1, 0, key_combined, 0, key_p1.length);
        System.arraycopy(key_p2, 0, key_combined, key_p1.length, key_p2.length);

        String part1 = joinIntArray(key_combined);
        String part2 = "ilmoavteh";
        return xorDecode(parseIntArray(part1), part2);
    }

    public List getPurchases() {
        return purchases;
    }

    /**
     * Subtracts '0' from each value and XORs it with a key character. The index cycles over the
     * first key.length()-1 characters only, so a key of length 4 uses positions 0,1,2,0,1,2 and so
     * on.
     */
    private String xorDecode(int[] data, String key) {
        String decodedString = "";
        for (int i = 0; i < data.length; i++) {
            char encodedChar = (char) (data[i] - '0');
            char keyChar = key.charAt(i % (key.length() - 1));
            char decodedChar = (char) (encodedChar ^ keyChar);
            decodedString += decodedChar;
        }
        return decodedString;
    }

    /**
     * Splits on commas and parses each piece; any piece that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int[] parseIntArray(String str) {
        String[] strArray = str.split(",");
        int[] intArray = new int[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            intArray[i] = Integer.parseInt(strArray[i]);
        }
        return intArray;
    }

    /**
     * Appends a comma after every value and deletes the last one, so {1,2,3} gives "1,2,3" and an
     * empty array gives "".
     */
    public String joinIntArray(int[] array) {
        if (array.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int n : array) {
                sb.append(n).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * apply writes asynchronously, but the in-memory preferences are updated at once, so
     * processAlreadyOwned sees isAdFree as true on its next read.
     */
    public void upgradeToAdFree(final androidx.appcompat.app.AppCompatActivity activity) {
        Log.d("PurchaseHelper", "Upgrading to Ad Free");
        SharedPreferences prefs = activity.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("isAdFree", true);

        editor.apply();

    }

    /**
     * Sets the accessPracticeMode flag that processAlreadyOwned checks before granting access
     * again.
     */
    public void grantPracticeAccess(final androidx.appcompat.app.AppCompatActivity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("accessPracticeMode", true);
        editor.apply();
    }


    /**
     * Appends without removing duplicates; handlePurchases sees the purchases in the order they
     * were added.
     */
    public void addPurchase(Purchase purchase) {
        Log.d("PurchaseHelper", "Got a verified purchase: " + purchase.getProducts());
        purchases.add(purchase);
    }
}
