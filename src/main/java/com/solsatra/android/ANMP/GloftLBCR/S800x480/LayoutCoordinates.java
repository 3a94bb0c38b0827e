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
    /**
     * The panels below reuse the rectangles above: wherever ElementPanel draws the same panel size
     * it also passes one of the pairs above. The 960x550 grid and list of wide screens (width over
     * 1024) sit at panelX/panelY, where the shop grid is clipped at 960x550. The 640x275 grid and
     * list sit at titleX/subtitleY, where the same grid is clipped at 640x275.
     */
    public static final int GRID_X_LARGE = panelX;
    public static final int GRID_Y_LARGE = panelY;
    public static final int GRID_X_SMALL = titleX;
    public static final int GRID_Y_SMALL = subtitleY;
    public static final int largeListX = panelX;
    public static final int largeListY = panelY;
    public static final int listX = titleX;
    public static final int listY = subtitleY;
    /**
     * Top of the clipped list of 260 (352 on wide screens) rows, the height the level list also
     * scrolls at from titleY (footerY on wide screens).
     */
    public static final int LIST_CLIP_TOP = titleY;
    public static final int LIST_CLIP_TOP_LARGE = footerY;
    /**
     * The 640x474 info area is clipped where the 640x474 list scrolls (scoreX/scoreY), and the
     * 640x280 detail area where the other 640x280 detail clip sits (labelX/labelY).
     */
    public static final int infoClipX = scoreX;
    public static final int infoClipY = scoreY;
    public static final int detailClipX = labelX;
    public static final int detailClipY = labelY;
    /**
     * No other place draws the 774x280 detail area of wide screens, so it is centred on the
     * 1280x720 base, like panelX/panelY: at 1280x720 it starts at 253, 220.
     */
    public static final int largeDetailClipX = (ScreenMetrics.screenWidth - 1280) / 2 + (1280 - 774) / 2;
    public static final int largeDetailClipY = (ScreenMetrics.screenHeight - 720) / 2 + (720 - 280) / 2;
}
