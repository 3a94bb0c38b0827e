/*
 * Persists IAP state as strings in the private "iap" preferences file, each value stored under a
 * name that keyTable gives by index. getValue and setValue are the base. The typed getters parse
 * on read and fall back to defaults for missing or malformed values, and each setter writes a
 * single key. Every call reopens the preferences through ResourceUtils' context, so that context
 * must be set first.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android2d.iap.IapStrings;

/**
 * The IAP layer's saved state, in the app's preferences. Values are kept under the names of
 * keyTable; an entry number n is the value under keyTable[n].
 */
public final class SettingsStore implements IapStrings {
    private static final String PREFERENCES = "iap";

    private SettingsStore() {
    }

    private static SharedPreferences preferences() {
        return ResourceUtils.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The value saved under key, null when none. */
    public static String getValue(String key) {
        return preferences().getString(key, null);
    }

    public static void setValue(String key, String value) {
        // commit writes synchronously, so the value is stored before the call returns and the
        // calling thread waits for the write.
        preferences().edit().putString(key, value).commit();
    }

    /** Entry number index, "" when none. */
    public static String getEntry(int index) {
        // An index outside keyTable throws ArrayIndexOutOfBoundsException.
        String value = getValue(keyTable[index]);
        return value == null ? "" : value;
    }

    public static void putEntry(String value, int index) {
        setValue(keyTable[index], value);
    }

    public static boolean isCcBillingActive() {
        // Only the exact text "1" counts; a missing value counts as inactive.
        return "1".equals(getValue(keyTable[4]));
    }

    /** The purchase data the store returned for the last purchase. */
    public static String getRData() {
        return getValue(keyTable[30]);
    }

    public static void setPurchaseData(String data) {
        setValue(keyTable[30], data);
    }

    public static String getGpToken() {
        return getValue(keyTable[16]);
    }

    public static void setPurchaseToken(String token) {
        setValue(keyTable[16], token);
    }

    public static void setUid(String uid) {
        setValue(keyTable[15], uid);
    }

    /** The total spent, saved as "total_currency" under keyTable[7]; null when nothing was spent. */
    public static String getTotalSpent() {
        String value = getValue(keyTable[7]);
        if (value == null) {
            return null;
        }
        // For example, "12.5_USD" gives "12.5", and a value without '_' is returned whole.
        int separator = value.indexOf('_');
        return separator < 0 ? value : value.substring(0, separator);
    }

    public static String getLastPrice() {
        return getEntry(21);
    }

    public static String getCurrency() {
        String currency = getValue(keyTable[9]);
        return currency == null ? "" : currency;
    }

    public static String getContentId() {
        return getEntry(23);
    }

    public static String getPurchaseId() {
        return getValue(keyTable[2]);
    }

    /** The payment methods saved as a comma-separated list, null when none. */
    public static String[] getPaymentMethods() {
        String methods = getValue(keyTable[31]);
        // An empty string also counts as none; for example, "a,b" gives two methods.
        return methods == null || methods.equals("") ? null : methods.split(",");
    }

    public static long getLastPurchaseTime() {
        try {
            // Long.parseLong(null) throws NumberFormatException, which is caught here, so a
            // missing or non-numeric time reads as 0.
            return Long.parseLong(getValue(keyTable[49]));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getSavedItemIndex() {
        try {
            // -1 marks both "no saved item" and an unparseable value.
            return Integer.parseInt(getValue(keyTable[3]));
        } catch (Exception e) {
            return -1;
        }
    }

    public static void setCurrentItem(String index) {
        setValue(keyTable[3], index);
    }

    public static void setPendingTransactionId(String value) {
        setValue(keyTable[10], value);
    }

    public static void setPendingReceipt(String value) {
        setValue(keyTable[11], value);
    }

    public static void setPendingSignature(String value) {
        setValue(keyTable[12], value);
    }

    public static void setPendingToken(String value) {
        setValue(keyTable[13], value);
    }

    public static void setPendingItemId(String value) {
        setValue(keyTable[14], value);
    }

    public static void setPendingId(String value) {
        setValue(keyTable[17], value);
    }

    public static void setPendingPayload(String value) {
        setValue(keyTable[18], value);
    }

    /** Adds an amount the player was given to the saved amount (keyTable[36]). */
    public static void addAmount(String amount) {
        // Both values go through parseFloat, so missing or bad text counts as 0. For example, a
        // saved "1.5" plus "2" stores "3.5", with float precision.
        float total = ResourceUtils.parseFloat(getValue(keyTable[36])) + ResourceUtils.parseFloat(amount);
        setValue(keyTable[36], String.valueOf(total));
    }

    /** Adds item ids the player was given to the saved list (keyTable[37], ';'-separated). */
    public static void addItems(String[] items) {
        // Starts from the saved list, or "" when there is none, and appends to it. Ids already
        // present are not checked, so repeats accumulate.
        StringBuilder list = new StringBuilder(getEntry(37));
        for (String item : items) {
            // Empty ids are skipped and each added id ends with ';'; for example, ["a","","b"]
            // appends "a;b;".
            if (item.length() > 0) {
                list.append(item).append(';');
            }
        }
        setValue(keyTable[37], list.toString());
    }
}
