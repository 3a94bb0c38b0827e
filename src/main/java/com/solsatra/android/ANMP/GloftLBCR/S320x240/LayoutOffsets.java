/*
 * Fixes screen coordinates for layout elements by centring a reference rectangle in the layout
 * screen and adding an offset for each element. Interface fields are implicitly static and final,
 * so each value is computed once, when the interface is initialized, from ScreenAndKeys' sizes at
 * that moment. Later changes to layoutWidth or layoutHeight do not move these positions.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Screen positions of layout elements, relative to the layout screen size.
 */
interface LayoutOffsets {

    /**
     * With the 320 by 240 defaults this is 240 - 240 + 156 - 9 - 26 = 121.
     */
    int titleRowY = ScreenAndKeys.layoutHeight - 240 + 156 - 9 - 26;
    int titleColX = (ScreenAndKeys.layoutWidth - 1280 / 4) / 2 + 38;
    int panelRowY = (ScreenAndKeys.layoutHeight - 720 / 3) / 2 + 91;

    int footerRowY  = ScreenAndKeys.layoutHeight - 240 + 53 - 18;
    /**
     * Centres a 1280 by 720 area, so at 320 wide the column is (320 - 1280) / 2 + 76 = -404, left
     * of the screen edge.
     */
    int wideBannerColX = (ScreenAndKeys.layoutWidth - 1280) / 2 + 76;
    int wideBannerRowY = (ScreenAndKeys.layoutHeight - 720) / 2 + 74;
    /**
     * 1280 * 320 / 1280 is 320 and 720 * 240 / 720 is 240, so at the default size this column is 0
     * + 39 = 39 and the row below is 0 + 65 = 65.
     */
    int buttonColX  = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 39;
    int buttonRowY  = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 65;

    int leftColX    = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 39;
    int leftRowY    = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 65;
    int rightColX   = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 39;
    int rightRowY   = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 62;
    int rightColOffsetX = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 39 - 67;
    int rightRowOffsetY = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 62 - 40;
    int iconColX    = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 80;
    int iconRowY    = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 50;
    int labelColX   = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 38;
    int labelRowY   = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 7;
    int scoreColX   = (ScreenAndKeys.layoutWidth - 1280 * 320 / 1280) / 2 + 87;
    int scoreRowY   = (ScreenAndKeys.layoutHeight - 720 * 240 / 720) / 2 + 51 + 18;
}
