/*
 * Draws and hit-tests menu screens from tables of short arrays, where column 0 of each element row
 * selects how that row is handled. Draw passes walk a list from first row to last, so later rows
 * paint over earlier ones. Hit passes walk the same list from last row to first, so the topmost
 * matching row wins. drawLayer uses levelOffset and rowOffset to scroll rows and stops drawing at
 * index 15. checkInteraction reads currentMode and GameState's popup flags to choose which buttons
 * respond and, when asked to queue, spends encoded coins and switches game state. preparePages
 * loads the sprites a page needs, either one per call or all at once.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

/**
 * All fields are static, so every screen drawn through this class shares one set of cursor, scroll
 * and mode values, and resetting them for one screen resets them for all.
 */
public final class MenuScreen implements ScreenFlags, LayoutOffsets {

    private static short[][] elementIds;
    private static short[][] animTable;
    private static int itemRowCount;
    /**
     * Indexed by currentCategory; preparePages takes at most 4 entries from it per page, or 12
     * when the screen is wider than 1024.
     */
    private static short[] elementCounts;
    @SuppressWarnings("unused")
    private static short[] elementBases;

    public static boolean[] itemPurchased;

    static int anchorX;
    static int anchorY;
    static int anchorKind;
    private static long frameTimer;
    static long elapsedTime;
    private static int pendingAction;
    private static int itemCount3;
    public static int actionLock;
    private static int prevScrollState;
    private static int scrollPos;
    private static int itemsPerPage;
    private static int scrollLimit;
    private static int itemStep;
    private static int repeatCount;
    static boolean liteMode;
    private static int scrollTimer;
    private static boolean dialogAllowsBack;
    private static boolean dialogAllowsSkip;
    public static int focusIndex;

    private static short[][][] frameData = null;

    /**
     * Row r holds the sprites for resource r; preparePages treats a null first entry as not yet
     * loaded and uses rows from 53 upward for page items.
     */
    private static Sprite[][] sprites = null;
    private static short[] spriteUseCount = null;

    private static short[] itemLevels = null;
    private static String levelName = null;

    private static int bufferSlots[] = new int[4];
    private static boolean firstActivation = false;

    private static int hitX = -1;
    private static int hitY = -1;
    private static int curPos = -1;
    private static int hitIndex = -1;

    private static short[] activeLayout = null;
    private static Vector itemQueue = null;
    private static Vector textQueue = null;
    private static boolean needsLayout = true;
    public static boolean menuLocked = false;
    public static int cursorIndex = 0;
    public static int[] cursorOffset = new int[2];

    private static int baseOffsetA = 0;
    private static int scrollTarget = 0;
    private static int scrollStep = 0;
    /**
     * Selects the row of animTable and elementCounts that preparePages walks, so it must be a
     * valid index into both.
     */
    static int currentCategory = 0;

    /**
     * First item of the current page within animTable[currentCategory]; preparePages starts
     * loading there.
     */
    private static int baseIndex = 0;
    private static int listOffsetY = 0;
    private static int pageLimitB = 0;

    public static int selectedIndex = -1;
    /**
     * Held in GameState's encoded form, like coins and energy, so reads must decode it and writes
     * must encode it.
     */
    public static int storedValue = GameState.encode(0);
    public static int activeItem = -1;
    static boolean layoutReady = false;

    private static int dragIndex = -1;
    private static boolean firstFrame = true;

    private static int actionX = -1;
    private static int actionY = -1;
    private static int animFrame = 0;
    private static int animStep = 0;

    public static int focusedButton = -1;

    private static int itemCount = 0;

    private static boolean[] slotFlags = new boolean[16];
    private static boolean slotsDirty = false;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static int startX = 0;
    private static int startY = 0;

    private static int lastHitIndex = -1;
    private static int[] hitRects = null;

    private static int hoverIndex = -1;

