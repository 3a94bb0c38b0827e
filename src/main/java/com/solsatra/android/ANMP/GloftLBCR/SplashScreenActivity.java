/*
 * Keeps downloaded pages as files named id plus ".html" in the "offline_ws" folder under the app's
 * files directory. setProgress(String, int) fetches the pages in the background, updateProgress
 * checks whether one is kept and setMessage deletes one, and all three find the file through page.
 * The other static fields hold splash progress values that the int methods set and read.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import com.solsatra.android.wrapper.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The offline web-store pages: pages fetched from the server (R.string.offline_ws_url + id) and
 * kept in the app's files folder, so the game can show them offline; and the progress the splash
 * shows while the game loads.
 */
public final class SplashScreenActivity {

    public static boolean running;
    /** The splash's message; null shows its default one. */
    private static String message;
    private static int progress;
    private static int maxProgress;

    private static File page(String id) {
        return new File(new File(DeviceInfo.getContext().getFilesDir(), "offline_ws"), id + ".html");
    }

    /** Deletes the kept page id. */
    public static void setMessage(String id) {
        page(id).delete();
    }

    /** 1 when the page id is kept on the device, else 0. */
    public static int updateProgress(String id, int unused) {
        // Returns 1 only once a download has written the file; a page whose write failed was
        // deleted and gives 0.
        return page(id).exists() ? 1 : 0;
    }

    /** Downloads the comma-separated pages ids on a thread of its own and keeps each one that arrives. */
    public static void setProgress(final String ids, int unused) {
        final String base = DeviceInfo.getContext().getString(R.string.offline_ws_url);
        Thread download = new Thread(new Runnable() {
            public void run() {
                // The ids are fetched one after another; a failed GET skips that id, and the next
                // id is still tried.
                for (String id : ids.split(",")) {
                    String text = DeviceInfo.httpGet(base + id);
                    if (text == null) {
                        continue;
                    }
                    try {
                        // mkdirs creates the offline_ws folder before the first write and does
                        // nothing once it exists.
                        page(id).getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(page(id));
                        try {
                            out.write(text.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    } catch (Exception ex) {
                        // A page that was only partly written is deleted, so updateProgress never
                        // counts it as kept.
                        page(id).delete();
                    }
                }
            }
        });
        download.setDaemon(true);
        download.start();
    }

    public static void showDefaultMessage() {
        message = null;
    }

    public static void setProgress(int value) {
        progress = value;
    }

    public static void setMaxProgress(int value) {
        maxProgress = value;
    }

    public static int getProgress() {
        return progress;
    }
}
