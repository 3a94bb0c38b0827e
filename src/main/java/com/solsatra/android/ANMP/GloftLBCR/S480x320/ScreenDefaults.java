/*
 * Two screen dimensions that stay at the int default of 0 until something assigns them.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

final class ScreenDefaults
{
    public static int screenWidth;
    public static int screenHeight;
};