    public static int pressedIndex = -1;
    public static boolean pressed = false;
    private static short[] textElement = new short[15];
    private static short[] widgetElement = new short[18];
    private static short[] extraElement = new short[25];
    /**
     * checkInteraction enables buttons by this value: modes 0 to 3 make the kind-27 back row stop
     * the scan, and only modes 4 to 7 open the main menu; mode 2 can switch itself to 1 when coins
     * run short.
     */
    public static int currentMode = -1;
    private static int lastMode = -1;
    public static boolean controlsEnabled = true;
    public static boolean touchEnabled = true;
    public static int selection = 0;
    public static boolean selectionChanged = false;
    private static int[] stepSizes = {2, 1};
    public static final int[] valueTable = {708, 213, 7, 7, 7, 523, 370, 50};
    public static final int[] limitTable = {7, 7, 7, 7, 7, 7, 7, 100};
    public static final int[] rectA = new int[4];
    public static final int[] rectB = new int[4];
    private static int pageIndex = 0;
    private static int targetPage = -1;
    private static int pageOffset = 0;

    private static int[][] inputFilterTable = new int[15][2];

    private static int itemTotal = 300;
    private static byte rawData[] = null;

    static int pendingState = 0;

    /**
     * Evaluated once when the class loads, giving 3 if GameState.extraStatEnabled is already true
     * at that moment and 2 otherwise; later changes to the flag do not update it.
     */
    static int scrollIndex = 7 - (GameState.extraStatEnabled ? 0 : 1) - 4;
    private static boolean bonusActive = false;
    private static boolean bonusPending = false;

    public static final int[] altOffsets = {20, 50, 83};

    public static int[] groupKeys = {5, 0, 1, 2, 3, 7, 6, 4};

    /**
     * Each group is a list of nine-short rows, and groups without rows are zero-length arrays, so
     * loops over them run zero times and need no null check.
     */
    private static short[][][] layoutTable = {{{69, 1, 83, 12, 1, 2, 1, 1, 8206}, {97, 13, 41, 12, 1, 2, 1, 1, -1},
            {62, 26, 96, 12, 1, 4, 1, 0, 8205}, {62, 40, 96, 12, 1, 5, 1, 0, 8207}},
            {{69, 1, 83, 12, 1, 2, 1, 1, 8208}, {96, 13, 48, 12, 1, 2, 1, 1, -1},
            {69, 27, 83, 12, 1, 2, 1, 1, 8209}, {97, 40, 41, 12, 1, 2, 1, 1, -1},
            {69, 54, 83, 12, 1, 2, 1, 1, 8210}, {97, 66, 41, 12, 1, 2, 1, 1, -1},
            {62, 79, 96, 12, 1, 4, 1, 0, 8205}},
            {{70, 1, 83, 12, 1, 2, 1, 1, 8212}, {97, 13, 41, 12, 1, 2, 1, 1, -1},
            {69, 27, 83, 12, 1, 2, 1, 1, 8211}, {97, 40, 41, 12, 1, 2, 1, 1, -1},
            {69, 52, 83, 12, 1, 4, 1, 0, 8205}},
            {{69, 1, 83, 12, 1, 2, 1, 1, 8213}, {97, 13, 41, 12, 1, 2, 1, 1, -1},
            {69, 27, 83, 12, 1, 2, 1, 1, 8211}, {97, 40, 41, 12, 1, 2, 1, 1, -1},
            {69, 52, 83, 12, 1, 4, 1, 0, 8205}}, {{69, 13, 83, 12, 1, 2, 1, 1, -1}}, new short[0][],
            {{69, 1, 83, 12, 1, 2, 1, 1, 8211}, {97, 13, 41, 12, 1, 2, 1, 1, -1},
            {69, 26, 83, 12, 1, 4, 1, 0, 8205}}, new short[0][],
            {{69, 1, 83, 12, 1, 2, 1, 1, 8215}, {97, 13, 41, 12, 1, 2, 1, 1, -1},
            {69, 26, 83, 12, 1, 2, 1, 0, 8216}, {69, 40, 83, 12, 1, 5, 1, 0, 8223}},
            {{9, 93, 145, 12, 1, 5, 1, 1, 8222}},
            {{2, 3, 72, 10, 1, 5, 1, 0, -1}, {2, 37, 61, 10, 1, 3, 1, 0, 8224}}};
    private static short[] offsetBase = {21, 0, 41, 12, 1, 2, 1, 1, -1};
    /**
     * Groups of three-short rows; in groups 0 to 3 and 8 the second value of each row repeats the
     * y of a layoutTable row in the same group whose last value is -1, for example 13, 40 and 66
     * in group 1.
     */
    private static short[][][] frameTable = {{{84, 13, 22}}, {{85, 13, 21}, {84, 40, 22}, {84, 66, 23}},
            {{84, 13, 23}, {84, 40, 23}}, {{85, 13, 21}, {84, 40, 23}}, new short[0][], new short[0][],
            {{83, 14, 25}}, new short[0][], {{85, 13, 24}}};
    private static short[] baseRect = {10, 2, 22};

