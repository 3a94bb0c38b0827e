/*
 * Holds a screen size that starts at 0 by 0 until assigned.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class ScreenMetricsHolder {
    public static int screenWidth;
    public static int screenHeight;
}
