package com.solsatra.android.ANMP.GloftLBCR.S800x480;

interface LayoutCoordinates {
    /**
     * These are computed once, when the interface is first initialised, from ScreenMetrics at that
     * moment; later writes to ScreenMetrics do not move them. Most offsets add half the difference
     * from the 800x480 base. titleY and footerY add the full height difference, which anchors them
     * to the bottom edge. At 800x480, titleY is 124.
     */
    public static final int titleY = ScreenMetrics.screenHeight - 480 + 156 - 32;
    public static final int titleX = (ScreenMetrics.screenWidth - 800) / 2 + 80;
    public static final int subtitleY = (ScreenMetrics.screenHeight - 480) / 2 + 190;
    public static final int footerY = ScreenMetrics.screenHeight - 480 + 53 - 38;
    /**
     * panelX and panelY centre against a 1280x720 base instead. At 800x480 this gives panelX = -80
     * and panelY = 35.
     */
    public static final int panelX = (ScreenMetrics.screenWidth - 1280) / 2 + 160;
    public static final int panelY = (ScreenMetrics.screenHeight - 720) / 2 + 155;
    public static final int iconX = (ScreenMetrics.screenWidth - 800) / 2 + 82;
    public static final int iconY = (ScreenMetrics.screenHeight - 480) / 2 + 137;
    public static final int labelX = (ScreenMetrics.screenWidth - 800) / 2 + 82;
    public static final int labelY = (ScreenMetrics.screenHeight - 480) / 2 + 137;
    public static final int valueX = (ScreenMetrics.screenWidth - 800) / 2 + 82;
    public static final int valueY = (ScreenMetrics.screenHeight - 480) / 2 + 130;
    public static final int closeX = (ScreenMetrics.screenWidth - 800) / 2 + 82 - 67;
    public static final int closeY = (ScreenMetrics.screenHeight - 480) / 2 + 130 - 40;
    public static final int buttonX = (ScreenMetrics.screenWidth - 800) / 2 + 168;
    public static final int buttonY = (ScreenMetrics.screenHeight - 480) / 2 + 105;
    public static final int scoreX = (ScreenMetrics.screenWidth - 800) / 2 + 81;
    public static final int scoreY = (ScreenMetrics.screenHeight - 480) / 2 + 16;
    public static final int bonusX = (ScreenMetrics.screenWidth - 800) / 2 + 182;
    public static final int bonusY = (ScreenMetrics.screenHeight - 480) / 2 + 107;
}