    public static boolean drawingEnabled = false;

    static boolean extraMode = false;
    static int maxScroll = 0;

    private static int[] cellCounts = new int[2];
    private static int effectCount = -1;
    private static int[] cellStates = {-1, -1, -1, -1, -1, -1};
    private static Sprite[] effectQueue = new Sprite[20];
    private static int[] effectTimers = new int[20];
    private static int[] effectValues = new int[20];

    private static int maxEffects = 5;

    /**
     * Added to each row's index in drawLayer so the list scrolls by whole entries; a shifted index
     * of 15 or more is not drawn.
     */
    private static int levelOffset = 0;
    /**
     * Horizontal shift that drawLayer applies to scrolled cells; rows with a negative slot are
     * drawn without it.
     */
    private static int rowOffset = 0;

    static int currentItem = -1;

    private static int labelOffset = -10000;
    private static boolean hasExtraText = false;

    private static int lastScroll = 0;
    public static int minScroll = -10;
    private static boolean layoutDirty = false;

    private static int[] rectBuf = new int[4];

    static boolean confirmPending = false;
    static int homeCategory = -1;
    static int pendingId = -1;
    private static boolean exitRequested = false;
    static int pendingSelection = -1;

    public static boolean overlayActive = false;
    public static int overlayMode = 0;

    private static String dialogText = null;

    public static boolean menuActive = false;
    public static int menuType = 0;

    private static int menuRow0 = -1;
    private static int menuRow1 = -1;
    private static int button3TextId = -1;
    private static int button4TextId = -1;
    private static int button5TextId = -1;

    private static int iconIndex = -1;
    private static int layoutX = -1;
    private static int layoutY = -1;
    private static int layoutWidth = -1;
    private static String menuLabel = null;
    private static int[] barMetrics = new int[4];

    private static int[] rewardBuffer = new int[2];
    private static int rewardTotal = 0;

    private static int[][] pairBuffer = new int[2][2];

    private static boolean confirmOpen = false;
    private static boolean cancelPending = false;

    private static int lastChoice = -1;
    private static int lastAction = -1;

    private static int actionDelay = 0;

