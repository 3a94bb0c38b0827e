/*
 * Provides the IAP layer's symmetric encryption, a Base64 text form and the response signature
 * check. Encryption and decryption derive the same AES key from a text key, so bytes from encrypt,
 * Base64-encoded with encodeBase64, can be read back by decrypt with that key. Every method
 * catches its failures and answers null, "" or false instead of throwing.
 */
package com.solsatra.android2d.iap.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (a 128-bit key from the SHA-256 of a text key) for the IAP layer's own data, Base64 as its
 * text form, and the HMAC-SHA256 check of signed server responses.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        // Only the first 16 of the 32 digest bytes are used, which gives a 128-bit key whatever
        // the length of the key text.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static byte[] encrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Failure yields null, so a caller must check the result before encoding it.
            return null;
        }
    }

    /** The text StringEncoder.encode made with the same key; "" when data is not such a text. */
    public static String decrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** True when signature is the Base64 HMAC-SHA256, under key, of the response date and body. */
    public static boolean verifySignature(String body, String signature, String date, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            // The signed message is the Date header followed directly by the body, with no
            // separator between them.
            byte[] expected = mac.doFinal((date + body).getBytes("UTF-8"));
            // The comparison covers the full arrays. A signature that is not valid Base64, or a
            // null header, throws into the catch and gives false.
            return MessageDigest.isEqual(expected, Base64.decode(signature, Base64.NO_WRAP));
        } catch (Exception e) {
            return false;
        }
    }
}
