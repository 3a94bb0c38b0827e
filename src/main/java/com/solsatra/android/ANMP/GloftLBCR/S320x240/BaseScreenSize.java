package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/** Holds the base game screen resolution. */
final class BaseScreenSize {

    /**
     * Base screen width in pixels.
     */
    public static int baseWidth;

    /**
     * Base screen height in pixels.
     */
    public static int baseHeight;
}