    /**
     * Paints each element row in list order with no scrolling; kinds other than 21, 22, 23, 24 and
     * 27, such as 25 and 28, are skipped here.
     */
    private static void drawObjects(javax.microedition.lcdui.ad g, int anchor, int x, int y, short[][] list) {
        // A null list draws nothing, so callers may pass a group that is absent.
        if (list == null) {
            return;
        }

        // layouts with anchor 37 are made for 320x240 and get centered on the actual layout size
        if (anchor == 37) {
            // For a 480 by 320 layout, x drops by (480 - 320) / 2 = 80 and y by (320 - 240) / 2 =
            // 40.
            x -= (ScreenAndKeys.layoutWidth - 320) / 2;
            y -= (ScreenAndKeys.layoutHeight - 240) / 2;
        }

        for (int i = 0; i < list.length; i++) {
            // Column 0 of the row picks the drawing routine; each routine reads its own further
            // columns of the same row.
            switch (list[i][0]) {
                case 21:
                    drawRectangle(g, anchor, x, y, list[i]);
                    break;

                case 22:
                    drawFrame(g, anchor, x, y, list[i]);
                    break;

                case 23:
                    drawRect(g, anchor, x, y, list[i]);
                    break;

                case 24: {
                    // Column 13 names a count slot; a negative value means the row shows no count.
                    short slot = list[i][13];

                    if (slot >= 0) {
                        // Counts are stored encoded, so each one is decoded before being turned
                        // into decimal text.
                        short count = GameState.decodeShort(GameItem.counts[GameItem.pendingSlot][slot]);
                        drawTextItem(g, anchor, x, y, list[i], String.valueOf(count));
                    } else {
                        drawTextItem(g, anchor, x, y, list[i], null);
                    }

                    break;
                }

                case 27: {
                    short slot = list[i][16];

                    // A slot of 0 or more draws that slot's sprite for the item mapped from
                    // GameItem.pendingSlot.
                    if (slot >= 0) {
                        drawSprite(g, anchor, x, y, list[i], GameItem.mapIndex(GameItem.pendingSlot), slot, -1);
                    } else if (slot != -10) {
                        drawWidget(g, anchor, x, y, list[i]);
                    }

                    break;
                }

            }
        }
    }


    /**
     * Tests kinds 27 and 28 from the last row to the first, so the row painted last wins, and
     * returns true on the first hit or false when no row is hit. Kinds 23, 24 and 25 are never
     * tested here.
     */
    private static boolean handleCollisions(int pointerX, int pointerY, int anchor, short[][] list, int pointerId, boolean delayed) {
        // Stays true throughout; it is the value returned on a hit.
        boolean consumed = true;

        for (int i = list.length - 1; i >= 0; i--) {
            switch (list[i][0]) {
                case 27:
                case 28:
                    if (checkHitFull(pointerX, pointerY, anchor, list[i], pointerId, true)) {
                        if (!delayed) {
                            // Without delayed, a hit is reported but no action runs.
                            return consumed;
                        }

                        short type = list[i][7];

                        // Only a row whose column 5 is 38 and column 7 is 4 acts; other hits just
                        // return true.
                        if (list[i][5] == 38 && type == 4) {
                            GameState.playSound(35, 1);
                            GameState.reportEvent(2031, 0);
                            // The return state is restored from outerReturnState first, so
                            // setState then enters that restored value.
                            GameState.setReturnState(GameState.outerReturnState);
                            GameState.setState(GameState.returnState, false);
                        }

                        return consumed;
                    }
                    break;

                case 24:
                case 23:
                case 25:
                default:
                    break;
            }
        }

        return false;

    }

    /**
     * Loads the sprites for the items on the current page of currentCategory, starting at
     * baseIndex. With beginPhase false it loads at most one missing sprite and returns true, so
     * callers repeat it until it returns false; with beginPhase true it loads every missing sprite
     * in one call and returns false.
     */
    public static boolean preparePages(boolean beginPhase) {
        // Example: on a 320-wide screen with elementCounts 9 and baseIndex 4, itemEnd is 4 +
        // min(9, 4) = 8, so items 4 to 7 are checked.
        int itemEnd = GameConfig.screenWidth > 1024 ? baseIndex + GLLib.min(elementCounts[currentCategory], 12)
                : baseIndex + GLLib.min(elementCounts[currentCategory], 4);

        for (int idx = baseIndex; idx < itemEnd; idx++) {
            int itemId = animTable[currentCategory][idx];
            // Item ids from animTable are mapped to resource indices before use.
            int resourceIndex = findItemIndex(itemId);

            // Page item sprites start at row 53, so resource index 0 uses row 53 and index 5 uses
            // row 58.
            if (sprites[resourceIndex + 53][0] == null) {
                getSprite(resourceIndex + 53, 1);

                if (!beginPhase) {
                    return true;
                }
            }
        }

        // False means no sprite was missing, or every missing one was loaded in this call.
        return false;
    }

