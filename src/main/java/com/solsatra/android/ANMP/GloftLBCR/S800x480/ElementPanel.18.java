package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    private static short[][] itemIds;
    private static short[][] itemIds2;
    private static int frameCount;
    private static short[] groupSizes, groupOffsets;
    public static boolean[] dirtyFlags;
    private static int cursorCol;
    public static int inputLocked;
    private static int cursorRow2, comboStep, animTicks, scrollStep, fadeLevel;
    private static boolean dialogAllowBack, dialogPausesGame;
    private static Vector entryCache = null;
    private static int activeCount = 0;
    private static int dragX = 0;
    private static int previousScreen = -1;
    private static int comboCount = 0, bestCombo = -1, bonusTimer = 0;
    private static int gridSize;
    private static boolean flushRequested;
    public static int[] groupIds;
    static boolean active;
    static int gameOverFlag;
    private static int[] offsetXY;
    private static int[] pendingImageIds;
    private static Sprite[] effectSprites;
    private static int[] effectPosX, effectPosY;
    private static int idleTimer;
    private static boolean bonusTriggered;
    public static boolean menuActive;
    public static int dialogType;
    private static String dialogText;
    public static boolean hasMessage;
    public static int menuIndex;
    private static int lastOpenSlot, lastHoverSlot, lastPressSlot, lastReleaseSlot, lastDragSlot;
    private static int lastDropSlot, lastSelectSlot, lastCancelSlot, lastConfirmSlot;
    private static String lastLabel;
    private static int[] lastCounts;
    private static int[] rewardCounts;
    private static boolean bonusActive;
    private static boolean bonusInitialized;
    private static int bonusFrameA, bonusFrameB;

    private static void drawSprites(javax.microedition.lcdui.ad ad, int n, int n2, int n3, short[][] rawArray) {
        if (rawArray != null) {
            for (int n14 = 0; n14 < rawArray.length; ++n14) {
                // These depend only on shared state, so every element in the array gets the same
                // offset.
                int iu = Game.hintStep;
                int anInt = Game.hintParams[11];
                // Half the extra size over the 800x480 layout; on a 1024x600 screen this gives 112
                // and 60.
                int screenWidth = (GameScreen.screenWidth - 800) / 2;
                int screenHeight = (GameScreen.screenHeight - 480) / 2;
                // Some hint steps are anchored to a screen edge and need the extra screen margin
                if (anInt == 1) {
                    switch (iu) {
                        default:
                            offsetXY[0] = 0;
                            offsetXY[1] = 0;
                            break;
                        case 15:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = -screenHeight;
                            break;
                    }
                } else if (anInt == 2) {
                    switch (iu) {
                        default:
                            offsetXY[0] = 0;
                            offsetXY[1] = 0;
                            break;
                        case 7:
                        case 8:
                        case 22:
                        case 23:
                            offsetXY[0] = screenWidth;
                            offsetXY[1] = screenHeight;
                            break;
                        case 13:
                        case 27:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = -screenHeight;
                            break;
                    }
                } else if (anInt == 3) {
                    switch (iu) {
                        default:
                            offsetXY[0] = 0;
                            offsetXY[1] = 0;
                            break;
                        case 5:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                        case 26:
                        case 27:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = -screenHeight;
                            break;
                        case 28:
                        case 29:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = screenHeight;
                            break;
                    }
                }

                // offsetXY is static. For hint kinds other than 1 to 3, none of the branches above
                // write it, so drawing uses the value left by an earlier element or call.
                switch (rawArray[n14][0]) {
                    default:
                        break;
                    case 23:
                        drawImageItem(ad, n, n2, n3, rawArray[n14]);
                        break;
                    case 24:
                        switch (rawArray[n14][13]) {
                            default:
                                // Any other slot value draws the element's own text only when it
                                // equals the current hint kind.
                                if (rawArray[n14][13] == Game.hintParams[11]) {
                                    drawTextItem(ad, n, n2, n3, rawArray[n14], null);
                                }
                                break;
                            case 0:
                                // Slot 0 text shows only for hint kind 2 with hintParams[14] at 0
                                // or more. The string id is field 11 plus hintParams[14].
                                if (Game.hintParams[11] == 2 && Game.hintParams[14] >= 0) {
                                    String cd = Game.getText(rawArray[n14][11] + Game.hintParams[14]);
                                    if (Game.getState() == 11) {
                                        drawTextItem(ad, n, Game.hintParams[12] + n2 + Game.mapOffsetX + offsetXY[0],
                                                offsetXY[1] + n3 + Game.hintParams[13] + Game.mapOffsetY, rawArray[n14], cd);
                                        break;
                                    }
                                    drawTextItem(ad, n, Game.hintParams[12] + n2 + offsetXY[0],
                                            offsetXY[1] + n3 + Game.hintParams[13], rawArray[n14], cd);
                                }
                                break;
                            case 1:
                                if (Game.hintParams[11] == 3 && Game.hintParams[14] >= 0) {
                                    String cd = Game.getText(rawArray[n14][11] + Game.hintParams[14]);
                                    // Kind 3 text is camera-relative except in state 18, where it
                                    // is drawn screen-fixed.
                                    if (18 == Game.getState()) {
                                        drawTextItem(ad, n, Game.hintParams[12] + n2 + offsetXY[0],
                                                offsetXY[1] + n3 + Game.hintParams[13], rawArray[n14], cd);
                                        break;
                                    }
                                    drawTextItem(ad, n, Game.hintParams[12] + n2 - Game.cameraX + offsetXY[0],
                                            offsetXY[1] + n3 + Game.hintParams[13] - Game.cameraY, rawArray[n14], cd);
                                }
                                break;
                        }
                        break;
                    case 27:
                        // Hint buttons have field 7 below 0 and field 8 at 0 or above, and they
                        // draw only while a hint is visible. Any other button draws only when
                        // hintParams[8] is 1.
                        if (rawArray[n14][7] < 0 && rawArray[n14][8] >= 0) {
                            if (Game.hintVisible) {
                                switch (rawArray[n14][8]) {
                                    default:
                                        break;
                                    case 0:
                                        // On screens wider than 1024 px, hints anchored at these spots are moved
                                        if (ScreenInfo.screenWidth > 1024) {
                                            // These writes change Game.hintParams itself. Each
                                            // rule matches exact coordinates that its own result
                                            // no longer matches, so a hint is shifted once, not
                                            // once per frame; for example 180,141 becomes 180,-9
                                            // and stays there until the hint is set again.
                                            if (Game.hintParams[12] == 180 && Game.hintParams[13] == 141) {
                                                Game.hintParams[13] -= 150;
                                            }
                                            if (Game.hintParams[12] == 326 && Game.hintParams[13] == 223) {
                                                Game.hintParams[12] -= 345;
                                                Game.hintParams[13] += 222;
                                            }
                                            if (Game.hintParams[12] == 87 && Game.hintParams[13] == 141) {
                                                Game.hintParams[13] -= 150;
                                            }
                                        }
                                        if (ScreenInfo.screenWidth > 1024) {
                                            if (Game.hintParams[12] == 738 && Game.hintParams[13] == 454) {
                                                Game.hintParams[12] -= 20;
                                                Game.hintParams[13] -= 5;
                                            }
                                            if (Game.hintParams[12] == 737 && Game.hintParams[13] == 120) {
                                                Game.hintParams[12] -= 5;
                                                Game.hintParams[13] -= 95;
                                            }
                                        }
                                        if (ScreenInfo.screenWidth > 1024 && Game.hintParams[12] == 59 && Game.hintParams[13] == 454) {
                                            Game.hintParams[12] += 15;
                                            Game.hintParams[13] -= 5;
                                        }
                                        // continue moves on to the next element. Kind 3 outside
                                        // state 18 draws camera-relative. Kind 3 in state 18 and
                                        // kind 4 fall through to the screen-fixed draw below, and
                                        // any other kind draws nothing.
                                        switch (Game.hintParams[11]) {
                                            case 1:
                                                if (Game.getState() == 13 && Actor.focused != null) {
                                                    // Actor coordinates are scaled down by 128 with >>7,
                                                    // so an actor x of 25600 adds 200 before the camera
                                                    // is subtracted.
                                                    drawButtonItem(ad, n, Game.hintParams[12] + n2 + (Actor.focused.x >> 7) - Game.cameraX + offsetXY[0],
                                                            offsetXY[1] + n3 + Game.hintParams[13] + (Actor.focused.y >> 7) - Game.cameraY, rawArray[n14]);
                                                    continue;
                                                }
                                                drawButtonItem(ad, n, Game.hintParams[12] + n2 + offsetXY[0],
                                                        offsetXY[1] + n3 + Game.hintParams[13], rawArray[n14]);
                                                continue;
                                            case 2:
                                                if (Game.getState() == 11) {
                                                    drawButtonItem(ad, n, Game.hintParams[12] + n2 + Game.mapOffsetX + offsetXY[0],
                                                            offsetXY[1] + n3 + Game.hintParams[13] + Game.mapOffsetY, rawArray[n14]);
                                                    continue;
                                                }
                                                drawButtonItem(ad, n, Game.hintParams[12] + n2 + offsetXY[0],
                                                        offsetXY[1] + n3 + Game.hintParams[13], rawArray[n14]);
                                                continue;
                                            case 3:
                                                if (Game.getState() != 18) {
                                                    drawButtonItem(ad, n, Game.hintParams[12] + n2 - Game.cameraX + offsetXY[0],
                                                            offsetXY[1] + n3 + Game.hintParams[13] - Game.cameraY, rawArray[n14]);
                                                    continue;
                                                }
                                                break;
                                            case 4:
                                                break;
                                            default:
                                                continue;
                                        }
                                        drawButtonItem(ad, n, Game.hintParams[12] + n2 + offsetXY[0],
                                                offsetXY[1] + n3 + Game.hintParams[13], rawArray[n14]);
                                        break;
                                    case 1:
                                        if (Game.hintParams[11] == 5) {
                                            drawButtonItem(ad, n, Game.hintParams[12] + n2, Game.hintParams[13] + n3, rawArray[n14]);
                                        }
                                        break;
                                    case 2:
                                        if (Game.hintParams[11] == 6) {
                                            drawButtonItem(ad, n, Game.hintParams[12] + n2, Game.hintParams[13] + n3, rawArray[n14]);
                                        }
                                        break;
                                }
                            }
                        } else if (Game.hintParams[8] == 1) {
                            drawButtonItem(ad, n, n2, n3, rawArray[n14]);
                        }
                        break;
                }
            }
        }
    }

    // Returns true when an element took the touch; with b set, the element's action is also run
    private static boolean checkCollision(int n, int n2, int n3, short[][] rawArray, int n4, final boolean b) {
        if (rawArray != null) {
            // updateScrollState runs for every event kind, before any element is tested.
            final boolean scrolling = updateScrollState(n4);
            switch (n4) {
                case 0:
                    // For event kind 0, an ongoing scroll takes the touch and no element sees it.
                    if (scrolling) {
                        return true;
                    }
                    break;
                case 2:
                    // Event kind 2 reaches no element while any scroll state is set.
                    if (inputLocked != 0) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            // Walks from last to first. drawSprites paints in array order, so the topmost element
            // is tested first and wins an overlapping touch.
            for (int i = rawArray.length - 1; i >= 0; --i) {
                switch (rawArray[i][0]) {
                    default:
                        break;
                    case 23:
                        if (checkTouch(n, n2, n3, rawArray[i], n4)) {
                            return true;
                        }
                        break;
                    case 24:
                        if (touchObject(n, n2, n3, rawArray[i], n4)) {
                            return true;
                        }
                        break;
                    case 27: {
                        final short[] array = rawArray[i];
                        boolean b2;
                        if (array != null) {
                            if (array[5] == 5) {
                                switch (array[7]) {
                                    default:
                                        b2 = touchObjectAt(n, n2, n3, array, n4, true);
                                        break;
                                    case 16:
                                        b2 = false;
                                        if (inputLocked == 0) {
                                            // Forward scrolling is offered only while entries
                                            // remain beyond activeCount + 3. After that, the same
                                            // button goes through processSlot and plays sound 24
                                            // instead of 23.
                                            if (activeCount + 3 < Game.getListSize(Game.inventoryList)) {
                                                if (touchObjectAt(n, n2, n3, array, n4, true)) {
                                                    // With b false the call only reports a hit; the
                                                    // scroll and the sound happen only when b is set.
                                                    if (b) {
                                                        scrollBy(scrollStep);
                                                        Game.playSound(23, 1);
                                                    }
                                                    b2 = true;
                                                }
                                            } else if (processSlot(n, n2, n3, array, n4, true, false)) {
                                                if (b) {
                                                    Game.playSound(24, 1);
                                                }
                                                b2 = true;
                                            }
                                        }
                                        break;
                                    case 14:
                                        b2 = false;
                                        if (inputLocked == 0) {
                                            // The backward button scrolls only while activeCount
                                            // is above 0; otherwise it goes through processSlot.
                                            if (activeCount > 0) {
                                                if (touchObjectAt(n, n2, n3, array, n4, true)) {
                                                    if (b) {
                                                        scrollBy(-scrollStep);
                                                        Game.playSound(23, 1);
                                                    }
                                                    b2 = true;
                                                }
                                            } else if (processSlot(n, n2, n3, array, n4, true, false)) {
                                                if (b) {
                                                    Game.playSound(24, 1);
                                                }
                                                b2 = true;
                                            }
                                        }
                                        break;
                                    case 13:
                                    case 15:
                                        b2 = false;
                                        if (inputLocked == 0 && touchObjectAt(n, n2, n3, array, n4, false)) {
                                            if (b) {
                                                Game.playSound(24, 1);
                                            }
                                            b2 = true;
                                        }
                                        break;
                                }
                            } else if (array[5] == 38) {
                                switch (array[7]) {
                                    default:
                                        b2 = touchObjectAt(n, n2, n3, array, n4, true);
                                        break;
                                    case 7:
                                        b2 = touchObjectAt(n, n2, n3, array, n4, true);
                                        if (b2 && b) {
                                            resetLayout(false);
                                            Game.playSound(16, 1);
                                        }
                                        break;
                                }
                            } else {
                                b2 = false;
                            }
                        } else {
                            b2 = false;
                        }
                        if (b2) {
                            return true;
                        }
                        break;
                    }
                    case 28: {
                        if (rawArray[i][7] == 22) {
                            // Field 16 is added to activeCount to get the inventory index passed
                            // to useItem.
                            final int n5 = activeCount + rawArray[i][16];
                            // The hit test is shifted by dragX. For event kind 3 on a list longer
                            // than animTicks, touchObjectAt gets false as its last argument
                            // instead of true.
                            if (n5 < Game.getListSize(Game.inventoryList)
                                    && (n4 == 3 && cursorRow2 > animTicks
                                            ? touchObjectAt(n, n2, n3 + dragX, rawArray[i], n4, false)
                                            : touchObjectAt(n, n2, n3 + dragX, rawArray[i], n4, true))) {
                                // Without b a hit is reported but the item is not used.
                                if (!b) {
                                    return true;
                                }
                                Game.useItem(n5);
                                if (Game.getListSize(Game.inventoryList) > 0) {
                                    // Recompute the scroll range from the remaining rows
                                    cursorRow2 = Game.getListSize(Game.inventoryList);
                                    // The scrollable length is the number of row groups beyond
                                    // what fits, times scrollStep, and never below 0. With 10
                                    // entries, comboStep 3, animTicks 6 and scrollStep 100:
                                    // ceil(10/3) = 4, minus 6/3 = 2, gives 200.
                                    rewardCounts[1] = GLLib.max((cursorRow2 / comboStep + ((cursorRow2 % comboStep == 0) ? 0 : 1) - animTicks / comboStep) * scrollStep, 0);
                                    if (cursorRow2 > animTicks) {
                                        // When the list overflows, the visible part's height is
                                        // added back and the lastCounts margin is taken off. With
                                        // lastCounts at 150 this gives 200 + 100*2 - 150 = 250.
                                        rewardCounts[1] += scrollStep * (animTicks / comboStep) - ((cursorCol == 0) ? lastCounts[3] : lastCounts[2]);
                                    }
                                    // Keeps the current position inside the new range after an
                                    // entry was removed.
                                    rewardCounts[0] = GLLib.min(GLLib.max(0, rewardCounts[0]), rewardCounts[1]);
                                    if (inputLocked == 3) {
                                        // An easing target set before the removal could lie past
                                        // the new end, so it is clamped too.
                                        fadeLevel = GLLib.min(GLLib.max(0, fadeLevel), rewardCounts[1]);
                                    }
                                } else {
                                    // Once the list is empty, the layout is reset instead of
                                    // computing a range for zero rows.
                                    resetLayout(false);
                                }
                                Game.playSound(23, 1);
                                return true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    public static void restartStage() {
        pauseGame(false);
    }

    public static void resumeGame() {
        Game.closePopup(18);
        Game.setState(previousScreen, false);
        // Returning to screen 28 also clears the bonus trigger and option 11.
        if (previousScreen == 28) {
            bonusTriggered = false;
            Game.setOption(11, 0);
        }
        // A failure of the platform request is ignored, so resuming still finishes and plays its
        // sound.
        try {
            GloftLBCR.instance.platformRequest("MIDlet://stayAwake");
        }
        catch (Exception ex) {}
        Game.playSound(16, 1);
    }

    public static void startIntro() {
        idleTimer = 0;
        initScroller(LayoutCoordinates.bonusX, LayoutCoordinates.bonusY, 442, 331, 1, 1, 15, 3, 3, 442);
        Game.setState(30, true);
    }

    public static void startGameplay() {
        Game.gameplayStarted = true;
        Game.hudEnabled = true;
        Game.setLoadStage(6);
        Game.setState(44, true);
        if (DeviceFlags.highDetail) {
            Game.playSound(23, 1);
        }
    }

    private static void updateUnlocks() {
        int n = 0;
        for (int i = 0; i < frameCount; ++i) {
            // n is the flat index across all groups, in the same order as groupOffsets.
            for (int j = 0; j < groupSizes[i]; ++j, ++n) {
                // Flags are only ever set here; refreshUnlocks clears them first so the result is
                // computed from scratch.
                if (!dirtyFlags[n]) {
                    final int categoryValue = CityBuildMap.getCategoryValue(itemIds[i][j], 30);
                    final int n2 = (CityBuildMap.getCategoryValue(itemIds[i][j], 8) == 1) ? 1 : 0;
                    // An item with a category 30 threshold unlocks on the primary stat. Otherwise
                    // it unlocks in game mode 2 when category 8 is 1, or once the secondary stat
                    // reaches its category 29 value.
                    if ((categoryValue > 0) ? (Game.getStatValue(Game.primaryStat) >= categoryValue)
                            : (Game.gameMode == 2 && n2 != 0 || Game.getStatValue(Game.secondaryStat) >= CityBuildMap.getCategoryValue(itemIds[i][j], 29))) {
                        dirtyFlags[n] = true;
                    }
                }
            }
        }
    }

    public static boolean anyAlerted() {
        boolean b = false;
        for (int i = 0; i < Game.alertCount; ++i) {
            if (Game.alertFlags[i]) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static void resetScroll() {
        menuActive = false;
        dialogType = 0;
        dialogText = null;
        dialogAllowBack = false;
        dialogPausesGame = false;
        // clearSelection reads Game.selectedRow, so it must run before the row is set to -1.
        clearSelection();
        Game.selectedRow = -1;
        Game.selectionHeld = false;
        GLLib.pressedX = -1;
        GLLib.pressedY = -1;
        Game.dragging = false;
    }

    public static void loadBackground() {
        setupDialog(3, 13438, 13439, 13440, 13441, -1, 0, 35, 35, -1, null);
    }

    public static void resetMenuState() {
        hasMessage = false;
        menuIndex = 0;
        lastOpenSlot = -1;
        lastHoverSlot = -1;
        lastPressSlot = -1;
        lastReleaseSlot = -1;
        lastDragSlot = -1;
        lastDropSlot = -1;
        lastSelectSlot = -1;
        lastCancelSlot = -1;
        lastConfirmSlot = -1;
        lastLabel = null;
    }

    private static void settleScroll() {
        if (inputLocked == 3) {
            rewardCounts[0] = fadeLevel;
            // Jumps an easing scroll straight to its target; a coasting scroll in state 4 keeps
            // running.
            inputLocked = 0;
            fadeLevel = 0;
        }
    }

    // State 3 eases toward the target position, state 4 coasts with friction
    private static boolean stepScroll() {
        // Returns true on every tick an animation ran, including the tick on which it finished.
        boolean b = true;
        if (inputLocked == 3) {
            // The shift applies to the whole difference, because subtraction binds tighter than
            // >>, so each tick covers half the remaining gap. Easing from 0 toward 100 gives 50,
            // 75, 87, 93, 96, 98, and the remaining gap of 2 then snaps it to 100.
            rewardCounts[0] += fadeLevel - rewardCounts[0] >> 1;
            if (GLLib.abs(fadeLevel - rewardCounts[0]) <= 2) {
                rewardCounts[0] = fadeLevel;
                inputLocked = 0;
                fadeLevel = 0;
            }
        }
        else if (inputLocked == 4) {
            rewardCounts[0] = GLLib.min(GLLib.max(0, rewardCounts[0] + fadeLevel), rewardCounts[1]);
            // Here fadeLevel is a velocity that keeps 90% each tick in integer maths, so 40
            // becomes 36, 32, 28, 25 and so on. The coast ends at either end of the range or once
            // the speed is 2 or less.
            fadeLevel = fadeLevel * 90 / 100;
            if (rewardCounts[0] == 0 || rewardCounts[1] == rewardCounts[0] || GLLib.abs(fadeLevel) <= 2) {
                inputLocked = 0;
                fadeLevel = 0;
            }
        }
        else {
            b = false;
        }
        return b;
    }

    public static void refreshUnlocks() {
        for (int i = 0; i < gridSize; ++i) {
            dirtyFlags[i] = false;
        }
        updateUnlocks();
    }

    public static void clearSelection() {
        // Skips the write when nothing is selected or the index lies past listRows.
        if (Game.selectedRow >= 0 && Game.listRows != null && Game.listRows.length > Game.selectedRow) {
            Game.listRows[Game.selectedRow][11] = 0;
        }
    }

    public static void onIdle() {
    }

    public static boolean isReady() {
        return true;
    }

    public static int mapStageKind() {
        int n = 0;
        // Types 4 and 20 share a kind, every other listed type maps to itself, and unknown types
        // give 0.
        switch (Game.stageType) {
            case 1: {
                n = 1;
                break;
            }
            case 2: {
                n = 2;
                break;
            }
            case 3: {
                n = 3;
                break;
            }
            case 4:
            case 20: {
                n = 4;
                break;
            }
            case 5: {
                n = 5;
                break;
            }
            case 10: {
                n = 10;
                break;
            }
            case 11: {
                n = 11;
                break;
            }
            case 12: {
                n = 12;
                break;
            }
            case 15: {
                n = 15;
                break;
            }
            case 16: {
                n = 16;
                break;
            }
            case 17: {
                n = 17;
                break;
            }
        }
        return n;
    }

    public static int mapStageIndex() {
        int n = 0;
        // Covers the same stage types as mapStageKind but numbers them differently: 1 and 2 swap,
        // 10 becomes 7 and 11 becomes 6. Types 4 and 20 share 4, and unknown types give 0.
        switch (Game.stageType) {
            case 1: {
                n = 2;
                break;
            }
            case 2: {
                n = 1;
                break;
            }
            case 3: {
                n = 3;
                break;
            }
            case 4:
            case 20: {
                n = 4;
                break;
            }
            case 5: {
                n = 5;
                break;
            }
            case 10: {
                n = 7;
                break;
            }
            case 11: {
                n = 6;
                break;
            }
            case 12: {
                n = 8;
                break;
            }
            case 15: {
                n = 9;
                break;
            }
            case 16: {
                n = 10;
                break;
            }
            case 17: {
                n = 11;
                break;
            }
        }
        return n;
    }

    private static void resetTap() {
        bonusActive = false;
        bonusInitialized = false;
        bonusFrameA = -1;
        bonusFrameB = -1;
    }

    public static void resetTapState() {
        resetTap();
        releaseLayerImages(63);
    }

    public static boolean isBossStage() {
        return Game.currentMenu == 25 && (Game.getActiveMission().kind == 3 || Game.getActiveMission().kind == 1 || Game.getActiveMission().kind == 4);
    }

    public static void requestFlush() {
        flushRequested = true;
    }

    private static void initAnimations() {
        GLLib.loadPack(9);
        GLLib.setPackParam(9, 2, 64);
    }

    private static void releaseAnimations() {
        GLLib.unloadPack(9);
    }

    public static void newPendingList() {
        // Replacing the Vector drops every entry queued before.
        entryCache = null;
        entryCache = new Vector<Object>();
    }

    private static int getMenuY() {
        return Game.largeFont ? 22 : 17;
    }

    static void buildHud() {
        // Right-side frames are placed from the current width, not the 800 px base.
        setFrameOffset(1, 18, (short)(ScreenInfo.screenWidth - 50), (short)3);
        setFrameOffset(53, 18, (short)(ScreenInfo.screenWidth - 72), (short)5);
        // Frame 26 gets a y of 55 in the alternate layout and -55 otherwise.
        if (Game.isAltLayout()) {
            setFrameOffset(1, 26, (short)(ScreenInfo.screenWidth - 50), (short)55);
        }
        else {
            setFrameOffset(1, 26, (short)(ScreenInfo.screenWidth - 50), (short)(-55));
        }
        // Frames 27 to 29 move down by the extra height over 480, which is 120 on a 600-pixel-high
        // screen.
        setFrameOffsetY(1, 27, (short)(ScreenInfo.screenHeight - 480));
        setFrameOffsetY(1, 28, (short)(ScreenInfo.screenHeight - 480));
        setFrameOffsetY(1, 29, (short)(ScreenInfo.screenHeight - 480));
        shiftLayerY(6);
        shiftLayerY(58);
        shiftLayerFull(56);
        shiftLayerFull(2);
        centerLayer(18);
        centerLayer(17);
        centerLayer(16);
        centerLayer(60);
        centerLayer(7);
        centerLayer(55);
        centerLayer(10);
        centerLayer(59);
        centerLayer(14);
        centerLayer(15);
        centerLayer(38);
        centerLayer(46);
        centerLayer(32);
        centerLayer(47);
        centerLayer(35);
        centerLayer(34);
        centerLayer(48);
        centerLayer(45);
        centerLayer(41);
        centerLayer(25);
        centerLayer(24);
        centerLayer(27);
        centerLayer(26);
        centerLayer(29);
        centerLayer(28);
        centerLayer(31);
        centerLayer(30);
        centerLayer(23);
        centerLayer(22);
        centerLayer(21);
        centerLayer(39);
        centerLayer(37);
        centerLayer(36);
        centerLayer(42);
        centerLayer(44);
        centerLayer(13);
        centerLayer(12);
        centerLayer(11);
        centerLayer(9);
        centerLayer(8);
        centerLayer(5);
        centerLayer(4);
        centerLayer(0);
        centerLayer(50);
        centerLayer(51);
        centerLayer(40);
        centerLayer(49);
        centerLayer(52);
        centerLayer(33);
        centerLayer(19);
        centerLayer(20);
        centerLayer(54);
        centerLayer(62);
        centerLayer(63);
        centerLayer(64);
        centerLayer(67);
        centerLayer(65);
    }

    // Collects the completed entries of each non-empty group and their running start offsets
    public static void buildGroups() {
        for (int i = 0; i < 8; ++i) {
            if (CityBuildMap.countCompletedCategory(groupIds[i]) > 0) {
                // frameCount is added to, not set, so this expects it to be 0 on entry.
                ++frameCount;
            }
        }
        if (frameCount > 0) {
            itemIds = new short[frameCount][50];
            itemIds2 = new short[frameCount][50];
            groupSizes = new short[frameCount];
            int n = 0;
            for (int i = 0; i < 8; ++i) {
                final int countCompletedCategory = CityBuildMap.countCompletedCategory(groupIds[i]);
                if (countCompletedCategory > 0 && n < frameCount) {
                    int j = 0;
                    short n2 = 0;
                    // Scans entries until as many completed ones are found as
                    // countCompletedCategory reported; at most 50 fit per group.
                    do {
                        if (CityBuildMap.getDataValueFor(groupIds[i], j, 1) == 1 && CityBuildMap.getDataValueFor(groupIds[i], j, 0) == 1) {
                            itemIds[n][n2] = (short)CityBuildMap.getDataValueFor(groupIds[i], j, 4);
                            itemIds2[n][n2] = (short)CityBuildMap.getDataValueFor(groupIds[i], j, 5);
                            ++n2;
                        }
                        ++j;
                    } while (n2 < countCompletedCategory);
                    groupSizes[n] = n2;
                    ++n;
                }
            }
            groupOffsets = new short[frameCount];
            short n3 = 0;
            // Running start offsets: group sizes 3, 5, 2 give 0, 3, 8, the same order as the flat
            // index in updateUnlocks.
            for (int k = 0; k < frameCount; ++k) {
                if (k == 0) {
                    groupOffsets[k] = 0;
                }
                else {
                    groupOffsets[k] = n3;
                }
                n3 += groupSizes[k];
            }
        }
        // Allocated even when no group has entries. updateUnlocks indexes it by the running total
        // of groupSizes, so gridSize must be at least that sum.
        dirtyFlags = new boolean[gridSize];
    }

    public static int getScreenWidthDelta() {
        return ScreenInfo.screenWidth - 800;
    }

    public static int getScreenHeightDelta() {
        return ScreenInfo.screenHeight - 480;
    }

    public static void resetCursor() {
        comboCount = 0;
        bestCombo = -1;
        bonusTimer = 0;
    }

    public static boolean isTicketStage() {
        return Game.currentMenu == 25 && active;
    }

    public static void clampScrollLimit() {
        // For example, preClearedCount 7 gives 3, and any count below 4 gives 0.
        if ((gameOverFlag = StageProgress.preClearedCount - 4) < 0) {
            gameOverFlag = 0;
        }
    }

    public static void flushPending() {
        for (int i = 0; i < pendingImageIds.length; ++i) {
            // -1 marks an empty slot. Released slots are set back to -1, so a second call releases
            // nothing.
            if (pendingImageIds[i] != -1) {
                releaseImage(pendingImageIds[i]);
                pendingImageIds[i] = -1;
            }
        }
    }

    public static void initEffects() {
        for (int i = 0; i < 20; ++i) {
            effectSprites[i] = Game.createSprite(40);
            // Sequence i%4 and start frame i%6 stagger the 20 sprites so they do not animate in
            // step. The three effect arrays must hold at least 20 entries.
            effectSprites[i].setSequence(i % 4, -1);
            effectSprites[i].seekFrame(i % 6);
            effectPosX[i] = GLLib.random(0, ScreenInfo.screenWidth);
            // Spawn points cover the full width but only the top third of the height.
            effectPosY[i] = GLLib.random(0, ScreenInfo.screenHeight / 3);
        }
    }

    public static void releaseEffects() {
        for (int i = 0; i < 20; ++i) {
            // Empty slots are skipped and released ones are nulled, so a repeat call releases
            // nothing.
            if (effectSprites[i] != null) {
                Game.releaseSprite(effectSprites[i]);
                effectSprites[i] = null;
            }
        }
    }
}
