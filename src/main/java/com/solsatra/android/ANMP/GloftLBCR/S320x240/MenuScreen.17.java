/*
 * Runs a scrolling list menu: it picks the category and list position when a level loads, draws
 * layout entries, and turns pointer events into scrolling, mode changes and slot selections. Each
 * layout entry is a short array whose element 0 gives its type (23, 24, 27 or 28), and whose
 * indexes 5, 7 and 16 give a kind, a variant and a row offset. Drawing walks the entries forward
 * and the check methods walk them backward, so the top entry is hit first. Static fields are
 * shared by all of them: animFrame and animStep shift list rows the same way for drawing and hit
 * tests, actionLock blocks scrolling, and bindValue with itemChecked track a selection budget.
 * drawOverlayLayer places overlay widgets from Game.menuParams and shifts them on screens larger
 * than 320x240.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.ad;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * Map ids of the list entries for each category; loadLevel scans animTable[currentCategory]
     * for the requested map id.
     */
    private static short[][] animTable;
    /**
     * Entry count for each category, indexed like animTable; loadLevel uses it as the scan bound
     * and passes it to initScroll.
     */
    private static short[] elementCounts;
    /**
     * While nonzero, event type 2 is refused in both check methods and the up and down arrows do
     * nothing.
     */
    public static int actionLock;
    /**
     * For event type 3, a list row is hit-tested with the last checkHitFull flag false once
     * scrollPos is above scrollLimit, and with true otherwise.
     */
    private static int scrollPos;
    private static int scrollLimit;
    /**
     * One row's scroll distance; arrows call scrollBy with plus or minus this value, and loadLevel
     * multiplies it by a row index.
     */
    private static int itemStep;
    private static boolean firstFrame = true;
    public static int[] cursorOffset = new int[2];
    static int currentCategory = 0;
    private static int baseIndex = 0;
    public static int selectedIndex = -1;
    static boolean animated = false;
    private static int dragIndex = -1;
    /**
     * Row offset added to an element's index 16 to get the list or slot index it stands for; the
     * up arrow scrolls only while this is above zero.
     */
    private static int animFrame = 0;
    /**
     * Vertical shift added to list row y values in both drawSprite and the hit tests, so touch
     * areas follow the drawn rows.
     */
    private static int animStep = 0;
    /**
     * Selection budget for checkSwitches: checking a slot uses one, unchecking returns one, and
     * the value stays within 0 to 5.
     */
    private static int bindValue = 0;
    /**
     * Checked state for each of 16 slots, indexed by animFrame plus the element's offset.
     */
    private static boolean[] itemChecked = new boolean[16];
    /**
     * Set with dialogTimer reset when a slot is picked while bindValue is zero.
     */
    private static boolean dialogOpen = false;
    private static int dialogTimer = 0;
    public static int[] groupKeys;
    /**
     * Holds the x and y shift, at 0 and 1, that drawOverlayLayer adds to overlay positions.
     */
    private static int[] cellCounts;
    private static int labelOffset;
    /**
     * Category in which loadLevel found the requested map id.
     */
    static int homeCategory;
    private static int[] rewardBuffer;

    /**
     * Finds the top entry hit by event type i4 at point (i2, i3) in context i; when z is true the
     * hit's action also runs, and when false it is only reported. Returns true as soon as one
     * entry handles the event.
     */
    private static boolean checkEvents(int i, int i2, int i3, short[][] sArr, int i4, boolean z) {
        if (sArr == null) {
            return false;
        }
        // handleTouchEvent runs for every event type, but its result ends the search only for type
        // 0.
        boolean z3 = handleTouchEvent(i4);
        switch (i4) {
            case 0:
                if (z3) {
                    return true;
                }
                break;
            case 2:
                if (actionLock != 0) {
                    return false;
                }
                break;
            default:
                break;
        }
        // Walks entries last to first, the reverse of drawSpriteList's paint order, so the entry
        // drawn on top gets the event before any entry beneath it.
        for (int length = sArr.length - 1; length >= 0; length--) {
            switch (sArr[length][0]) {
                case 23:
                    if (checkPointer(i, i2, i3, sArr[length], i4)) {
                        return true;
                    }
                    break;
                case 24:
                    if (checkTextHit(i, i2, i3, sArr[length], i4)) {
                        return true;
                    }
                    break;
                case 27: {
                    short[] sArr2 = sArr[length];
                    boolean hit = false;
                    if (sArr2 != null) {
                        if (sArr2[5] == 5) {
                            switch (sArr2[7]) {
                                // List row: its index is animFrame plus the offset at 16, and rows
                                // at 60 or more take no touches. y is shifted by animStep to match
                                // where drawSprite paints the row.
                                case 12:
                                    if (animFrame + sArr2[16] < 60 && (i4 == 3 && scrollPos > scrollLimit
                                            ? checkHitFull(i, i2 + animStep, i3, sArr2, i4, false)
                                            : checkHitFull(i, i2 + animStep, i3, sArr2, i4, true))) {
                                        // With z false the row still reports a hit but enterMode
                                        // and the sound are skipped.
                                        if (z) {
                                            enterMode();
                                            Game.playSound(23, 1);
                                        }
                                        hit = true;
                                    }
                                    break;
                                default:
                                    hit = checkHitFull(i, i2, i3, sArr2, i4, true);
                                    break;
                            }
                        } else if (sArr2[5] == 38) {
                            switch (sArr2[7]) {
                                // Variant 7 resets the level and plays sound 16.
                                case 7:
                                    if (checkHitFull(i, i2, i3, sArr2, i4, true)) {
                                        if (z) {
                                            resetLevel(false);
                                            Game.playSound(16, 1);
                                        }
                                        hit = true;
                                    }
                                    break;
                                // Up arrow: while animFrame is above zero it scrolls back one row;
                                // at the top the touch goes to processSlotEntry, which plays sound
                                // 24 if it takes it.
                                case 10:
                                    if (actionLock == 0) {
                                        if (animFrame > 0) {
                                            if (checkHitFull(i, i2, i3, sArr2, i4, true)) {
                                                if (z) {
                                                    scrollBy(-itemStep);
                                                    Game.playSound(23, 1);
                                                }
                                                hit = true;
                                            }
                                        } else if (processSlotEntry(i, i2, i3, sArr2, i4, true, false)) {
                                            if (z) {
                                                Game.playSound(24, 1);
                                            }
                                            hit = true;
                                        }
                                    }
                                    break;
                                case 11:
                                    if (actionLock == 0) {
                                        // Down arrow scrolls while animFrame plus 8 is below 60;
                                        // for example animFrame 51 gives 59 and scrolls, and 52
                                        // gives 60 and passes the touch to processSlotEntry.
                                        if ((animFrame + 10) - 2 < 60) {
                                            if (checkHitFull(i, i2, i3, sArr2, i4, true)) {
                                                if (z) {
                                                    scrollBy(itemStep);
                                                    Game.playSound(23, 1);
                                                }
                                                hit = true;
                                            }
                                        } else if (processSlotEntry(i, i2, i3, sArr2, i4, true, false)) {
                                            if (z) {
                                                Game.playSound(24, 1);
                                            }
                                            hit = true;
                                        }
                                    }
                                    break;
                                default:
                                    hit = checkHitFull(i, i2, i3, sArr2, i4, true);
                                    break;
                            }
                        }
                    }
                    if (hit) {
                        return true;
                    }
                    break;
                }
                case 28:
                    // Special row 21: its index must be below 60. Outside the scrolled event-3
                    // case it must also be below animFrame plus 10, which means its own offset
                    // must be under 10.
                    if (sArr[length][7] == 21) {
                        int i5 = animFrame + sArr[length][16];
                        if (i5 < 60 && (i4 == 3 && scrollPos > scrollLimit
                                ? checkHitFull(i, i2 + animStep, i3, sArr[length], i4, false)
                                : i5 < animFrame + 10 && checkHitFull(i, i2 + animStep, i3, sArr[length], i4, true))) {
                            if (z) {
                                enterMode();
                                Game.playSound(23, 1);
                            }
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Opens screen 8 on the category whose group key matches levelId, scrolled to the entry
     * holding mapId. A negative id skips its search.
     */
    public static void loadLevel(int levelId, int mapId, boolean returnToGame) {
        // Unlocks are refreshed before any state is reset or any scroll setup runs.
        updateUnlocks();
        cursorOffset[0] = 0;
        cursorOffset[1] = 0;
        int i2;
        // A levelId not found in groupKeys leaves currentCategory as it was.
        if (levelId >= 0) {
            for (i2 = 0; i2 < groupKeys.length; i2++) {
                if (levelId == groupKeys[i2]) {
                    currentCategory = i2;
                    break;
                }
            }
        }
        baseIndex = 0;
        // Screens wider than 1024 get the larger viewport values; both calls pass the current
        // category's entry count.
        if (GameConfig.screenWidth > 1024) {
            initScroll(wideBannerColX, wideBannerRowY, 460, 264, 1, 1, elementCounts[currentCategory], 2, 12, 76);
        } else {
            initScroll(titleColX, panelRowY, 228, 145, 1, 1, elementCounts[currentCategory], 1, 4, 76);
        }
        selectedIndex = -1;
        // Scans only the current category; if mapId is absent, no scroll, drag or animation state
        // is set.
        if (mapId >= 0) {
            for (i2 = 0; i2 < elementCounts[currentCategory]; i2++) {
                if (animTable[currentCategory][i2] == mapId) {
                    // Wide layouts show two entries per row
                    if (GameConfig.screenWidth <= 1024) {
                        scrollBy(itemStep * i2);
                    } else {
                        scrollBy((i2 / 2) * itemStep);
                    }
                    // Read after scrollBy, so baseIndex is taken from rewardBuffer[0] as it stands
                    // after the scroll, divided by itemStep.
                    baseIndex = rewardBuffer[0] / itemStep;
                    animated = true;
                    firstFrame = true;
                    dragIndex = i2;
                    homeCategory = currentCategory;
                    Game.autoSelect = false;
                    break;
                }
            }
        }
        // Closes the pending secondary (2) or primary (1) menu, with keys reset first, before
        // switching screens.
        if (Game.getMenu().pendingMode == 2) {
            Game.resetKeys();
            Game.getMenu().closeSecondary();
        } else if (Game.getMenu().pendingMode == 1) {
            Game.resetKeys();
            Game.getMenu().closePrimary();
        }
        // Cursor selection is cleared before screen 8 is shown; labelOffset is set only after the
        // switch.
        Game.menuCursor.selection = -1;
        Game.setScreen(8, returnToGame);
        labelOffset = -10000;
    }

    /**
     * Paints one type-27 entry, choosing by kind (index 5) and variant (index 7). List rows get
     * the animStep shift; fixed controls do not.
     */
    private static void drawSprite(ad adVar, int i, int i2, int i3, short[] sArr) {
        if (sArr != null) {
            switch (sArr[5]) {
                case 5:
                    switch (sArr[7]) {
                        case 1:
                            // Only the row with offset 0 paints the background box first, so the
                            // box sits under every later row. The box rectangle depends on the
                            // layout width.
                            if (sArr[16] == 0) {
                                if (GameConfig.screenWidth <= 1024) {
                                    GLLib.drawBox(adVar, 51, buttonRowY, 221, 145);
                                } else {
                                    GLLib.drawBox(adVar, rightColOffsetX, rightRowOffsetY, 371, 145);
                                }
                            }
                            drawWidget(adVar, i, i2 + animStep, i3, sArr);
                            return;
                        case 2:
                            // Variant 2 draws a widget for rows whose index is below
                            // Game.slotCount; a row past the last slot shows drawItemValue with
                            // the constant 4 instead.
                            if (animFrame + sArr[16] < Game.slotCount) {
                                drawWidget(adVar, i, i2 + animStep, i3, sArr);
                                return;
                            }
                            drawItemValue(adVar, i, i2 + animStep, i3, sArr, 4);
                            return;
                        case 6:
                        case 7:
                            drawWidget(adVar, i, i2 + animStep, i3, sArr);
                            return;
                        case 8: {
                            // Variant 8 is painted only for an existing slot whose value is above
                            // zero; otherwise nothing is drawn.
                            int i4 = animFrame + sArr[16];
                            if (i4 < Game.slotCount && Game.getSlotValue(i4) > 0) {
                                drawWidget(adVar, i, i2 + animStep, i3, sArr);
                            }
                            return;
                        }
                        default:
                            // Other kind-5 variants are not shifted by animStep.
                            drawWidget(adVar, i, i2, i3, sArr);
                            return;
                    }
                case 6: {
                    // Kind 6 shows the value of its slot, and shows nothing past the last slot.
                    int i4 = animFrame + sArr[16];
                    if (i4 < Game.slotCount) {
                        drawItemValue(adVar, i, i2 + animStep, i3, sArr, i4);
                    }
                    return;
                }
                case 38:
                    switch (sArr[7]) {
                        case 10:
                            // Up arrow shows the drawItemValue form with 8 while scrolling up is
                            // possible; at the top it breaks out to the plain widget at the end.
                            if (animFrame > 0) {
                                drawItemValue(adVar, i, i2, i3, sArr, 8);
                                return;
                            }
                            break;
                        case 11:
                            // Down arrow shows the form with 9 while animFrame plus 8 is below 16,
                            // so animFrame 7 shows it and 8 does not.
                            if ((animFrame + 10) - 2 < 16) {
                                drawItemValue(adVar, i, i2, i3, sArr, 9);
                                return;
                            }
                            break;
                        default:
                            drawWidget(adVar, i, i2, i3, sArr);
                            return;
                    }
                    break;
                default:
                    break;
            }
            // Reached by kinds with no case and by arrows that broke out of their switch.
            drawWidget(adVar, i, i2, i3, sArr);
        }
    }

    /**
     * Paints entries in array order, so later entries cover earlier ones; the check methods
     * hit-test in the reverse order.
     */
    private static void drawSpriteList(ad adVar, int i, int i2, int i3, short[][] sArr) {
        if (sArr != null) {
            for (int i4 = 0; i4 < sArr.length; i4++) {
                switch (sArr[i4][0]) {
                    case 23:
                        drawRect(adVar, i, i2, i3, sArr[i4]);
                        break;
                    case 24:
                        // A text entry's string id is its index 11 plus Game.menuParams[1].
                        drawTextItem(adVar, i, i2, i3, sArr[i4], Game.getString(sArr[i4][11] + Game.menuParams[1]));
                        break;
                    case 27:
                        drawSprite(adVar, i, i2, i3, sArr[i4]);
                        break;
                    case 28:
                        drawSpecialItem(adVar, i, i2, i3, sArr[i4]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Uses the same dispatch as checkEvents, but kind-5 variant-2 rows toggle slot checks against
     * the bindValue budget. Special button 19 then commits or processes the choice. With z false,
     * hits are reported with no state change.
     */
    private static boolean checkSwitches(int i, int i2, int i3, short[][] sArr, int i4, boolean z) {
        if (sArr == null) {
            return false;
        }
        boolean z2 = handleTouchEvent(i4);
        switch (i4) {
            case 0:
                if (z2) {
                    return true;
                }
                break;
            case 2:
                if (actionLock != 0) {
                    return false;
                }
                break;
            default:
                break;
        }
        for (int length = sArr.length - 1; length >= 0; length--) {
            switch (sArr[length][0]) {
                case 23:
                    if (checkPointer(i, i2, i3, sArr[length], i4)) {
                        return true;
                    }
                    break;
                case 24:
                    if (checkTextHit(i, i2, i3, sArr[length], i4)) {
                        return true;
                    }
                    break;
                case 27: {
                    short[] sArr2 = sArr[length];
                    boolean hit = false;
                    if (sArr2 != null) {
                        if (sArr2[5] == 5) {
                            switch (sArr2[7]) {
                                case 2: {
                                    // Slot index is animFrame plus the row offset; rows at or past
                                    // Game.slotCount take no touches.
                                    int i5 = animFrame + sArr2[16];
                                    if (i5 < Game.slotCount && (i4 == 3 && scrollPos > scrollLimit
                                            ? checkHitFull(i, i2 + animStep, i3, sArr2, i4, false)
                                            : checkHitFull(i, i2 + animStep, i3, sArr2, i4, true))) {
                                        if (z) {
                                            // Toggle the slot; selecting needs a free binding left
                                            if (!itemChecked[i5]) {
                                                // Example: with bindValue 2, checking slot 3 sets
                                                // itemChecked[3] and leaves 1; unchecking it brings
                                                // bindValue back to 2. At 5, unchecking stays at 5.
                                                if (bindValue > 0) {
                                                    itemChecked[i5] = true;
                                                    bindValue = GLLib.max(bindValue - 1, 0);
                                                } else {
                                                    // With no budget left, nothing is checked; the
                                                    // dialog flag is raised and its timer restarts.
                                                    dialogOpen = true;
                                                    dialogTimer = 0;
                                                    firstFrame = false;
                                                }
                                            } else {
                                                itemChecked[i5] = false;
                                                bindValue = GLLib.min(bindValue + 1, 5);
                                            }
                                            Game.playSound(23, 1);
                                        }
                                        hit = true;
                                    }
                                    break;
                                }
                                default:
                                    hit = checkHitFull(i, i2, i3, sArr2, i4, true);
                                    break;
                            }
                        } else if (sArr2[5] == 38) {
                            switch (sArr2[7]) {
                                case 7:
                                    if (checkHitFull(i, i2, i3, sArr2, i4, true)) {
                                        if (z) {
                                            resetLevel(false);
                                            Game.playSound(16, 1);
                                        }
                                        hit = true;
                                    }
                                    break;
                                case 10:
                                    if (actionLock == 0) {
                                        if (animFrame > 0) {
                                            if (checkHitFull(i, i2, i3, sArr2, i4, true)) {
                                                if (z) {
                                                    scrollBy(-itemStep);
                                                    Game.playSound(23, 1);
                                                }
                                                hit = true;
                                            }
                                        } else if (processSlotEntry(i, i2, i3, sArr2, i4, true, false)) {
                                            if (z) {
                                                Game.playSound(24, 1);
                                            }
                                            hit = true;
                                        }
                                    }
                                    break;
                                case 11:
                                    if (actionLock == 0) {
                                        // Here the down arrow limit is 16, the same bound
                                        // drawSprite uses and the length of itemChecked.
                                        if ((animFrame + 10) - 2 < 16) {
                                            if (checkHitFull(i, i2, i3, sArr2, i4, true)) {
                                                if (z) {
                                                    scrollBy(itemStep);
                                                    Game.playSound(23, 1);
                                                }
                                                hit = true;
                                            }
                                        } else if (processSlotEntry(i, i2, i3, sArr2, i4, true, false)) {
                                            if (z) {
                                                Game.playSound(24, 1);
                                            }
                                            hit = true;
                                        }
                                    }
                                    break;
                                default:
                                    hit = checkHitFull(i, i2, i3, sArr2, i4, true);
                                    break;
                            }
                        }
                    }
                    if (hit) {
                        return true;
                    }
                    break;
                }
                case 28:
                    // Button 19 commits only when bindValue differs from Game.storedBindValue;
                    // when they are equal the touch goes to processSlotEntry.
                    if (sArr[length][7] == 19) {
                        if (bindValue != Game.storedBindValue) {
                            if (checkHitFull(i, i2, i3, sArr[length], i4, true)) {
                                // The difference is checked again inside, so the commit runs only
                                // when z is true and the values still differ.
                                if (z && bindValue != Game.storedBindValue) {
                                    // Each checked slot's value is set to 0 and its check cleared
                                    // before the new budget is applied and the level reset.
                                    for (int i5 = 0; i5 < itemChecked.length; i5++) {
                                        if (itemChecked[i5]) {
                                            Game.setSlotValue(i5, 0);
                                            itemChecked[i5] = false;
                                        }
                                    }
                                    Game.applyBindValue(bindValue);
                                    resetLevel(false);
                                    Game.playSound(35, 1);
                                }
                                return true;
                            }
                        } else if (processSlotEntry(i, i2, i3, sArr[length], i4, true, false)) {
                            if (z) {
                                Game.playSound(24, 1);
                            }
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Opens a dialog with the string for id; a negative id does nothing. Only the string is passed
     * on, with fixed flags.
     */
    public static void showMessage(int type, int id, boolean fast) {
        if (id >= 0) {
            openDialog(type, Game.getString(id), true, false, false);
        }
    }

    /**
     * Fills a solid box from entry coordinates offset by (i2, i3), unless isEntryBlocked rejects
     * it. Example: x 10, y 20, width 30, height 40 and no offset give corners (10, 20) and (40,
     * 60).
     */
    private static void drawRectangle(ad adVar, int i, int i2, int i3, short[] sArr) {
        if (sArr != null && !isEntryBlocked(1, i, sArr)) {
            // Red, green and blue come from indexes 7 to 9.
            GLLib.setColor(sArr[7], sArr[8], sArr[9]);
            GLLib.fillBox(sArr[1] + i2, sArr[2] + i3, (sArr[1] + i2) + sArr[5], (sArr[6] + sArr[2]) + i3);
        }
    }

    /**
     * Paints overlay entries positioned from Game.menuParams, where index 11 is the overlay mode,
     * 12 and 13 the anchor, and 14 a text index. The shift into cellCounts is worked out again for
     * every entry from the mode and Game.currentScreen.
     */
    private static void drawOverlayLayer(ad adVar, int i, int i2, int i3, short[][] sArr) {
        if (sArr != null) {
            for (int i6 = 0; i6 < sArr.length; i6++) {
                int i4 = Game.currentScreen;
                int i5 = Game.menuParams[11];
                // Half the extra size beyond 320x240: a 480x320 screen gives 80 and 40, and a
                // 320x240 screen gives 0 and 0.
                int screenWidth = (ScreenMetrics.screenWidth - 320) / 2;
                int screenHeight = (ScreenMetrics.screenHeight - 240) / 2;
                // Shift overlay elements to keep them aligned on displays larger than 320x240
                if (i5 == 1) {
                    switch (i4) {
                        case 15:
                            cellCounts[0] = -screenWidth;
                            cellCounts[1] = -screenHeight;
                            break;
                        default:
                            cellCounts[0] = 0;
                            cellCounts[1] = 0;
                            break;
                    }
                } else if (i5 == 2) {
                    switch (i4) {
                        case 7:
                        case 8:
                        case 22:
                        case 23:
                            cellCounts[0] = screenWidth;
                            cellCounts[1] = screenHeight;
                            break;
                        case 13:
                        case 27:
                            cellCounts[0] = -screenWidth;
                            cellCounts[1] = -screenHeight;
                            break;
                        default:
                            cellCounts[0] = 0;
                            cellCounts[1] = 0;
                            break;
                    }
                } else if (i5 == 3) {
                    switch (i4) {
                        case 5:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                        case 26:
                        case 27:
                            cellCounts[0] = -screenWidth;
                            cellCounts[1] = -screenHeight;
                            break;
                        case 28:
                        case 29:
                            cellCounts[0] = -screenWidth;
                            cellCounts[1] = screenHeight;
                            break;
                        default:
                            cellCounts[0] = 0;
                            cellCounts[1] = 0;
                            break;
                    }
                }
                String cd;
                // Each continue in the nested switches moves on to the next entry.
                switch (sArr[i6][0]) {
                    case 23:
                        drawRect(adVar, i, i2, i3, sArr[i6]);
                        break;
                    case 24:
                        // Text entries use index 13 to pick their anchor rule.
                        switch (sArr[i6][13]) {
                            case 0:
                                // Anchor-0 text shows only in mode 2 with a valid text index, and
                                // adds the panel shift in game state 11.
                                if (Game.menuParams[11] == 2 && Game.menuParams[14] >= 0) {
                                    cd = Game.getString(sArr[i6][11] + Game.menuParams[14]);
                                    if (Game.getGameState() == 11) {
                                        drawTextItem(adVar, i, Game.menuParams[12] + i2 + Game.panelShiftX + cellCounts[0],
                                                cellCounts[1] + i3 + Game.menuParams[13] + Game.panelShiftY, sArr[i6], cd);
                                        continue;
                                    }
                                    drawTextItem(adVar, i, Game.menuParams[12] + i2 + cellCounts[0],
                                            cellCounts[1] + i3 + Game.menuParams[13], sArr[i6], cd);
                                }
                                continue;
                            case 1:
                                // Anchor-1 text shows only in mode 3. In state 18 it is placed in
                                // screen space; otherwise the camera is subtracted to place it in
                                // world space.
                                if (Game.menuParams[11] == 3 && Game.menuParams[14] >= 0) {
                                    cd = Game.getString(sArr[i6][11] + Game.menuParams[14]);
                                    if (18 == Game.getGameState()) {
                                        drawTextItem(adVar, i, Game.menuParams[12] + i2 + cellCounts[0],
                                                cellCounts[1] + i3 + Game.menuParams[13], sArr[i6], cd);
                                        continue;
                                    }
                                    drawTextItem(adVar, i, Game.menuParams[12] + i2 - Game.cameraX + cellCounts[0],
                                            cellCounts[1] + i3 + Game.menuParams[13] - Game.cameraY, sArr[i6], cd);
                                }
                                continue;
                            default:
                                // Any other anchor value draws the text only when it equals the
                                // current mode, with no string passed.
                                if (sArr[i6][13] == Game.menuParams[11]) {
                                    drawTextItem(adVar, i, i2, i3, sArr[i6], null);
                                }
                                continue;
                        }
                    case 27:
                        // A negative variant with a non-negative index 8 marks an entry tied to
                        // the overlay anchor. Such an entry is skipped entirely while
                        // Game.overlayVisible is false.
                        if (sArr[i6][7] < 0 && sArr[i6][8] >= 0) {
                            if (Game.overlayVisible) {
                                switch (sArr[i6][8]) {
                                    case 0:
                                        // Position corrections for the wide layout
                                        if (GameConfig.screenWidth > 1024) {
                                            // These wide-layout corrections are written back into
                                            // Game.menuParams. Once moved, a pair no longer
                                            // matches: 180,141 becomes 180,-9, so each correction
                                            // applies once per anchor value.
                                            if (Game.menuParams[12] == 180 && Game.menuParams[13] == 141) {
                                                Game.menuParams[13] = Game.menuParams[13] - 150;
                                            }
                                            if (Game.menuParams[12] == 326 && Game.menuParams[13] == 223) {
                                                Game.menuParams[12] = Game.menuParams[12] - 345;
                                                Game.menuParams[13] = Game.menuParams[13] + 222;
                                            }
                                            if (Game.menuParams[12] == 87 && Game.menuParams[13] == 141) {
                                                Game.menuParams[13] = Game.menuParams[13] - 150;
                                            }
                                        }
                                        if (GameConfig.screenWidth > 1024) {
                                            if (Game.menuParams[12] == 738 && Game.menuParams[13] == 454) {
                                                Game.menuParams[12] = Game.menuParams[12] - 20;
                                                Game.menuParams[13] = Game.menuParams[13] - 5;
                                            }
                                            if (Game.menuParams[12] == 737 && Game.menuParams[13] == 120) {
                                                Game.menuParams[12] = Game.menuParams[12] - 5;
                                                Game.menuParams[13] = Game.menuParams[13] - 95;
                                            }
                                        }
                                        if (GameConfig.screenWidth > 1024 && Game.menuParams[12] == 59 && Game.menuParams[13] == 454) {
                                            Game.menuParams[12] = Game.menuParams[12] + 15;
                                            Game.menuParams[13] = Game.menuParams[13] - 5;
                                        }
                                        switch (Game.menuParams[11]) {
                                            case 1:
                                                // In state 13 with a selected item, the widget
                                                // follows the item. Its position is turned from
                                                // fixed point by shifting right 7 bits, so posX 2560
                                                // adds 20 before the camera is subtracted.
                                                if (Game.getGameState() == 13 && GameItem.selectedItem != null) {
                                                    drawWidget(adVar, i, Game.menuParams[12] + i2 + (GameItem.selectedItem.posX >> 7) - Game.cameraX + cellCounts[0],
                                                            cellCounts[1] + i3 + Game.menuParams[13] + (GameItem.selectedItem.posY >> 7) - Game.cameraY, sArr[i6]);
                                                    continue;
                                                }
                                                drawWidget(adVar, i, Game.menuParams[12] + i2 + cellCounts[0],
                                                        cellCounts[1] + i3 + Game.menuParams[13], sArr[i6]);
                                                continue;
                                            case 2:
                                                if (Game.getGameState() == 11) {
                                                    drawWidget(adVar, i, Game.menuParams[12] + i2 + Game.panelShiftX + cellCounts[0],
                                                            cellCounts[1] + i3 + Game.menuParams[13] + Game.panelShiftY, sArr[i6]);
                                                    continue;
                                                }
                                                drawWidget(adVar, i, Game.menuParams[12] + i2 + cellCounts[0],
                                                        cellCounts[1] + i3 + Game.menuParams[13], sArr[i6]);
                                                continue;
                                            case 3:
                                                // In state 18, mode 3 breaks out to the shared
                                                // screen-space draw after the switch, like mode 4;
                                                // modes with no case draw nothing.
                                                if (Game.getGameState() != 18) {
                                                    drawWidget(adVar, i, Game.menuParams[12] + i2 - Game.cameraX + cellCounts[0],
                                                            cellCounts[1] + i3 + Game.menuParams[13] - Game.cameraY, sArr[i6]);
                                                    continue;
                                                }
                                                break;
                                            case 4:
                                                break;
                                            default:
                                                continue;
                                        }
                                        drawWidget(adVar, i, Game.menuParams[12] + i2 + cellCounts[0],
                                                cellCounts[1] + i3 + Game.menuParams[13], sArr[i6]);
                                        break;
                                    case 1:
                                        // Index 8 values 1 and 2 draw only in modes 5 and 6, at
                                        // the raw anchor with no cellCounts shift.
                                        if (Game.menuParams[11] == 5) {
                                            drawWidget(adVar, i, Game.menuParams[12] + i2, Game.menuParams[13] + i3, sArr[i6]);
                                        }
                                        break;
                                    case 2:
                                        if (Game.menuParams[11] == 6) {
                                            drawWidget(adVar, i, Game.menuParams[12] + i2, Game.menuParams[13] + i3, sArr[i6]);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        // Entries not tied to the anchor are painted only when Game.menuParams[8]
                        // is 1.
                        if (Game.menuParams[8] == 1) {
                            drawWidget(adVar, i, i2, i3, sArr[i6]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
