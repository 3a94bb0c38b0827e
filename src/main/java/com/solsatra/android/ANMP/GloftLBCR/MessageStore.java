/*
 * A process-wide store of tracking messages, one JSON file per slot named tracking_<slot>.json in
 * the app's files folder. load, save and delete are synchronized on the one instance, so a sender
 * and a writer never work on a file at the same time. hasMessage only checks that the slot's file
 * exists.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import com.solsatra.android.wrapper.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * The stored tracking messages, one file per slot in the app's files folder: slot 0 holds normal
 * events, 2 batch events, and 1 is sent before 0.
 */
final class MessageStore {

    private static MessageStore instance;

    /**
     * Synchronized so two first callers cannot create two stores.
     */
    static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    private static File file(int slot) {
        return new File(DeviceInfo.getContext().getFilesDir(), "tracking_" + slot + ".json");
    }

    boolean hasMessage(int slot) {
        return file(slot).exists();
    }

    /** The message of the slot, or null when there is none or it cannot be read. */
    synchronized NetworkMessage load(int slot) {
        try {
            FileInputStream in = new FileInputStream(file(slot));
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    text.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Text that does not hold a JSON object gives null, as a missing or unreadable file
            // does.
            return new NetworkMessage(new JSONObject(text.toString("UTF-8")));
        } catch (Exception ex) {
            return null;
        }
    }

    synchronized void save(NetworkMessage message, int slot) {
        try {
            // Opening the file truncates it, then the message's JSON is written as UTF-8; a
            // failure is logged, not thrown.
            FileOutputStream out = new FileOutputStream(file(slot));
            try {
                out.write(message.json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    synchronized void delete(int slot) {
        // A missing file is no error: delete then returns false, which is not checked.
        file(slot).delete();
    }
}
