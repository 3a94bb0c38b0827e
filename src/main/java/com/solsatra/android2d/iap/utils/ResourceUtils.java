/*
 * Holds the app context in a static field and builds on it the helpers the IAP layer shares:
 * resources, application properties, files, device ids, order numbers, hashes and the query
 * strings of the limit servers. setContext must be called before any method that uses the context;
 * otherwise those methods throw NullPointerException or, where they catch it, return their
 * fallback.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.IapController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;

/**
 * The IAP layer's access to the app: its context, string resources, application (JAD)
 * properties and assets, plus the small helpers the controller uses.
 */
public final class ResourceUtils {
    private static Context context;

    private ResourceUtils() {
    }

    public static void setContext(Activity activity) {
        context = activity;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    /** A property of the application, asked of the MIDlet given to IapController.init; null without one. */
    public static String getJadProperty(String key) {
        javax.microedition.c.e midlet = IapController.getCallback();
        return midlet == null ? null : midlet.getAppProperty(key);
    }

    /** The number in value, 0 when it is not one. */
    public static float parseFloat(String value) {
        try {
            // trim on null throws into the catch, so null also gives 0; " 2.5 " gives 2.5.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasText(String text) {
        return text != null && text.length() > 0;
    }

    /** The bytes of an asset (asset true) or of a file of the app's files folder; null when missing. */
    public static byte[] readFile(String name, boolean asset) {
        try {
            InputStream in = asset ? context.getAssets().open(name) : context.openFileInput(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop stops at the end of the stream, and the finally block closes the stream
                // after both success and read errors.
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing file, an unset context and a read error all give null.
            return null;
        }
    }

    /** Key number level of a secret: the SHA-256 of the secret and the level. */
    public static String deriveKey(String secret, int level) {
        // For example, secret "s" and level 2 hash the text "s:2".
        return SHA256(secret + ":" + level);
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so callers can concatenate the result directly.
        return id == null ? "" : id;
    }

    public static String getPlatformId() {
        return "android_" + android.os.Build.VERSION.SDK_INT;
    }

    /** A new order number: 10 random digits. */
    public static String generateOrderId() {
        // Digits are appended as text, so leading zeros are kept and the result is always 10
        // characters, for example "0473918265".
        Random random = new Random();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            order.append(random.nextInt(10));
        }
        return order.toString();
    }

    /** True when a code the server sent back names the pending order. */
    public static boolean matchesOrder(String code, String order) {
        // Spaces around the server's code are ignored, but order must match it exactly; a null
        // code never matches.
        return code != null && code.trim().equals(order);
    }

    public static String encodeCode(String code) {
        // getBytes uses the platform default charset, which on Android is UTF-8.
        return CryptoUtils.encodeBase64(code.getBytes());
    }

    /** The query the limit validation URL takes: the game code. */
    public static String getValidationQuery() {
        // The game code is read from the application property named by a string resource, then
        // URL-encoded.
        return "?game=" + WebClient.urlEncode(getJadProperty(getString(R.string.k_getJADGameCodeIGP)));
    }

    /** The query the limit check URL takes: the game code and the device. */
    public static String getCheckLimitQuery() {
        // Appends the device parameter, whose name comes from a string resource, which gives
        // "?game=<code>&<param>=<android id>".
        return getValidationQuery() + "&" + getString(R.string.k_getParamD) + "=" + WebClient.urlEncode(getDeviceId());
    }

    /**
     * How long a loaded catalogue stays valid: the support number, when it is a number of seconds,
     * else the default (-2000 ms, so the next shop visit loads it again).
     */
    public static long computeWaitMs(String supportUrl, String supportNumber) {
        try {
            // For example, "300" gives 300000 ms.
            return Long.parseLong(supportNumber.trim()) * 1000L;
        } catch (Exception e) {
            // A null, empty or non-numeric support number lands here.
            return -2000L;
        }
    }

    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String SHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps negative bytes positive, so each byte becomes exactly
                // two hex digits and the result is always 64 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // With SHA-256 and UTF-8 always available, this is reached for a null text, whose
            // NullPointerException is wrapped here.
            throw new IllegalStateException(e);
        }
    }
}
