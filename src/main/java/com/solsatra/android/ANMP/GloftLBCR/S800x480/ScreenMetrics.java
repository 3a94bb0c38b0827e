/*
 * Holds the screen size that LayoutCoordinates reads once, when its constants are first
 * initialized, plus five view ids.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class ScreenMetrics {
    public static int screenWidth = 800;
    public static int screenHeight = 480;
    public static int viewIdBackground = 0x017;
    public static int viewIdTitle = 0x013;
    public static int viewIdButtonOk = 0x014;
    public static int viewIdButtonCancel = 0x015;
    public static int viewIdIcon = 0x016;
}
