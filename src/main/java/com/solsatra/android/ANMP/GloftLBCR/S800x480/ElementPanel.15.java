package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

// Touch hit-testing, layer layout, per-frame layer updates, discount text and layer element drawing.
public final class ElementPanel implements DeviceFlags, LayoutCoordinates {

    private static short[][] itemIds;
    private static int frameCount;
    private static short[] groupSizes;
    private static int scrollUnit;
    private static short[][][] actionTable = null;
    private static MediaSequencer[][] cells = null;
    private static short[] imageRefCounts = null;
    private static short[] cachedImageCounts = null;
    private static boolean actionFired = false;
    /**
     * focusIndex and focusTarget hold the pointer X and Y of the last press on a type 24 element;
     * -1 means none.
     */
    private static int focusIndex = -1;
    private static int focusTarget = -1;
    private static int curPos = -1;
    private static int lastFocus = -1;
    private static short[] bannerData = null;
    private static Vector entryCache = null;
    private static boolean blinkVisible = true;
    /**
     * Index 0 and 1 each hold one slide state. States 1 and 2 are moving, and arrival turns 1 into
     * 0 and 2 into 3.
     */
    public static int[] slideStates = new int[2];
    private static int slideProgress = 0;
    private static int slideTarget = 0;
    private static int slideSpeed = 0;
    private static int offsetX = 0;
    private static int offsetXRemainder = 0;
    private static int listScrollRemainder = 0;
    static boolean blinkEnabled = false;
    private static int actionX = -1;
    private static int actionY = -1;
    private static int rowOffset = 0;
    private static int rowOffsetRemainder = 0;
    private static boolean blinkAnimating = false;
    private static int blinkTicks = 0;
    private static int columnOffset = 0;
    private static int columnOffsetRemainder = 0;
    private static short[] drawState = new short[15];
    static int dragState;
    static int pageIndex;
    static boolean listScrollEnabled;
    static int listScrollRows;
    private static int rankIndex;
    private static int[] comboMultipliers;
    private static int tabOffset;
    private static int tabOffsetRemainder;
    public static boolean menuActive;
    private static int[] scrollPositions;
    private static boolean bonusActive;

    /**
     * Hit test for one element, using its rectangle shifted by dx and dy. Blocked entries, and
     * entries whose [12] is not 1, never hit. Mode 1 records the pointer and entry on a press
     * inside. Mode 3 records on a drag but always returns false. Mode 0 clears the tracked press
     * and returns whether the pointer is inside. With no touches counted, mode 0 returns false and
     * keeps the state.
     */
    private static boolean touchObject(int layer, int dx, int dy, short[] entry, int mode) {
        boolean hit = false;

        if (entry != null && !isBlocked(2, layer, entry) && entry[12] == 1) {
            boolean inside = GLLib.isTouchInRect(entry[1] + dx, entry[2] + dy, entry[5], entry[6]);
            if (mode == 1) {
                if (inside) {
                    actionFired = true;
                    focusIndex = GLLib.getPointerX();
                    focusTarget = GLLib.getPointerY();
                    int startX = focusIndex;
                    curPos = focusTarget;
                    bannerData = entry;
                }
            } else {
                // a drag over the element is tracked but never reported as a hit
                if (mode == 3) {
                    if (inside) {
                        actionFired = true;
                        GLLib.getPointerX();
                        curPos = GLLib.getPointerY();
                        bannerData = entry;
                    }
                    return hit;
                }
                if (mode == 0) {
                    if (GameState.touchCount == 0) {
                        return hit;
                    }
                    actionFired = false;
                    focusIndex = -1;
                    focusTarget = -1;
                    curPos = -1;
                    lastFocus = -1;
                    bannerData = null;
                }
            }
            hit = inside;
        }
        return hit;
    }

    private static boolean touchObjectAt(int layer, int dx, int dy, short[] entry, int mode, boolean isTouch) {
        return processSlot(layer, dx, dy, entry, mode, isTouch, true);
    }

