/*
 * Manages menu layers, stored in frameData as arrays of short-encoded entries. Element 0 of each
 * entry is a type tag; the tags handled here are 23, 24, 27 and 28, and further elements index
 * sprites, positions and actions. updateLayerState advances the per-frame scroll, blink and cell
 * state of one layer. checkTriggers and findTriggerResult route a touch to a layer's entries from
 * the last entry back to the first and stop at the first entry that accepts it. The draw methods
 * read the static cursor and scroll offsets that the update methods write. Sprite lifetime is
 * tracked per sprite group by spriteUseCount: the release methods decrement it and free the
 * group's slot-0 sprite once it reaches zero.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;
import javax.microedition.lcdui.ad;

/**
 * All state is static, so there is a single shared menu state that every layer and every caller
 * works on.
 */
public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * Element ids arranged by row and column: itemRowCount rows, with elementCounts[row] valid
     * columns in each row. An id splits as group = id / 100 and index = id % 100, so id 1203 is
     * group 12, index 3.
     */
    private static short[][] elementIds;
    private static int itemRowCount;
    private static short[] elementCounts;
    private static int itemStep;
    /**
     * Indexed by layer number. In each entry, [0] is the type tag and [1] and [2] are the x and y
     * positions that the recenter methods shift. [5] is the sprite group, [6] the slot within that
     * group, and [7] an action or kind code. An entry with [7] below zero and [8] at or above zero
     * is handed to flushCell on update.
     */
    private static short[][][] frameData = null;
    /**
     * Sprites indexed by group and slot. Slot 0 of a group is the shared base sprite, which is
     * freed only when that group's use count drops to zero.
     */
    private static SoundManager[][] sprites = null;
    /**
     * Per-group count of entries that hold the group's base sprite. releaseLayerSprites and
     * releaseSprite decrement it.
     */
    private static short[] spriteUseCount = null;
    private static short[] itemLevels = null;
    /**
     * Cleared at the start of each findTriggerResult scan.
     */
    private static boolean firstActivation = false;
    /**
     * Created lazily by findAttachment on its first call. Elements are matched by key identity
     * against a layer entry.
     */
    private static Vector attachments = null;
    /**
     * Blink flag. The update code flips it every eighth frame while a layer blinks, and it is left
     * true when the layer-12 dialog blink ends.
     */
    private static boolean firstFrame = true;
    /**
     * Two scroll states, one per slot. Values 1 and 2 mean a scroll is running: a running scroll
     * ends in state 0 when it was 1, and in state 3 when it was 2.
     */
    public static int[] cursorOffset = new int[2];
    private static int baseOffsetA = 0;
    /**
     * baseOffsetA moves by scrollStep once per matching entry per update, until it is closer to
     * scrollTarget than one step. Then both values return to zero.
     */
    private static int scrollTarget = 0;
    private static int scrollStep = 0;
    private static int baseIndex = 0;
    private static int listOffsetY = 0;
    private static int pageLimitB = 0;
    static boolean animated = false;
    private static int actionX = -1;
    private static int actionY = -1;
    private static int animFrame = 0;
    private static int animStep = 0;
    private static boolean dialogOpen = false;
    private static int dialogTimer = 0;
    private static int cursorX = 0;
    private static int cursorY = 0;
    private static short[] drawState = new short[15];
    static int pendingState;
    static int scrollIndex;
    static boolean extraMode;
    static int maxScroll;
    private static int effectCount;
    private static int[] cellStates;
    private static int levelOffset;
    private static int rowOffset;
    public static boolean overlayActive;
    /**
     * Index 0 holds the current scroll position and index 1 the end position, both filled by
     * updateScroll. Dividing by itemStep gives a whole row index, and the negated remainder gives
     * the pixel offset inside that row.
     */
    private static int[] rewardBuffer;
    /**
     * When false, findTriggerResult ignores layer 63 and returns 0.
     */
    private static boolean triggersEnabled;

    /**
     * Returns true when the touch is consumed and false when entries is null or no entry takes it.
     * While overlayActive is set, every touch counts as consumed, but only action 3 on layer 36
     * does anything. Otherwise entries are tried from last to first, so later entries win where
     * hit areas overlap.
     */
    private static boolean checkTriggers(int kind, int x, int y, short[][] entries, int p, boolean report) {
        boolean result = true;
        if (entries == null) {
            result = false;
        } else if (overlayActive) {
            // Action 3 restarts the current level. It resets the level, writes the spawn flags at
            // spawnX into stateBits and commits them, then records an event, reloads the level
            // (alternate or normal), releases both resources and switches to state 25.
            if (getTouchAction(36, x, y, p, report) == 3) {
                GameState.resetLevel();
                BitField bitField = GameState.stateBits;
                int posX = GameState.spawnX;
                int posY = GameState.spawnY;
                bitField.set(posX, GameState.spawnFlags);
                GameState.stateBits.commit();
                SoundManager.clearOffsets(0);
                // retryCount is added before it is incremented, so the first retry records 156331
                // and the second 156332.
                GameState.recordEvent(156330, 156331 + GameState.retryCount);
                if (GameState.altMode) {
                    GameState.loadAltLevel(GameState.levelIdOf(GameState.currentLevel));
                } else {
                    GameState.loadLevel(GameState.levelIdOf(GameState.currentLevel));
                }
                GameState.retryCount++;
                GameState.releaseResource(GameState.mainResource);
                GameState.releaseResource(GameState.menuResource);
                GameState.setState(25, true);
                QuestManager.refresh();
                GameState.triggerEvent(20, 1);
            }
        } else {
            // For tags 23 and 24, the helper's hit result alone decides whether the scan stops;
            // report has no effect on them.
            for (int k = entries.length - 1; k >= 0; k--) {
                switch (entries[k][0]) {
                    case 23:
                        if (checkPointer(kind, x, y, entries[k], p)) {
                            return result;
                        }
                        break;
                    case 24:
                        if (checkButtonHit(kind, x, y, entries[k], p)) {
                            return result;
                        }
                        break;
                    case 27:
                        short[] entry = entries[k];
                        int outcome;
                        // Tag-27 entries react only when their group [5] is 38. Action 43 in [7]
                        // goes through the slot path, action 7 closes the menu, and any other
                        // action is ignored.
                        if (entry != null && entry[5] == 38) {
                            if (entry[7] == 43) {
                                // While the feature is locked, a hit on the slot shows message
                                // 13339 and does not process the slot, but the touch is still
                                // consumed.
                                if (GameState.featureLocked) {
                                    if (checkHitFull(kind, x, y, entry, p, true)) {
                                        // With report false, a hit still counts as handled, but no
                                        // message, event or state change happens.
                                        if (!report) {
                                            outcome = 1;
                                        } else {
                                            showLocalized(2, 13339, true, true);
                                            outcome = 1;
                                        }
                                    } else {
                                        outcome = 0;
                                    }
                                } else if (processSlotEntry(kind, x, y, entry, p, true, false)) {
                                    if (!report) {
                                        outcome = 1;
                                    } else {
                                        GameState.triggerEvent(24, 1);
                                        outcome = 1;
                                    }
                                } else {
                                    outcome = 0;
                                }
                            } else if (entry[7] == 7 && checkHitFull(kind, x, y, entry, p, true)) {
                                if (!report) {
                                    outcome = 1;
                                } else {
                                    // Closing order: reset the menu, release its resource, switch
                                    // to state 8 without the flag, then fire event 16.
                                    GameState.resetMenu();
                                    GameState.releaseResource(GameState.menuResource);
                                    GameState.setState(8, false);
                                    GameState.triggerEvent(16, 1);
                                    outcome = 1;
                                }
                            } else {
                                outcome = 0;
                            }
                        } else {
                            outcome = 0;
                        }
                        if (outcome != 0) {
                            return result;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reached only when no entry consumed the touch.
            result = false;
        }
        return result;
    }

    // Moves the layer from the 320x240 layout to the bottom-right of the actual screen.
    private static void recenterLayerXY(int layer) {
        // Example on a 480x320 screen: x grows by 160 and y by 79, which is one less than the
        // 80-pixel height difference.
        for (int j = 0; j < frameData[layer].length; j++) {
            frameData[layer][j][1] += (short) (GameConfig.screenWidth - 320);
            frameData[layer][j][2] += (short) (GameConfig.screenHeight - 240 - 1);
        }
    }

    /**
     * Shifts only the vertical position and leaves x as it is. Example on a 480x320 screen: y
     * grows by 79.
     */
    private static void recenterLayerY(int layer) {
        for (int j = 0; j < frameData[layer].length; j++) {
            frameData[layer][j][1] = frameData[layer][j][1];
            frameData[layer][j][2] += (short) (GameConfig.screenHeight - 240 - 1);
        }
    }

    /**
     * Adds half the size difference on each axis; example on 480x320: +80 on x and +40 on y.
     * Integer division rounds an odd difference down, so a width of 321 adds 0.
     */
    private static void centerLayerHalf(int layer) {
        for (int j = 0; j < frameData[layer].length; j++) {
            frameData[layer][j][1] += (short) ((GameConfig.screenWidth - 320) / 2);
            frameData[layer][j][2] += (short) ((GameConfig.screenHeight - 240) / 2);
        }
    }

    /**
     * Works only on tag-27 and tag-28 entries whose group is below 53 and whose own sprite slot is
     * loaded; groups 53 and up are the item slots handed out by collectVisibleItems. A null layer
     * does nothing, including the memory release.
     */
    public static void releaseLayerSprites(int layer) {
        if (frameData[layer] != null) {
            for (int j = 0; j < frameData[layer].length; j++) {
                switch (frameData[layer][j][0]) {
                    case 27:
                    case 28:
                        if (frameData[layer][j][5] < 53
                                && sprites[frameData[layer][j][5]][frameData[layer][j][6]] != null) {
                            // An entry owns its own sprite only when [8] is zero or more. Only
                            // then is that sprite freed and the group's itemLevels count reduced.
                            if (frameData[layer][j][8] >= 0) {
                                GameState.freeSprite(sprites[frameData[layer][j][5]][frameData[layer][j][6]]);
                                sprites[frameData[layer][j][5]][frameData[layer][j][6]] = null;
                                itemLevels[frameData[layer][j][5]]--;
                            }
                            // Every qualifying entry gives back one use of the group's base
                            // sprite, whether or not it owned a sprite of its own.
                            spriteUseCount[frameData[layer][j][5]]--;
                            if (spriteUseCount[frameData[layer][j][5]] <= 0) {
                                GameState.freeSprite(sprites[frameData[layer][j][5]][0]);
                                sprites[frameData[layer][j][5]][0] = null;
                            }
                        }
                        break;
                }
            }
            GLLib.freeMemory();
        }
    }

    /**
     * Gives back one use of group index's base sprite and frees it at zero. An index outside 0 to
     * 190, or a group whose base sprite is not loaded, is ignored and the count is left unchanged.
     */
    public static void releaseSprite(int index) {
        if (index >= 0 && index < 191 && sprites[index][0] != null) {
            spriteUseCount[index]--;
            if (spriteUseCount[index] <= 0) {
                GameState.freeSprite(sprites[index][0]);
                sprites[index][0] = null;
            }
        }
    }

    /**
     * Gathers the sprite slots of elements that are not purchased, whose field 29 equals kind and
     * whose field 30 is zero. Each gets its sprite loaded and its slot written to cellStates in
     * scan order, and effectCount ends as the number of such elements.
     */
    public static void collectVisibleItems(int kind) {
        int count = 0;
        for (int row = 0; row < itemRowCount; row++) {
            for (int col = 0; col < elementCounts[row]; col++) {
                int bits = BitField.getField(elementIds[row][col], 29);
                if (BitField.getField(elementIds[row][col], 30) == 0) {
                    short elementId = elementIds[row][col];
                    if (bits == kind && !isPurchased(elementId)) {
                        int group = elementId / 100;
                        int index = elementId % 100;
                        // A slot of -1 in itemSlots means not yet resolved. The search result
                        // offset by 53 is cached so later calls skip findItemIndex.
                        int slot = GameState.itemSlots[group][index];
                        if (slot == -1) {
                            slot = findItemIndex(elementId) + 53;
                            GameState.itemSlots[group][index] = slot;
                        }
                        if (slot != -1) {
                            getSprite(slot, 1);
                            cellStates[count] = slot;
                        }
                        // count advances for every matching element, so cellStates positions
                        // follow the element order.
                        count++;
                    }
                }
            }
        }
        effectCount = count;
    }

    /**
     * Advances one layer's state for the current frame; a null layer does nothing. Most branches
     * call updateScroll and convert rewardBuffer into a row index and a pixel offset that the draw
     * code reads.
     */
    static void updateLayerState(int layer) {
        if (frameData[layer] != null) {
            switch (layer) {
                case 0:
                case 50:
                case 51:
                    // Flips on frames 0, 8, 16 and so on, so a full blink cycle lasts 16 frames.
                    if (frameData[layer] != null && GameState.frameCounter % 8 == 0) {
                        firstFrame = !firstFrame;
                    }
                    break;
                case 2:
                case 56:
                    // Layers 2 and 56 update only while neither a dialog nor a popup is shown.
                    if (!GameState.dialogShown) {
                        if (!GameState.popupShown) {
                            short[][] entries = frameData[layer];
                            if (entries != null) {
                                for (int k = 0; k < entries.length; k++) {
                                    if (entries[k][0] == 27 && (entries[k][5] == 56 || entries[k][5] == 2)) {
                                        // Entries waiting for a flush are handled first. The other
                                        // entries drive the scroll animation that their [7] code
                                        // selects.
                                        if (entries[k][7] < 0 && entries[k][8] >= 0) {
                                            flushCell(entries[k]);
                                        } else {
                                            switch (entries[k][7]) {
                                                case 0:
                                                case 4:
                                                    // Example with scrollStep 4 and scrollTarget 20:
                                                    // baseOffsetA goes 4, 8, 12, 16, 20. At 16 the gap
                                                    // of 4 is not below the step; at 20 it is 0, so the
                                                    // scroll ends and state 1 becomes 0.
                                                    boolean flag = cursorOffset[0] == 1 || cursorOffset[0] == 2;
                                                    if (flag) {
                                                        baseOffsetA += scrollStep;
                                                        if (GLLib.abs(scrollTarget - baseOffsetA)
                                                                < GLLib.abs(scrollStep)) {
                                                            cursorOffset[0] = cursorOffset[0] == 1 ? 0 : 3;
                                                            baseOffsetA = 0;
                                                            scrollTarget = 0;
                                                        }
                                                    }
                                                    break;
                                                case 1:
                                                case 5:
                                                    // Same animation as above, but driven by the second
                                                    // cursorOffset slot for codes 1 and 5.
                                                    if (cursorOffset[1] != 1) {
                                                        if (cursorOffset[1] != 2) {
                                                            break;
                                                        }
                                                    }
                                                    baseOffsetA += scrollStep;
                                                    if (GLLib.abs(scrollTarget - baseOffsetA)
                                                            < GLLib.abs(scrollStep)) {
                                                        cursorOffset[1] = cursorOffset[1] == 1 ? 0 : 3;
                                                        baseOffsetA = 0;
                                                        scrollTarget = 0;
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 6:
                case 58:
                    if (!GameState.dialogShown) {
                        if (!GameState.popupShown) {
                            short[][] entries = frameData[layer];
                            if (entries != null) {
                                for (int k = 0; k < entries.length; k++) {
                                    if (entries[k][0] == 27 || entries[k][0] == 28) {
                                        if (entries[k][7] < 0 && entries[k][8] >= 0) {
                                            flushCell(entries[k]);
                                        }
                                    }
                                }
                                // Only with extraMode and more than four pre-cleared entries.
                                // Example with itemStep 40, position 90 and end 250: maxScroll = 6
                                // - 2 = 4 and pageLimitB = -10. The nonzero check keeps the
                                // divisions valid.
                                if (extraMode && QuestManager.preClearedCount > 4) {
                                    updateScroll();
                                    if (itemStep != 0) {
                                        maxScroll = rewardBuffer[1] / itemStep - rewardBuffer[0] / itemStep;
                                        pageLimitB = -(rewardBuffer[0] % itemStep);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 7:
                case 55:
                    short[][] entries = frameData[layer];
                    if (entries != null) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 27 && entries[k][7] < 0 && entries[k][8] >= 0
                                    && sprites[entries[k][5]][entries[k][6]] != null) {
                                flushCell(entries[k]);
                            }
                        }
                        // itemStep must be nonzero here. Example with itemStep 40 and position 90:
                        // baseIndex is 2, or 4 on screens wider than 1024 where the index is
                        // doubled, and listOffsetY is -10.
                        updateScroll();
                        if (GameConfig.screenWidth > 1024) {
                            baseIndex = rewardBuffer[0] / itemStep << 1;
                        } else {
                            baseIndex = rewardBuffer[0] / itemStep;
                        }
                        listOffsetY = -(rewardBuffer[0] % itemStep);
                        // Layers 7 and 55 blink only while animated is set.
                        if (animated && GameState.frameCounter % 8 == 0) {
                            firstFrame = !firstFrame;
                        }
                    }
                    break;
                case 8:
                    entries = frameData[layer];
                    if (entries != null) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 27 && entries[k][7] < 0 && entries[k][8] >= 0
                                    && sprites[entries[k][5]][entries[k][6]] != null) {
                                flushCell(entries[k]);
                            }
                        }
                    }
                    break;
                case 10:
                case 59:
                    if (frameData[layer] != null) {
                        updateScroll();
                        // The shift doubles the row index, so position 90 with step 40 gives
                        // animFrame 4 and animStep -10.
                        animFrame = rewardBuffer[0] / itemStep << 1;
                        animStep = -(rewardBuffer[0] % itemStep);
                    }
                    break;
                case 11:
                    if (frameData[layer] != null) {
                        updateScroll();
                        animFrame = rewardBuffer[0] / itemStep << 1;
                        animStep = -(rewardBuffer[0] % itemStep);
                    }
                    break;
                case 12:
                    if (frameData[layer] != null) {
                        updateScroll();
                        // The dialog blink flips on ticks 8, 16, 24 and 32. At tick 40 it stops,
                        // resets the timer and leaves firstFrame true.
                        if (dialogOpen) {
                            dialogTimer++;
                            if (dialogTimer < 40) {
                                if (dialogTimer % 8 == 0) {
                                    firstFrame = !firstFrame;
                                }
                            } else {
                                dialogOpen = false;
                                dialogTimer = 0;
                                firstFrame = true;
                            }
                        }
                        animFrame = rewardBuffer[0] / itemStep << 1;
                        animStep = -(rewardBuffer[0] % itemStep);
                    }
                    break;
                case 13:
                    if (frameData[layer] != null) {
                        updateScroll();
                        // cursorX is the first visible list row and cursorY the pixel shift that
                        // drawListPage adds to scrolling rows.
                        cursorX = rewardBuffer[0] / itemStep;
                        cursorY = -(rewardBuffer[0] % itemStep);
                    }
                    break;
                case 15:
                    if (frameData[layer] != null) {
                        updateScroll();
                        baseIndex = rewardBuffer[0] / itemStep << 1;
                        listOffsetY = -(rewardBuffer[0] % itemStep);
                    }
                    break;
                case 20:
                    entries = frameData[layer];
                    if (entries != null) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 27 && entries[k][7] < 0 && entries[k][8] >= 0) {
                                // Layer 20 flushes cells only while the bonus is active with flag
                                // 11 set, but flushes the cache in every case.
                                if (GameState.bonusActive && GameState.bonusFlags[11] != 0) {
                                    flushCell(entries[k]);
                                }
                            }
                        }
                        GLLib.flushCache();
                    }
                    break;
                case 21:
                    entries = frameData[layer];
                    if (entries != null) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 27 && entries[k][7] < 0 && entries[k][8] >= 0) {
                                flushCell(entries[k]);
                            }
                        }
                    }
                    break;
                case 25:
                    entries = frameData[layer];
                    if (entries != null) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 27 && entries[k][7] < 0 && entries[k][8] >= 0) {
                                flushCell(entries[k]);
                            }
                        }
                    }
                    break;
                case 32:
                case 46:
                case 47:
                    entries = frameData[layer];
                    // Layers 32, 46 and 47 flush tag-28 cells only while touch input is enabled
                    // and not blocked.
                    if (entries != null && GameState.touchEnabled && !GameState.inputBlocked) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 28 && entries[k][7] < 0 && entries[k][8] >= 0
                                    && sprites[entries[k][5]][entries[k][6]] != null) {
                                flushCell(entries[k]);
                            }
                        }
                    }
                    break;
                case 38:
                    if (frameData[layer] != null) {
                        updateScroll();
                        // Three rows' worth of index per scroll step: position 90 with step 40
                        // gives levelOffset 6 and rowOffset -10.
                        levelOffset = rewardBuffer[0] / itemStep * 3;
                        rowOffset = -(rewardBuffer[0] % itemStep);
                    }
                    break;
                case 42:
                    entries = frameData[layer];
                    // Layer 42 needs at least 11 entries. Entry 10 is moved 37 pixels per
                    // scrollIndex, so index 2 gives -74. The first time there is no attachment, so
                    // a scroll is queued; after that the existing drag is updated.
                    if (entries != null && pendingState == 0) {
                        short[] entry = entries[10];
                        CacheEntry cacheEntry = (CacheEntry) findAttachment(entry);
                        int offset = -scrollIndex * 37;
                        if (cacheEntry == null) {
                            queueScroll(entry, 0, offset, 0);
                            break;
                        }
                        updateDrag(entry, offset, 0);
                    }
                    break;
                case 67:
                    entries = frameData[layer];
                    if (entries != null) {
                        for (int k = 0; k < entries.length; k++) {
                            if (entries[k][0] == 27 && entries[k][7] < 0 && entries[k][8] >= 0) {
                                flushCell(entries[k]);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns a bonus label, or null when index is past the price table or the rounded percentage
     * is not above zero. Example with reference pack value 1, this pack's value 2, base price 10
     * and this price 25: 25 / (2 * 10) * 100 - 100 = 25, giving "+25% " followed by string 13491.
     */
    private static String formatDiscount(int index) {
        String result = null;
        if (index < GameState.prices.length) {
            float refScale = GLLib.getPackValue(GameState.basePack);
            float scale = GLLib.getPackValue(index);
            int refValue = GameState.prices[GameState.basePack];
            float discount = GameState.prices[index] / (scale / refScale * refValue) * 100.0f - 100.0F;
            GLLib.debugLog(new StringBuffer("+=========== :: discount_float ").append(discount).toString());
            int percent = (int) discount;
            // Rounds half up from the truncated value: 24.6 becomes 25, while 24.4 stays 24.
            if (discount - (float) percent >= 0.5f) {
                percent++;
            }
            if (percent > 0) {
                // Language 11 puts a space between the plus sign and the percent sign. Language 17
                // uses formatNumber for the digits. All other languages use the plain "+N% " form.
                result = GameState.language == 11
                        ? new StringBuffer("+ %").append(percent).append(" ").append(GameState.getString(13491)).toString()
                        : GameState.language == 17
                        ? new StringBuffer("+%").append(GameState.formatNumber(percent)).append(" ").append(GameState.getString(13491)).toString()
                        : new StringBuffer("+").append(percent).append("% ").append(GameState.getString(13491)).toString();
            }
        }
        return result;
    }

    public static void scrollLayer(int layer) {
        requestScreen(layer, 0);
    }

    /**
     * Routes a touch to layer 63's entries from last to first, ignoring the given kind and
     * coordinates. It returns 2 when report is true and a tag-28 entry with [16] equal to 6 is
     * hit, and it fires event 35 first. A tag-23 or tag-24 hit with report true returns 1. Every
     * other outcome, including a hit with report false, a missing layer or disabled triggers,
     * returns 0.
     */
    public static int findTriggerResult(int kind, int x, int y, int p, boolean report) {
        int result = 1;
        short[][] entries = frameData[63];
        if (entries != null && triggersEnabled) {
            firstActivation = false;
            scan:
            for (int k = entries.length - 1; k >= 0; k--) {
                switch (entries[k][0]) {
                    case 23:
                        if (checkPointer(63, 0, 0, entries[k], p)) {
                            if (report) {
                                return result;
                            }
                            break scan;
                        }
                        break;
                    case 24:
                        if (checkButtonHit(63, 0, 0, entries[k], p)) {
                            if (!report) {
                                break scan;
                            }
                            return result;
                        }
                        break;
                    case 28:
                        if (entries[k][16] == 6 && checkHitFull(63, 0, 0, entries[k], p, true)) {
                            if (report) {
                                GameState.triggerEvent(35, 1);
                                return 2;
                            }
                            break scan;
                        }
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Matches on key identity, so a copy of an entry with equal contents is not found. The first
     * call creates the list and returns null.
     */
    private static Object findAttachment(short[] entry) {
        Object result;
        if (entry == null) {
            result = null;
        } else {
            if (attachments != null) {
                for (int i = 0; i < attachments.size(); i++) {
                    if (((CacheEntry) attachments.elementAt(i)).key == entry) {
                        return attachments.elementAt(i);
                    }
                }
                return null;
            }
            attachments = new Vector<>();
            result = null;
        }
        return result;
    }

    /**
     * Draws the detail of the item selected by actionX and actionY. entry[11] chooses the form: 0
     * draws the item's text, 1 draws slot groups. Any exception thrown while drawing is caught,
     * and the rest of the detail is then not drawn.
     */
    private static void drawItemDetail(ad g, int x, int y, int dy, short[] entry) {
        int slot = 3;
        if (entry != null) {
            try {
                switch (entry[11]) {
                    case 0:
                        // The text id comes from the field at bitOffset + 10. When the field at
                        // bitOffset + 6 is set, a copy in drawState with [8] forced to 3 is drawn
                        // instead, so the layer entry itself is not changed.
                        int bits = BitField.getField(actionY, GameState.bitOffset + 10);
                        if (BitField.getField(actionY, GameState.bitOffset + 6) == 0) {
                            drawText(g, x, y, dy, entry, GLLib.getText(bits, GameState.language));
                            break;
                        }
                        GLLib.arrayCopy(entry, 0, drawState, 0, entry.length);
                        drawState[8] = 3;
                        drawText(g, x, y, dy, drawState, GLLib.getText(bits, GameState.language));
                        break;
                    case 1:
                        // Action 7 maps field 9 to a slot group: 4 gives 1, 5 gives 2, 6 keeps the
                        // default 3, and anything else gives 1. Other actions use actionX itself
                        // as the group. Either way, group 9 is drawn on top when the bitOffset + 6
                        // field is 1.
                        switch (actionX) {
                            case 7:
                                switch (BitField.getField(actionY, 9)) {
                                    case 4:
                                        slot = 1;
                                        break;
                                    case 5:
                                        slot = 2;
                                        break;
                                    case 6:
                                        break;
                                    default:
                                        slot = 1;
                                }
                                drawSlotGroup(g, x, y, dy, entry, slot, actionY);
                                if (BitField.getField(actionY, GameState.bitOffset + 6) == 1) {
                                    drawSlotGroup(g, x, y, dy, entry, 9, actionY);
                                    break;
                                }
                                break;
                            default:
                                drawSlotGroup(g, x, y, dy, entry, actionX, actionY);
                                if (BitField.getField(actionY, GameState.bitOffset + 6) == 1) {
                                    drawSlotGroup(g, x, y, dy, entry, 9, actionY);
                                    break;
                                }
                                break;
                        }
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws the visible page of GameState.listData. A row-bound item is drawn only when cursorX
     * plus its row offset ([13] for tag 24, [16] for the others) is still inside the list.
     * Row-bound items add cursorY to dy, while fixed items use dy unchanged.
     */
    private static void drawListPage(
            ad g, int x, int y, int dy, short[][] entries) {
        if (entries != null) {
            for (int k = 0; k < entries.length; k++) {
                switch (entries[k][0]) {
                    case 23:
                        drawRect(g, x, y, dy, entries[k]);
                        break;
                    case 24:
                        if ((cursorX + entries[k][13]) < GameState.sizeOf(GameState.listData)) {
                            drawTextItem(g, x, y, dy + cursorY, entries[k],
                                    null);
                        }
                        break;
                    case 27:
                        short[] entry = entries[k];
                        if (entry != null) {
                            switch (entry[5]) {
                                case 5:
                                    switch (entry[7]) {
                                        case 5:
                                        case 11:
                                        case 12:
                                            if ((cursorX + entry[16]) < GameState.sizeOf(GameState.listData)) {
                                                drawWidget(g, x, y, (cursorY + dy), entry);
                                            }
                                            break;
                                        case 14:
                                            // At the first row, code 14 draws value 13 in place of
                                            // its widget; code 16 draws value 15 once cursorX + 3
                                            // reaches the list size. Example with 10 rows: cursorX
                                            // 7 switches code 16.
                                            if (cursorX <= 0) {
                                                drawItemValue(g, x, y, dy, entry, 13);
                                            } else {
                                                drawWidget(g, x, y, dy, entry);
                                            }
                                            break;
                                        case 16:
                                            if ((cursorX+3) >= GameState.sizeOf(GameState.listData)) {
                                                drawItemValue(g, x, y, dy, entry, 15);
                                            } else {
                                                drawWidget(g, x, y, dy, entry);
                                            }
                                            break;
                                        default:
                                            drawWidget(g, x, y, dy, entry);
                                            break;
                                    }
                                    break;
                                case 6:
                                    // Value rows show the first column of listRows for their row.
                                    final int valueRow = cursorX + entry[16];
                                    if (valueRow < GameState.sizeOf(GameState.listData)) {
                                        drawItemValue(g, x, y, (dy + cursorY),
                                                entry, GameState.listRows[valueRow][0]);
                                    }
                                    break;
                                case 38:
                                    switch (entry[7]) {
                                        case 56:
                                            // The first row's entry sets a fixed clip rectangle.
                                            // It stays in force for the following entries until
                                            // the tag-28 entry with [16] equal to 3 restores the
                                            // full screen, so changing entry order changes what
                                            // gets clipped.
                                            if (entry[16] == 0) {
                                                GLLib.setClip(g, 13, 42, 250, 146);
                                            }
                                            if ((cursorX + entry[16]) < GameState.sizeOf(GameState.listData)) {
                                                drawWidget(g, x, y, (cursorY + dy), entry);
                                            }
                                            break;
                                        default:
                                            drawWidget(g, x, y, dy, entry);
                                            break;
                                    }
                                    break;
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 34:
                                case 35:
                                    // Groups 21 to 35 draw the sprite whose group is listRows
                                    // column 1 plus 21 and whose frame is column 2 of the row.
                                    final int spriteRow = cursorX + entry[16];
                                    if (spriteRow < GameState.sizeOf(GameState.listData)) {
                                        drawSprite(g, x, y,
                                                (dy + cursorY), entry,
                                                (GameState.listRows[spriteRow][1] + 21),
                                                GameState.listRows[spriteRow][2], -1);
                                    }
                                    break;
                                default:
                                    drawWidget(g, x, y, dy, entry);
                                    break;
                            }
                        }
                        break;
                    case 28:
                        if (22 == entries[k][7]) {
                            if ((cursorX + entries[k][16]) < GameState.sizeOf(GameState.listData)) {
                                drawListSprite(g, x, y, (cursorY + dy),
                                        entries[k]);
                            }
                            if (entries[k][16] == 3) {
                                GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            }
                        }
                        break;
                }
            }
        }
    }
}
