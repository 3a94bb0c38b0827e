/*
 * Base64-encodes a string's UTF-8 bytes on one line, because NO_WRAP leaves out line breaks; "ab"
 * gives "YWI=".
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.util.Base64;

import java.nio.charset.Charset;

/** Encodes the device ids a tracking message carries: Base64 of their UTF-8 bytes. */
final class StringEncoder {

    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
