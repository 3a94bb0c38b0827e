/*
 * Encrypts the UTF-8 bytes of the text with CryptoUtils.encrypt under the key and returns the
 * result Base64-encoded, or "" if any step throws.
 */
package com.solsatra.android2d.iap.utils;

/**
 * Encodes a text so that only CryptoUtils.decrypt with the same key reads it back.
 */
public final class StringEncoder {
    private StringEncoder() {
    }

    public static String encode(String text, String key) {
        try {
            return CryptoUtils.encodeBase64(CryptoUtils.encrypt(text.getBytes("UTF-8"), key));
        } catch (Exception e) {
            return "";
        }
    }
}
