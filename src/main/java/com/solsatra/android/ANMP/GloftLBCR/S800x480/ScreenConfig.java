/*
 * Answers the platform code's questions about this build with fixed paths and the current Screen
 * size; screenKey joins width and height, so an 800 by 480 screen gives "800x480".
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * The configuration this build gives the platform code (ResolutionDispatch): where its packs and
 * its text packs are, its screen key and whether it uses the large layout.
 */
public final class ScreenConfig {

    public static String assetPathA() {
        return "/";
    }

    public static String assetPathB() {
        return "/text";
    }

    public static String screenKey() {
        return new StringBuffer().append(Screen.screenWidth).append("x").append(Screen.screenHeight).toString();
    }

    /**
     * The large layout is used above 1024 pixels of width, as ElementPanel tests it.
     */
    public static boolean isFlagSet() {
        // A screen exactly 1024 pixels wide still uses the normal layout.
        return Screen.screenWidth > 1024;
    }
}
