/*
 * Holds the names and the delay the licence check uses, and starts the check on a daemon thread.
 */
package com.solsatra.android.ANMP.GloftLBCR;

/**
 * The local licence check of this copy: LicenseCheckTask compares the runtime's record recordName,
 * unmasked with computeMask(maskKey), with the value the wrapper's store holds under valueKey.
 */
public final class LicenseChecker {

    final String recordName = "licence";
    final String maskKey = "GloftLBCR";
    final String valueKey = "licence";

    long getCheckDelay() {
        return 10000L;
    }

    /** The mask of a key: its characters folded into a long. */
    long computeMask(String key) {
        long mask = 0L;
        for (int i = 0; i < key.length(); i++) {
            // A 31-times fold over the characters kept in a long, e.g. "ab" gives 97 * 31 + 98 =
            // 3105.
            mask = mask * 31 + key.charAt(i);
        }
        return mask;
    }

    /** Runs the check once, on a thread of its own, after getCheckDelay(). */
    public static void start() {
        Thread check = new Thread(new LicenseCheckTask(new LicenseChecker()));
        // A daemon thread does not keep the process alive while the check is still waiting.
        check.setDaemon(true);
        check.start();
    }
}