    /**
     * Paints a scrollable list: fixed rows draw in place, while rows with a slot add levelOffset
     * to their row index, shift right by rowOffset and are drawn only while the shifted index
     * stays below 15.
     */
    private static void drawLayer(javax.microedition.lcdui.ad g, int anchor, int x, int y, short[][] list) {
        if (list == null) {
            return;
        }

        int i = 0;

        // A while loop is used because kind 27 advances i itself and continues, skipping the
        // shared increment at the bottom.
        while (i < list.length) {
            switch (list[i][0]) {
                case 21:
                    drawRectangle(g, anchor, x, y, list[i]);
                    break;

                case 22:
                    drawFrame(g, anchor, x, y, list[i]);
                    break;

                case 23:
                    drawRect(g, anchor, x, y, list[i]);
                    break;

                case 24: {
                    short slot = list[i][13];
                    // Example: with levelOffset 3 and column 14 at 2, drawIndex is 5, which is
                    // drawn; with levelOffset 14 the same row gives 16 and is skipped.
                    int drawIndex = list[i][14] + levelOffset;

                    // Rows with a negative slot ignore scrolling and draw at the unshifted x.
                    if (slot < 0) {
                        drawTextItem(g, anchor, x, y, list[i], null);
                    } else if (drawIndex < 15) {
                        drawTextItem(g, anchor, x + rowOffset, y, list[i], null);
                    }
                    break;
                }

                case 25: {
                    short slot = list[i][13];
                    short sub = list[i][14];
                    int drawIndex = levelOffset + sub;

                    // The clip opens at the slot-7 cell with sub 0 and is reset only by the slot-3
                    // cell with sub 5 further down, so every cell drawn between them is clipped to
                    // 202 by 158 from x 72.
                    if ((slot == 7) && (list[i][14] == 0)) {
                        GLLib.setClip(g, 72, LayoutOffsets.scoreRowY - 10, 202, 158);
                    }

                    if (drawIndex < 15) {
                        String text = null;

                        // Slots 0 to 3 show the decoded count for the scrolled row; for example
                        // slot 2 with drawIndex 5 shows counts[5][2].
                        if (slot >= 0 && slot <= 3) {
                            text = String.valueOf(GameState.decodeShort(GameItem.counts[drawIndex][slot]));
                        } else if ((slot >= 4) && (slot <= 6)) {
                            // Slots 4 to 6 show stat columns 10, 11 and 12 of the scrolled row's
                            // level entry.
                            int firstStat = GameItem.levelTable.stats[drawIndex][10];
                            int secondStat = GameItem.levelTable.stats[drawIndex][11];
                            int thirdStat = GameItem.levelTable.stats[drawIndex][12];

                            if (slot == 4) {
                                text = "" + firstStat;
                            } else if (slot == 5) {
                                text = "" + secondStat;
                            } else if (slot == 6) {
                                text = "" + thirdStat;
                            }
                        } else {
                            if (slot == 7) {
                                // Slot 7 shows a string whose id is 0x3c00 plus the row index, so
                                // row 5 uses id 0x3c05.
                                text = GameState.getString(0x3c00 + drawIndex);
                            }
                        }

                        // Slot 6 text appears only when GameState.extraStatEnabled is set; every
                        // other slot is always drawn.
                        if ((GameState.extraStatEnabled) || (slot != 6)) {
                            drawText(g, anchor, x + rowOffset, y, list[i], text);
                        }
                    }

                    // Restores the full-screen clip after the last clipped cell; it checks column
                    // 14 against 5 while the opening check uses column 14 against 0.
                    if ((slot == 3) && (list[i][14] == 5)) {
                        GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    }
                    break;
                }

                case 27: {
                    short slot = list[i][16];
                    int drawIndex = list[i][17] + levelOffset;
                    // Column 5 picks how this row is treated and column 7 adds a mode within that
                    // choice.
                    short kind = list[i][5];
                    short mode = list[i][7];

                    switch (kind) {
                        case 12:
                            // Kind 12 ignores scrolling and always draws the plain widget in
                            // place.
                            drawWidget(g, anchor, x, y, list[i]);
                            // Every branch of this inner switch advances i and continues the loop,
                            // so case 27 never reaches the outer default.
                            i++;
                            continue;

                        case 38: {
                            switch (mode) {
                                case 10:
                                    // Mode 10 shows the plain widget only while the list is
                                    // unscrolled and shows item value 8 once levelOffset is above
                                    // 0.
                                    if (levelOffset == 0) {
                                        drawWidget(g, anchor, x, y, list[i]);
                                    } else {
                                        drawItemValue(g, anchor, x, y, list[i], 8);
                                    }
                                    break;

                                case 11:
                                    // Mode 11 looks three rows ahead; for example with levelOffset
                                    // 12 and column 17 at 0, drawIndex becomes 15, so the plain
                                    // widget replaces item value 9.
                                    drawIndex += 3;
                                    if (drawIndex >= 15) {
                                        drawWidget(g, anchor, x, y, list[i]);
                                    } else {
                                        drawItemValue(g, anchor, x, y, list[i], 9);
                                    }
                                    break;

                                default:
                                    drawWidget(g, anchor, x, y, list[i]);
                                    break;
                            }
                            i++;
                            continue;
                        }

                        default: {
                            if (drawIndex < 15) {
                                // Mode 5 shows item value 6 for rows GameItem.canUse rejects and
                                // the plain widget for usable rows.
                                if (mode == 5) {
                                    if (!GameItem.canUse(drawIndex)) {
                                        drawItemValue(g, anchor, x + rowOffset, y, list[i], 6);
                                    } else {
                                        drawWidget(g, anchor, rowOffset + x, y, list[i]);
                                    }
                                } else if ((slot >= 0) && (slot <= 3)) {
                                    // Item sprite sets start at 21, so scrolled row 0 uses set 21
                                    // and row 4 uses set 25.
                                    drawSprite(g, anchor, x + rowOffset, y, list[i], drawIndex + 21, slot, -1);
                                } else if (GameState.extraStatEnabled || slot != 6) {
                                    drawWidget(g, anchor, rowOffset + x, y, list[i]);
                                }
                            }
                            i++;
                            continue;
                        }
                    }
                }

                default:
                    break;
            }
            i++;
        }
    }

