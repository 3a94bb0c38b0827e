package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Holds the layout screen size and the key codes
 * for fire and the four directions.
 */
final class ScreenAndKeys {

    /**
     * Layout screen width and height in pixels.
     */
    public static int layoutWidth = 320;
    /**
     * Must stay 240 so the "layoutHeight - 240" terms in LayoutOffsets come out as zero.
     */
    public static int layoutHeight = 240;

    /**
     * Key codes for fire and the directional keys.
     */
    public static int keyFire = 23, keyUp = 19, keyDown = 20, keyLeft = 21, keyRight = 22;
}