    private static boolean touchObjectList(int layer, int dx, int dy, short[][] list, int mode, boolean isTouch) {
        boolean hit = true;

        if (list == null) {
            hit = false;
        } else if (menuActive) {
            int action = resolveModeChoice(36, dx, dy, mode, isTouch);
            // Choice 3 applies the expansion. The terrain grid is applied before building flags
            // are refreshed and the tile cache is reset. The tracked event uses the expansion
            // count before it is incremented.
            if (action == 3) {
                GameState.prepareExpand();
                GameState.cityMap.applyTerrainGrid(GameState.terrainColumns, GameState.terrainLevel);
                GameState.cityMap.updateBuildingFlags();
                MediaSequencer.resetTileCache(0);
                GameState.trackEvent(156330, 156331 + GameState.expansionCount);
                // The cost at costIndex is charged in whichever currency is selected.
                if (GameState.useSecondCurrency) {
                    GameState.spendSecondCurrency(GameState.getCost(GameState.costIndex));
                } else {
                    GameState.spendCurrency(GameState.getCost(GameState.costIndex));
                }
                GameState.expansionCount = GameState.expansionCount + 1;
                GameState.clearLayer(GameState.baseLayer);
                GameState.clearLayer(GameState.overlayLayer);
                GameState.openLayer(25, true);
                QuestManager.onExpand();
                GameState.queueEvent(20, 1);
            }
        } else {
            // Scans from last to first, so a later entry wins over an earlier one it overlaps. The
            // first hit ends the scan.
            for (int i = list.length - 1; i >= 0; i--) {
                switch (list[i][0]) {
                    case 23:
                        if (checkTouch(layer, dx, dy, list[i], mode)) {
                            return true;
                        }
                        break;

                    case 24:
                        if (touchObject(layer, dx, dy, list[i], mode)) {
                            return true;
                        }
                        break;

                    case 27: {
                        short[] entry = list[i];
                        boolean found = false;
                        if (entry != null && entry[5] == 38) {
                            if (entry[7] == 43) {
                                if (GameState.altTouchMode) {
                                    if (touchObjectAt(layer, dx, dy, entry, mode, true)) {
                                        found = true;
                                        // A hit is reported even when isTouch is false. The side
                                        // effects run only for an actual touch.
                                        if (isTouch) {
                                            showStringById(2, 13339, true, true);
                                        }
                                    }
                                } else if (processSlot(layer, dx, dy, entry, mode, true, false)) {
                                    found = true;
                                    if (isTouch) {
                                        GameState.queueEvent(24, 1);
                                    }
                                }
                            } else if (entry[7] == 7 && touchObjectAt(layer, dx, dy, entry, mode, true)) {
                                found = true;
                                if (isTouch) {
                                    GameState.prepareUpgrade();
                                    GameState.clearLayer(GameState.overlayLayer);
                                    GameState.openLayer(8, false);
                                    GameState.queueEvent(16, 1);
                                }
                            }
                        }
                        if (found) {
                            return true;
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
            hit = false;
        }
        return hit;
    }

    /**
     * Anchors a layer laid out for 800x480 to the bottom-right corner. On an 854x480 screen x
     * moves by 54 and y by -1. Each call adds the offset again, so it must run once per loaded
     * layer.
     */
    private static void shiftLayerFull(int layer) {
        for (int j = 0; j < actionTable[layer].length; j++) {
            actionTable[layer][j][1] += (short) (GameConfig.screenWidth - 800);
            actionTable[layer][j][2] += (short) (GameConfig.screenHeight - 480 - 1);
        }
    }

    /**
     * Anchors to the bottom edge only and leaves x as laid out. On an 800x600 screen y moves by
     * 119. Repeated calls accumulate.
     */
    private static void shiftLayerY(int layer_id) {
        for (int j = 0; j < actionTable[layer_id].length; j++) {
            actionTable[layer_id][j][1] = actionTable[layer_id][j][1];
            actionTable[layer_id][j][2] += (short) (GameConfig.screenHeight - 480 - 1);
        }
    }

    /**
     * Centres an 800x480 layout. The halves truncate, so an 855x481 screen moves entries by 27 and
     * 0. Repeated calls accumulate.
     */
    private static void centerLayer(int layer_id) {
        for (int j = 0; j < actionTable[layer_id].length; j++) {
            actionTable[layer_id][j][1] += (short) ((GameConfig.screenWidth - 800) / 2);
            actionTable[layer_id][j][2] += (short) ((GameConfig.screenHeight - 480) / 2);
        }
    }

    /**
     * Releases the images used by a layer's type 27 and 28 entries. Slot [5][6] holds a per-entry
     * sprite, freed only when entry[8] is at least 0. Slot [5][0] is shared and freed when its
     * group count reaches zero. Groups from 53 up are skipped; collectVisibleObjects assigns item
     * frames from 53 upward.
     */
    public static void releaseLayerImages(int layer_no) {
        if (actionTable[layer_no] != null) {
            for (int i = 0; i < actionTable[layer_no].length; i++) {
                switch (actionTable[layer_no][i][0]) {
                    case 27:
                    case 28:
                        if (actionTable[layer_no][i][5] < 53 && cells[actionTable[layer_no][i][5]][actionTable[layer_no][i][6]] != null) {
                            if (actionTable[layer_no][i][8] >= 0) {
                                GameState.releaseSprite(cells[actionTable[layer_no][i][5]][actionTable[layer_no][i][6]]);
                                cells[actionTable[layer_no][i][5]][actionTable[layer_no][i][6]] = null;
                                cachedImageCounts[actionTable[layer_no][i][5]]--;
                            }
                            imageRefCounts[actionTable[layer_no][i][5]]--;
                            if (imageRefCounts[actionTable[layer_no][i][5]] <= 0) {
                                GameState.releaseSprite(cells[actionTable[layer_no][i][5]][0]);
                                cells[actionTable[layer_no][i][5]][0] = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Garbage collection runs once, after all releases for a non-null layer.
            GLLib.collectGarbage();
        }
    }

    /**
     * Only indexes 0 to 190 are handled; others are ignored. The count drops only while the shared
     * sprite is loaded, so calls after its release do nothing.
     */
    public static void releaseImage(int img_no) {
        if (img_no < 0 || img_no >= 191) {
            return;
        }
        if (cells[img_no][0] != null) {
            imageRefCounts[img_no]--;
            if (imageRefCounts[img_no] <= 0) {
                GameState.releaseSprite(cells[img_no][0]);
                cells[img_no][0] = null;
            }
        }
    }

    /**
     * Collects visible, not yet unlocked items whose attribute 29 equals typeValue into
     * comboMultipliers, loading each frame. The match count goes to rankIndex, and
     * comboMultipliers needs room for every match.
     */
    public static void collectVisibleObjects(int typeValue) {
        int count = 0;
        for (int outer = 0; outer < frameCount; outer++) {
            for (int inner = 0; inner < groupSizes[outer]; inner++) {
                int category2 = CityBuildMap.getCategoryValue(itemIds[outer][inner], 29);
                int hideFlag = CityBuildMap.getCategoryValue(itemIds[outer][inner], 30);
                if (hideFlag != 0) {
                    continue;
                }
                short itemId = itemIds[outer][inner];
                if (category2 != typeValue) {
                    continue;
                }
                if (isUnlocked(itemId)) {
                    continue;
                }
                // Item ids pack a row and a column in base 100: id 1207 is row 12, column 7.
                int row = itemId / 100;
                int col = itemId % 100;
                int mapping = GameState.itemFrameIds[row][col];
                // -1 marks a frame not yet assigned. The new value, item index plus 53, is written
                // back so later calls reuse it.
                if (mapping == -1) {
                    mapping = itemIndex(itemId) + 53;
                    GameState.itemFrameIds[row][col] = mapping;
                }
                if (mapping != -1) {
                    getCachedSprite(mapping, 1);
                    comboMultipliers[count] = mapping;
                }
                count++;
            }

        }

        rankIndex = count;
    }

    // Per-frame update of the given layer: blinking, slide animations and scroll offsets.
    static void updateLayer(int layer) {
        if (actionTable[layer] != null) {
            switch (layer) {
                case 0:
                case 50:
                case 51:
                    // Toggling every 8 frames shows the element for 8 frames and hides it for 8.
                    if (actionTable[layer] != null && GameState.frameCounter % 8 == 0) {
                        blinkVisible = !blinkVisible;
                    }
                    break;
                case 2:
                case 56: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && (list[i][5] == 56 || list[i][5] == 2)) {
                                // Entries with [7] below 0 and [8] at least 0 are refreshed each
                                // update instead of sliding.
                                if (list[i][7] < 0 && list[i][8] >= 0) {
                                    refreshCell(list[i]);
                                } else {
                                    switch (list[i][7]) {
                                        case 0:
                                        case 4:
                                            if (slideStates[0] == 1 || slideStates[0] == 2) {
                                                slideProgress += slideSpeed;
                                                // Stops once the remaining distance is below one
                                                // step. With speed 10 toward 100 it finishes at 100,
                                                // since at 90 the distance of 10 is not below 10.
                                                if (GLLib.abs(slideTarget - slideProgress) < GLLib.abs(slideSpeed)) {
                                                    // Arrival turns state 1 into 0 and state 2 into 3.
                                                    // Both slides share slideProgress, slideTarget and
                                                    // slideSpeed. Every matching entry adds a step, so
                                                    // two such entries move the slide twice per frame.
                                                    slideStates[0] = slideStates[0] == 1 ? 0 : 3;
                                                    slideProgress = 0;
                                                    slideTarget = 0;
                                                }
                                            }
                                            break;
                                        case 1:
                                        case 5:
                                            if (slideStates[1] != 1 && slideStates[1] != 2) {
                                                break;
                                            }
                                            slideProgress += slideSpeed;
                                            if (GLLib.abs(slideTarget - slideProgress) < GLLib.abs(slideSpeed)) {
                                                slideStates[1] = slideStates[1] == 1 ? 0 : 3;
                                                slideProgress = 0;
                                                slideTarget = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 6:
                case 58: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if ((list[i][0] == 27 || list[i][0] == 28) && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                        if (listScrollEnabled && QuestManager.progressStep > 4) {
                            stepScroll();
                            if (scrollUnit != 0) {
                                // Row span between the two scroll positions, each truncated to
                                // whole units. Positions 400 and 120 with unit 40 give 10 - 3 = 7.
                                // The remainder is negated, and Java's % keeps the position's
                                // sign.
                                listScrollRows = scrollPositions[1] / scrollUnit - scrollPositions[0] / scrollUnit;
                                listScrollRemainder = -(scrollPositions[0] % scrollUnit);
                            }
                        }
                    }
                    break;
                }
                case 7:
                case 55: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0
                                    && cells[list[i][5]][list[i][6]] != null) {
                                refreshCell(list[i]);
                            }
                        }
                        stepScroll();
                        if (GameConfig.screenWidth > 1024) {
                            // Division binds before the shift, so this is (position / scrollUnit)
                            // * 2, and the doubling applies only on screens wider than 1024.
                            // Scroll unit 40 and position 130 give 3 * 2 = 6, with a remainder of
                            // -10.
                            offsetX = scrollPositions[0] / scrollUnit << 1;
                        } else {
                            offsetX = scrollPositions[0] / scrollUnit;
                        }
                        offsetXRemainder = -(scrollPositions[0] % scrollUnit);
                        if (blinkEnabled && GameState.frameCounter % 8 == 0) {
                            blinkVisible = !blinkVisible;
                        }
                    }
                    break;
                }
                case 8: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0
                                    && cells[list[i][5]][list[i][6]] != null) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 10:
                case 59:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        // Same pattern with a doubled row index. There is no zero check here, so
                        // scrollUnit must be nonzero before this layer updates.
                        rowOffset = scrollPositions[0] / scrollUnit << 1;
                        rowOffsetRemainder = -(scrollPositions[0] % scrollUnit);
                    }
                    break;
                case 11:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        rowOffset = scrollPositions[0] / scrollUnit << 1;
                        rowOffsetRemainder = -(scrollPositions[0] % scrollUnit);
                    }
                    break;
                case 12:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        if (blinkAnimating) {
                            // The blink lasts 40 ticks and toggles at ticks 8, 16, 24 and 32. It
                            // then forces visibility on, so it never ends hidden.
                            if (++blinkTicks < 40) {
                                if (blinkTicks % 8 == 0) {
                                    blinkVisible = !blinkVisible;
                                }
                            } else {
                                blinkAnimating = false;
                                blinkTicks = 0;
                                blinkVisible = true;
                            }
                        }
                        rowOffset = scrollPositions[0] / scrollUnit << 1;
                        rowOffsetRemainder = -(scrollPositions[0] % scrollUnit);
                    }
                    break;
                case 13:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        // One column per scroll unit, not doubled as rows are.
                        columnOffset = scrollPositions[0] / scrollUnit;
                        columnOffsetRemainder = -(scrollPositions[0] % scrollUnit);
                    }
                    break;
                case 15:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        offsetX = scrollPositions[0] / scrollUnit << 1;
                        offsetXRemainder = -(scrollPositions[0] % scrollUnit);
                    }
                    break;
                case 20: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0
                                    && GameState.featureEnabled && GameState.featureFlags[11] != 0) {
                                refreshCell(list[i]);
                            }
                        }
                        // A repaint is requested on every update while this layer exists, whether
                        // or not a cell was refreshed.
                        GLLib.requestRepaint();
                    }
                    break;
                }
                case 21: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 25: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 32:
                case 46:
                case 47: {
                    short[][] list = actionTable[layer];
                    if (list != null && GameState.hudVisible && !GameState.hudBusy) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 28 && list[i][7] < 0 && list[i][8] >= 0
                                    && cells[list[i][5]][list[i][6]] != null) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 38:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        // Three per scroll unit: position 130 with unit 40 gives 9 and a remainder
                        // of -10.
                        tabOffset = scrollPositions[0] / scrollUnit * 3;
                        tabOffsetRemainder = -(scrollPositions[0] % scrollUnit);
                    }
                    break;
                case 42: {
                    short[][] list = actionTable[layer];
                    if (list != null && dragState == 0) {
                        // Requires the layer to hold at least 11 entries. While dragState is
                        // nonzero the wrapper is not moved. Otherwise page 2 places it at x offset
                        // -160.
                        short[] entry = list[10];
                        ScriptEntry wrapper = (ScriptEntry) findWrapper(entry);
                        int pageOffset = -pageIndex * 80;
                        if (wrapper == null) {
                            addEntryWrapper(entry, 0, pageOffset, 0);
                        } else {
                            moveEntryWrapper(entry, pageOffset, 0);
                        }
                    }
                    break;
                }
                case 67: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static String buildDiscountText(int i) {
        String text = null;
        if (i < GameState.prices.length) {
            float base = GLLib.getItemAmount(GameState.baseItemIndex);
            float diff = GLLib.getItemAmount(i);
            int temp = GameState.prices[GameState.baseItemIndex];
            // Percent by which this offer's price exceeds the base item's price scaled to this
            // amount. Base 100 units at price 2 against 550 units at price 12 gives 12 / 11 * 100
            // - 100, about 9.09, shown as 9.
            float discount_float = GameState.prices[i] / (diff / base * temp) * 100F - 100F;
            GLLib.log(new StringBuffer("+=========== :: discount_float ").append(discount_float).toString());

            int discount_int = (int) discount_float;
            // Rounds half up. Only positive results are shown, so how negatives round does not
            // matter.
            if (discount_float - discount_int >= 0.5F) {
                discount_int++;
            }
            // Results of zero or below, and indexes past the price table, return null and no text
            // is shown.
            if (discount_int > 0) {
                // Languages 11 and 17 place the sign differently, and 17 also formats the number.
                if (GameState.language == 11) {
                    text = new StringBuffer("+ %").append(discount_int).append(" ").append(GameState.getText(13491)).toString();
                } else if (GameState.language == 17) {
                    text = new StringBuffer("+%").append(GameState.formatNumber(discount_int)).append(" ").append(GameState.getText(13491)).toString();
                } else {
                    text = new StringBuffer("+").append(discount_int).append("% ").append(GameState.getText(13491)).toString();
                }
            }
        }
        return text;
    }

    public static void refreshLayer(int layer) {
        selectMenu(layer, 0);
    }

    /**
     * Touch handling for layer 63, active only while bonusActive; actionFired is reset first. With
     * hold set, a hit on a type 23 or 24 entry returns 1. A type 28 entry whose [16] is 6 queues
     * event 35 and returns 2. Without hold, a hit only ends the scan and 0 is returned. arg3 is
     * passed on as the touch mode.
     */
    public static int checkSpecialLayerTouch(int mode, int state, int lastKey, int arg3, boolean hold) {
        short object2D[][] = actionTable[63];

        if (object2D != null && bonusActive) {
            actionFired = false;
            scan:
            for (int i = object2D.length - 1; i >= 0; i--) {
                switch (object2D[i][0]) {
                    case 23:
                        if (checkTouch(63, 0, 0, object2D[i], arg3)) {
                            if (hold) {
                                return 1;
                            }
                            break scan;
                        }
                        break;

                    case 24:
                        if (touchObject(63, 0, 0, object2D[i], arg3)) {
                            if (!hold) {
                                break scan;
                            }
                            return 1;
                        }
                        break;

                    case 28:
                        if (object2D[i][16] == 6 && touchObjectAt(63, 0, 0, object2D[i], arg3, true)) {
                            if (hold) {
                                GameState.queueEvent(35, 1);
                                return 2;
                            }
                            break scan;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        return 0;
    }

    /**
     * Matches by array identity, not contents, so only the same entry array finds its wrapper. A
     * call with a non-null entry when no cache exists creates the cache and returns null.
     */
    private static Object findWrapper(short o[]) {
        Object obj = null;
        if (o == null) {
            return obj;
        }
        if (entryCache != null) {
            for (int i = 0; i < entryCache.size(); i++) {
                if (((ScriptEntry) entryCache.elementAt(i)).entry == o) {
                    return entryCache.elementAt(i);
                }
            }

            return obj;
        } else {
            entryCache = new Vector();
            return obj;
        }
    }

    /**
     * Draws the info element chosen by obj[11] for the item in actionY. Any exception silently
     * ends drawing of this object.
     */
    private static void drawLayerObject(javax.microedition.lcdui.ad graphics, int x, int y, int off, short[] obj) {
        int type = 3;
        if (obj == null) {
            return;
        }
        try {
            switch (obj[11]) {
                default:
                    break;

                case 0:
                    int categoryId = CityBuildMap.getCategoryValue(actionY, GameState.categoryBase + 10);
                    int hide = CityBuildMap.getCategoryValue(actionY, GameState.categoryBase + 6);
                    if (hide == 0) {
                        drawLabel(graphics, x, y, off, obj, GLLib.getString(categoryId, GameState.language));
                    } else {
                        // The hidden variant is drawn from a copy with [8] set to 3, leaving the
                        // layout entry unchanged. drawState holds 15 values, so a longer entry
                        // throws and is swallowed by the catch.
                        GLLib.arraycopy(obj, 0, drawState, 0, obj.length);
                        drawState[8] = 3;
                        drawLabel(graphics, x, y, off, drawState, GLLib.getString(categoryId, GameState.language));
                    }
                    break;

                case 1:
                    switch (actionX) {
                        default:
                            drawLayoutRows(graphics, x, y, off, obj, actionX, actionY);
                            // A category flag of 1 draws a second set of rows of type 9 over the
                            // first.
                            if (CityBuildMap.getCategoryValue(actionY, GameState.categoryBase + 6) == 1) {
                                drawLayoutRows(graphics, x, y, off, obj, 9, actionY);
                            }
                            break;

                        // Category value 9 chooses the row type: 5 gives 2, 6 keeps the default 3,
                        // and 4 or anything else gives 1.
                        case 7:
                            switch (CityBuildMap.getCategoryValue(actionY, 9)) {
                                case 4:
                                    type = 1;
                                    break;

                                case 5:
                                    type = 2;
                                    break;

                                case 6:
                                    break;

                                default:
                                    type = 1;
                                    break;
                            }
                            drawLayoutRows(graphics, x, y, off, obj, type, actionY);
                            if (CityBuildMap.getCategoryValue(actionY, GameState.categoryBase + 6) == 1) {
                                drawLayoutRows(graphics, x, y, off, obj, 9, actionY);
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception _ex) {
            // drawing errors are ignored
        }
    }

}