    /**
     * Resets cursor offsets, the animation frame and the scroll area, then enters state 11,
     * passing reload on to setState.
     */
    public static void resetLevel(boolean reload) {
        cursorOffset[0] = 0;
        cursorOffset[1] = 0;
        animFrame = 0;

        initScroll(LayoutOffsets.buttonColX, LayoutOffsets.buttonRowY, 224,
                145, 1,
                1, 16, 2, 10, 56);

        // Runs last, so state 11 is entered with the cursor, frame and scroll values already
        // reset.
        GameState.setState(11, reload);

    }

    /**
     * Scans the rows from last to first for the button under the pointer and returns true when one
     * is handled; with queue false only the hit test runs, so callers can probe without acting.
     * The kind-27 row with type 7 and the kind-28 rows with an action code in column 16 depend on
     * currentMode and GameState.popupOpen.
     */
    private static boolean checkInteraction(int anchor, int x, int y, short[][] list, int pointerId, boolean queue) {
        if (list == null) {
            return false;
        }

        for (int itemIndex = list.length - 1; itemIndex >= 0; itemIndex--) {
            boolean handled = false;

            switch (list[itemIndex][0]) {
                case 27:
                if (list[itemIndex][7] == 7) {
                    // In modes 0 to 3 this row ends the whole scan with false, so rows earlier in
                    // the list are not tested.
                    if ((currentMode != 1) && (currentMode != 0) && (currentMode != 3) && (currentMode != 2)) {
                        if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                            if (queue) {
                                GameState.setReturnState(GameState.outerReturnState);

                                // Return state 51 is never entered directly from here; state 25 is
                                // entered instead.
                                if (GameState.returnState == 51) {
                                    GameState.setState(25, false);
                                } else {
                                    GameState.setState(GameState.returnState, false);
                                }

                                GameState.playSound(16, 1);
                                // Leaving clears the menu and every queued item field, so nothing
                                // queued is applied later.
                                GameState.clearMenuState();
                                GameState.queuedItem = -1;
                                GameState.queuedItemKind = -1;
                                GameState.queuedFlag = false;
                                GameState.queuedSlot = -1;
                            }

                            // A hit counts as handled even when queue is false.
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
                    break;

                case 23:
                    handled = checkPointer(anchor, x, y, list[itemIndex], pointerId);
                    break;

                case 24:
                    handled = checkHit(anchor, x, y, list[itemIndex], pointerId);
                    break;

                case 28: {
                    // Column 16 holds the button's action code.
                    switch (list[itemIndex][16]) {

                        case 0:
                            // While a popup is open this button is ignored, and it is also ignored
                            // in modes 0, 1 and 3.
                            if (!GameState.popupOpen) {
                                if ((currentMode == 1) || (currentMode == 0) || (currentMode == 3)) {
                                    break;
                                }
                                // The menu must be both ready and idle before the button responds.
                                if ((GameState.isMenuReady()) && (GameState.isMenuIdle())) {
                                    if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                        if (queue) {
                                            GameState.playSound(35, 1);

                                            // Only modes 4 to 7 open the main menu; in any other
                                            // mode a hit just plays the sound.
                                            switch (currentMode) {
                                                case 4:
                                                    showMainMenu();
                                                    break;
                                                case 5:
                                                    showMainMenu();
                                                    break;
                                                case 6:
                                                    showMainMenu();
                                                    break;
                                                case 7:
                                                    showMainMenu();
                                                    break;
                                            }
                                        }

                                        handled = true;
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                            break;

                        case 1:
                            // Runs whenever the scan reaches this row, with no hit test, and does
                            // not end the scan.
                            GameState.refreshButtons();
                            break;

                        case 2:
                            if (!GameState.popupOpen) {
                                // Active only in mode 1, and only while GameState.purchaseLocked
                                // is false.
                                if (currentMode == 1 && !GameState.purchaseLocked) {
                                    if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                        if (queue) {
                                            GameState.playSound(35, 1);
                                            GameState.setReturnState(GameState.outerReturnState);
                                            GameState.setState(GameState.returnState, false);
                                        }
                                        handled = true;
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                            break;

                        case 3:
                            // Modes 1 and 4 to 7 ignore this button; modes 0, 2 and 3 act on it,
                            // and any other mode only reports the hit.
                            if (!GameState.popupOpen) {
                                if (currentMode == 1) {
                                    break;
                                }
                                if ((currentMode == 6) || (currentMode == 4) || (currentMode == 5) || (currentMode == 7)) {
                                    break;
                                }
                                if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                    if (queue) {
                                        switch (currentMode) {
                                            case 0:
                                                // Mode 0 buys the pack selected by
                                                // GameState.packIndex, logging one tracking event
                                                // per pack index 0 to 3.
                                                GameState.purchaseMade = true;

                                                if (GameState.packIndex == 0) {
                                                    GameState.trackEvent(157430, 157431);
                                                } else if (GameState.packIndex == 1) {
                                                    GameState.trackEvent(157430, 157432);
                                                } else if (GameState.packIndex == 2) {
                                                    GameState.trackEvent(157430, 157433);
                                                } else if (GameState.packIndex == 3) {
                                                    GameState.trackEvent(157430, 157434);
                                                }

                                                GameState.playSound(35, 1);

                                                // Coins stay encoded, so they are decoded, reduced
                                                // and re-encoded; the clamp keeps them at 0 or more,
                                                // for example 30 coins and a cost of 50 give 0.
                                                GameState.coins = GameState.encode(GLLib.max(0,
                                                        (GameState.decode(GameState.coins) - (GameState.packCost(GameState.packIndex)))));

                                                GameState.addPackReward(GameState.packRewards[GameState.packIndex]);

                                                GameState.purchaseMade = true;
                                                GameState.reportEvent(2032, 0);

                                                // With an item waiting, a deferred one goes to state
                                                // 25 with queuedDeferred set; otherwise state 8 is
                                                // entered and the item is applied there if allowed.
                                                if (GameState.queuedItem >= 0) {
                                                    if (GameState.deferQueued) {
                                                        GameState.queuedDeferred = true;
                                                        GameState.setState(25, true);
                                                    } else {
                                                        GameState.setState(8, false);

                                                        if (GameState.canApplyItem(GameState.queuedItem)) {
                                                            GameState.applyItem(GameState.queuedItem, GameState.queuedItemKind);

                                                            // Items of kind 5 stay in state 8; other kinds pass
                                                            // through state 25 and then return to 8.
                                                            if (GameState.queuedItemKind != 5) {
                                                                GameState.setReturnState(8);
                                                                GameState.setState(25, true);
                                                            }

                                                            // The queue is cleared only after the item was
                                                            // applied, so a rejected item stays queued.
                                                            GameState.queuedItem = -1;
                                                            GameState.queuedItemKind = -1;
                                                        }
                                                    }
                                                } else {
                                                    GameState.setReturnState(GameState.outerReturnState);
                                                    GameState.setState(GameState.returnState, false);
                                                }

                                                break;

                                            case 2:
                                                // Mode 2 charges 10 coins only when the balance
                                                // covers them.
                                                if (GameState.decode(GameState.coins) >= 10) {
                                                    GameState.trackEvent(156800, 156801);
                                                    GameState.playSound(35, 1);

                                                    GameState.coins = GameState.encode(GLLib.max(0,
                                                            (GameState.decode(GameState.coins) - (10))));

                                                    // Energy is set to the value for the current level;
                                                    // level is stored 1-based, hence the minus one.
                                                    GameState.energy = GameState.encode(GameState.energyByLevel[(GameState.decode(GameState.level) - 1)]);

                                                    GameState.setReturnState(GameState.outerReturnState);
                                                    GameState.setState(GameState.returnState, false);
                                                } else {
                                                    // Too few coins, for example 7, switch the screen to
                                                    // mode 1 and play sound 25 instead of charging.
                                                    currentMode = 1;
                                                    GameState.playSound(25, 1);
                                                }

                                                break;

                                            case 3:
                                                GameState.playSound(35, 1);

                                                // No balance check here; the clamp keeps coins at 0
                                                // or more, so a balance of 4 drops to 0 and the 750
                                                // bonus is still added.
                                                GameState.coins = GameState.encode(GLLib.max(0,
                                                        (GameState.decode(GameState.coins) - (10))));

                                                GameState.addBonus(750);
                                                GameState.setReturnState(GameState.outerReturnState);
                                                GameState.setState(GameState.returnState, false);

                                                break;
                                        }
                                    }
                                    // A hit counts as handled whether or not queue was set.
                                    handled = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                            break;

                        case 4:
                            // Active only in modes 0, 2 and 3, and only while no popup is open.
                            if (!GameState.popupOpen &&
                                    (currentMode == 2 || currentMode == 3 || currentMode == 0)) {
                                if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                    if (queue) {
                                        // The outer return state is restored before setState, the
                                        // same order the other exits use.
                                        GameState.setReturnState(GameState.outerReturnState);
                                        GameState.setState(GameState.returnState, false);
                                        GameState.playSound(16, 1);
                                    }
                                    handled = true;
                                    break;
                                }
                            }
                            break;

                        case 5:
                            // Only responds while a popup is open; a handled hit with queue set
                            // closes the popup.
                            if (GameState.popupOpen) {
                                if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                    if (queue) {
                                        GameState.popupOpen = false;
                                        GameState.playSound(35, 1);
                                    }
                                    handled = true;
                                } else if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                    // a miss is tested once more like any other button
                                    handled = true;
                                }
                            }
                            break;

                        default:
                            // any other button only reports the hit
                            if (checkHitFull(anchor, x, y, list[itemIndex], pointerId, true)) {
                                handled = true;
                            }
                            break;
                    }
                    break;
                }

                default:
                    break;
            }

            // The first handled row ends the scan, so a row further down the list under the same
            // point is never tested.
            if (handled) {
                return true;
            }
        }

        return false;
    }

}
