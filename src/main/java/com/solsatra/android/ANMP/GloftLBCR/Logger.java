/*
 * Thin helpers over the platform log under the tag "Tracking", plus a writer of whole files into
 * the app's files folder and an in-place array removal used with the tracking code.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.util.Log;

import com.solsatra.android.wrapper.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;

/** The tracking log, and the files it keeps of refused messages. */
final class Logger {

    private static final String TAG = "Tracking";

    static void logInfo(String text) {
        Log.i(TAG, text);
    }

    static void logError(String text) {
        Log.e(TAG, text);
    }

    static void logException(Exception ex) {
        Log.e(TAG, "" + ex, ex);
    }

    static void log(String text, int level) {
        // Levels 0 and 1 go to the debug level, any higher level to info.
        Log.println(level <= 1 ? Log.DEBUG : Log.INFO, TAG, text);
    }

    /** Writes text to the file name in the app's files folder. */
    static void saveToFile(String name, String text) {
        try {
            // The file is replaced rather than appended to; a failure is logged and not thrown.
            FileOutputStream out = new FileOutputStream(new File(DeviceInfo.getContext().getFilesDir(), name));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /** The array without its element at index. */
    static JSONArray removeAt(JSONArray array, int index) {
        // JSONArray.remove changes the array in place, so the same array comes back one shorter,
        // e.g. [a, b, c] with index 1 gives [a, c].
        array.remove(index);
        return array;
    }
}
