/*
 * Handles pointer input and the update step for screen layouts stored in a command table indexed
 * by layout id. Each layout entry is a short array whose field 0 gives its kind, and whose later
 * fields hold position, size, sprite references and flags. checkEntityGroup scans a layout's
 * entries from last to first and hands each one, by kind, to item, touch or list hit tests, which
 * update the shared pointer state or trigger purchase and shop actions. Sprites are shared through
 * spriteCache with per-set reference counts, so acquisitions in loadLevelEntities have to be
 * balanced by releaseSprite or releaseLevelSprites. updateLevelObjects flushes tiles, advances
 * scroll and flicker animation, and derives first-visible indices and pixel offsets from
 * cellOffsets and scrollStep2.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;
import java.util.Vector;

public final class SceneRenderer implements DeviceFlags, LayoutOffsets
{
    /**
     * Item ids grouped in rows; loadLevelEntities scans entityCount rows and, for row r, the first
     * itemCounts[r] ids.
     */
    private static short[][] itemIds;
    private static int entityCount;
    private static short[] itemCounts;
    /**
     * Divisor that turns the scroll position in cellOffsets[0] into a first visible index
     * (quotient) and a negative pixel offset (remainder); layouts 6 and 58 only use it when it is
     * non-zero.
     */
    private static int scrollStep2;

    /**
     * Indexed [layout][entry][field]; field 0 selects the entry kind and fields 1 and 2 hold x and
     * y, while fields 5 and 6 are a hit size for touch entries but a spriteCache set and index for
     * list and group entries.
     */
    private static short[][][] commandTable = null;

    /**
     * Indexed [set][index]; slot 0 of each set is a shared sprite that is freed when that set's
     * spriteRefCounts value drops to zero or below.
     */
    private static Sprite[][] spriteCache = null;

    /**
     * Per-set count of users of spriteCache[set][0]; decremented by releaseSprite and
     * releaseLevelSprites.
     */
    private static short[] spriteRefCounts = null;

    /**
     * Per-set count of entry-specific sprites, decremented when releaseLevelSprites frees one of
     * them.
     */
    private static short[] playerSpriteCounts = null;
    /**
     * Pointer state written by handleTouchEntity: a press fills the slots, a drag updates
     * activeSlot, and a release resets every one of them to false, -1 or null.
     */
    private static boolean actionFlag = false;
    private static int selectedSlot = -1;
    private static int hoverSlot = -1;
    private static int activeSlot = -1;
    private static int lastPointerY = -1;
    private static short[] pendingShiftArray = null;
    /**
     * Hit-tests one touch entity and applies the pointer event given in type. It returns false for
     * a null entity, for one blocked by isBlockedByFocus, or for one whose field 12 is not 1. Type
     * 1 (press) stores pointer X in selectedSlot and pointer Y in both hoverSlot and activeSlot.
     * Type 3 (drag) only refreshes activeSlot. Type 0 (release) clears all pointer state whether
     * or not the entity was hit. Any other type just returns the hit result.
     */
    private static boolean handleTouchEntity(int stateId, int param_x, int param_y, short[] entity, int type) {
        if (entity == null || isBlockedByFocus(2, stateId, entity)) {
            return false;
        }
        if (entity[12] != 1) {
            return false;
        }
        // The rectangle starts at the entity position shifted by the caller's offset: an entity at
        // (100, 50) with offset (10, 0) is tested at (110, 50), with width field 5 and height
        // field 6.
        boolean ret = (GLLib.isPointInRect(entity[1] + param_x, entity[2] + param_y, entity[5], entity[6]));
        int pointerX, pointerY;
        switch (type) {
            case 1:
                if (ret) {
                    actionFlag = true;
                    pointerX = GLLib.getPointerX();
                    pointerY = GLLib.getPointerY();
                    selectedSlot = pointerX;
                    hoverSlot = pointerY;
                    activeSlot = pointerY;
                    // Keeps a reference to the pressed entity itself, not a copy, so later changes
                    // to the entity array show through it.
                    pendingShiftArray = entity;
                }
                break;
            case 3:
                if (ret) {
                    actionFlag = true;
                    pointerX = GLLib.getPointerX();
                    pointerY = GLLib.getPointerY();
                    activeSlot = pointerY;
                    pendingShiftArray = entity;
                }
                // a drag only tracks the pointer and never reports a hit
                return false;
            case 0:
                // With pointerMode 0 a release is ignored: it returns false and leaves the press
                // state in place.
                if (UtilityStub.pointerMode == 0) {
                    return false;
                }
                actionFlag = false;
                selectedSlot = -1;
                hoverSlot = -1;
                activeSlot = -1;
                lastPointerY = -1;
                pendingShiftArray = null;
                break;
        }
        return ret;
    }

    /**
     * Same as selectItem with a final flag of true; the list branch of checkEntityGroup calls
     * selectItem directly with false when social features are off.
     */
    private static boolean checkEntityHit(int stateId, int param_x, int param_y, short entityData[], int event, boolean is_inactive) {
        return selectItem(stateId, param_x, param_y, entityData, event, is_inactive, true);
    }

    /**
     * Dispatches one input event to the entries of a layout and returns whether an entry took it.
     * While modalOpen is set, the entries are skipped and the event goes to input state 36. The
     * method then returns true whatever that state reports, so no entry below the modal receives
     * the event.
     */
    private static boolean checkEntityGroup(int stateId, int param_x, int param_y, short entities[][], int event, boolean is_inactive) {
        if (entities == null) {
            return false;
        } else if(modalOpen){
            int ret = checkInputState(36, param_x, param_y, event, is_inactive);
            // A result of 3 confirms a land expansion. The map mask and building flags are updated
            // and the tile cache is reset before the notification, the charge and the counter
            // increment.
            if(ret == 3){
                UtilityStub.prepareExpansion();
                UtilityStub.cityMap.applyTerrainMask(UtilityStub.expansionTarget, UtilityStub.expansionSize);
                UtilityStub.cityMap.updateBuildingFlags();
                Sprite.resetTileCache(0);
                // The message offset is read before expansionCount is incremented at the step
                // below, so the first expansion passes 156331 and the second passes 156332.
                UtilityStub.showNotification(156330, 156331+UtilityStub.expansionCount);
                if(UtilityStub.expansionPaidWithCash){
                    // The price is looked up by expansionLevel, and the currency depends on
                    // expansionPaidWithCash; both balances are refreshed afterwards either way.
                    UtilityStub.spendCash(UtilityStub.getExpansionPrice(UtilityStub.expansionLevel));
                }else{
                    UtilityStub.spendCoins(UtilityStub.getExpansionPrice(UtilityStub.expansionLevel));
                }
                UtilityStub.expansionCount++;
                UtilityStub.refreshBalance(UtilityStub.coins);
                UtilityStub.refreshBalance(UtilityStub.cash);
                UtilityStub.setState(25, true);
                QuestManager.onExpand();
                UtilityStub.playSound(20,1);
            }
            return true;
        }
        boolean ret = false;
        // Later entries are tested first and the scan stops at the first hit, so when entries
        // overlap the one later in the layout takes the event.
        for (int i = entities.length - 1; i >= 0; i--) {
            ret = false;
            switch (entities[i][0]) {
                case 23:
                    ret = checkItemHit(stateId, param_x, param_y, entities[i], event);
                    break;
                case 24:
                    ret = handleTouchEntity(stateId, param_x, param_y, entities[i], event);
                    break;
                case CMD_DRAW_LIST:
                {
                    short[] e = entities[i];
                    ret = false;
                    if (e == null) {
                        ret = false;
                    } else {
                        // List entries react only when field 5 is 38; field 7 then chooses between
                        // the 43 branch and the 7 branch, and every other combination reports no
                        // hit.
                        if (e[5] == 38) {
                            if (e[7] == 43) {
                                if (UtilityStub.socialEnabled) {
                                    ret = checkEntityHit(stateId, param_x, param_y, e, event, true);
                                    if (ret) {
                                        // Side effects run only when is_inactive is true; a hit is
                                        // still reported to the caller when it is false.
                                        if (is_inactive) {
                                            showStateLabel(2, 13339, true, true);
                                        }
                                        ret = true;
                                    } else {
                                        ret = false;
                                    }
                                }
                                else 
                                {
                                    ret = selectItem(stateId, param_x, param_y, e, event, true, false);
                                    if (ret) {
                                        if (is_inactive) {
                                            UtilityStub.playSound(24, 1);
                                        }
                                        ret = true;
                                    } else {
                                        ret = false;
                                    }
                                }
                            } else {
                                if (e[7] == 7) {
                                    ret = checkEntityHit(stateId, param_x, param_y, e, event, true);
                                    if (ret) {
                                        if (is_inactive) {
                                            // On a hit the cash shop opens, the cash balance is
                                            // refreshed and state 8 is set, before the sound
                                            // plays.
                                            UtilityStub.openCashShop();
                                            UtilityStub.refreshBalance(UtilityStub.cash);
                                            UtilityStub.setState(8, false);
                                            UtilityStub.playSound(16, 1);
                                        }
                                        ret = true;
                                    } else {
                                        ret = false;
                                    }
                                }
                                else
                                {
                                    ret = false;
                                }
                            }
                        }
                        else
                        {
                            ret = false;
                        }
                    }
                }
                break;
                // Kinds other than 23, 24 and CMD_DRAW_LIST leave ret false, and the scan
                // continues.
                default:
            }
            if(ret){
                break;
            }
        }
        return ret;
    }

    /**
     * Holds CacheEntry objects; it is created empty by the first findEntityWrapper lookup.
     */
    private static Vector cacheList = null;
    /**
     * Toggled by several layouts in updateLevelObjects to blink elements; layout 12 forces it back
     * to true when its animation ends.
     */
    private static boolean flickerState = true;
    /**
     * Scroll states for two groups of list entries: [0] for entries whose field 7 is 0 or 4, [1]
     * for 1 or 5. Values 1 and 2 mean moving; on arrival 1 becomes 0 and 2 becomes 3.
     */
    public static int currentState[] = new int[2];
    private static int animFrame = 0;
    private static int animTimer = 0;
    private static int scrollStep = 0;

    /**
     * Shifts every entry of a layout by the difference between the screen and the 480x320 design
     * size, anchoring it to the bottom-right corner. On 800x480 the shift is +320 in x and +159 in
     * y. Each call adds the offset again, so calling it twice moves a layout twice.
     */
    private static void realignLevelToScreen(int levelId) {
        for (int i = 0; i < commandTable[levelId].length; i++) {
            commandTable[levelId][i][1] += (short) (GameConfig.screenWidth - 480);
            commandTable[levelId][i][2] += (short) (GameConfig.screenHeight - 320 - 1);
        }
    }

    /**
     * Like realignLevelToScreen but shifts only y, keeping the original x positions.
     */
    private static void alignLevelBottom(int levelId) {
        for (int i = 0; i < commandTable[levelId].length; i++) {
            commandTable[levelId][i][1] += 0;
            commandTable[levelId][i][2] += (short) (GameConfig.screenHeight - 320 - 1);
        }
    }

    /**
     * Shifts entries by half the extra space so the layout is centred; 800x480 gives +160 and +80.
     * Integer division drops an odd pixel, so 481 wide gives 0.
     */
    private static void centerLevel(int levelId) {
        for (int i = 0; i < commandTable[levelId].length; i++) {
            commandTable[levelId][i][1] += (short) ((GameConfig.screenWidth - 480) / 2);
            commandTable[levelId][i][2] += (short) ((GameConfig.screenHeight - 320) / 2);
        }
    }
    private static int firstColumn = 0;
    private static int offsetY = 0;
    private static int pageLength = 0;
    static boolean autoFlicker = false;
    private static int dialogId = -1;
    /**
     * Category item whose attributes drawEntity reads for labels and frames.
     */
    private static int currentItemIndex = -1;
    private static int pageOffset = 0;
    private static int heldKey = 0;
    private static boolean animating = false;
    private static int animFrame2 = 0;
    private static int listFirstItem = 0;
    private static int listItemOffset = 0;
    /**
     * Scratch copy used by drawEntity to draw an entity with field 8 changed, leaving the original
     * entry unmodified.
     */
    private static short[] scratchEntity = new short[15];

    /**
     * Releases the sprites of one layout's list and group entries whose set (field 5) is below 53
     * and whose cached sprite exists. Entries with a non-negative field 8 also free their own
     * sprite and decrement playerSpriteCounts. Every such entry drops one reference on its set's
     * shared slot-0 sprite, which is freed at zero, and garbage collection is requested at the
     * end.
     */
    public static void releaseLevelSprites(int i) {
        if (commandTable[i] == null) {
            return;
        }
        for (int j = 0; j < commandTable[i].length; j++) {
            switch(commandTable[i][j][0]){
                case CMD_DRAW_LIST:
                case CMD_DRAW_GROUP:
                {
                    // Sets from 53 up are assigned by loadLevelEntities and are released one at a
                    // time through releaseSprite instead.
                    if(commandTable[i][j][5]<53 && spriteCache[commandTable[i][j][5]][commandTable[i][j][6]]!=null){
                        if(commandTable[i][j][8]>=0){ 
                            UtilityStub.freeSprite(spriteCache[commandTable[i][j][5]][commandTable[i][j][6]]);
                            spriteCache[commandTable[i][j][5]][commandTable[i][j][6]] = null;
                            playerSpriteCounts[commandTable[i][j][5]]--;
                        }
                        spriteRefCounts[commandTable[i][j][5]]--;
                        if(spriteRefCounts[commandTable[i][j][5]] <= 0){
                            UtilityStub.freeSprite(spriteCache[commandTable[i][j][5]][0]);
                            spriteCache[commandTable[i][j][5]][0] = null;
                        }
                    }       
                }
            }
        }
        GLLib.collectGarbage();
    }

    /**
     * Drops one reference on the shared sprite of a set in 0..190 and frees it once the count
     * reaches zero or below; an out-of-range index or an empty slot is ignored.
     */
    public static void releaseSprite(int index){
        if (index < 0 || index >= 191 || spriteCache[index][0] == null) {
            return;
        }

        spriteRefCounts[index]--;
        if(spriteRefCounts[index] <= 0){
            UtilityStub.freeSprite(spriteCache[index][0]);
            spriteCache[index][0] = null;
        }
    }
    private static final int CMD_DRAW_LIST = 27;
    private static final int CMD_DRAW_GROUP = 28;

    /**
     * Collects the not-yet-purchased items whose attribute 29 equals the given level and whose
     * attribute 30 is zero. For each one it acquires a sprite set and records it in activeIndices,
     * then stores the number found in activeCount. An item id splits into an itemSpriteSlots row
     * and column: 1234 gives row 12 and column 34. An empty slot (-1) is filled with findItemIndex
     * + 53 and cached, so later calls reuse it.
     */
    public static void loadLevelEntities(int i){
        int count = 0;
        for (int i1 = 0; i1 < entityCount; i1++) {
            for (int j1 = 0; j1 < itemCounts[i1]; j1++) {
                int i2 = CityMap.getCategoryAttribute(itemIds[i1][j1], 29);

                // Items with a non-zero attribute 30 are skipped before the level is compared.
                if (CityMap.getCategoryAttribute(itemIds[i1][j1], 30) != 0) {
                    continue;
                }

                short k2 = itemIds[i1][j1];
                int l1 = -1;
                if (i2 == i) {
                    if (isPurchased(k2)) {
                        continue;
                    }
                    l1 = k2 / 100;
                    int i3 = k2 % 100;
                    int j3;
                    j3 = UtilityStub.itemSpriteSlots[l1][i3];
                    if (j3 == -1) {
                        j3 = findItemIndex(k2) + 53;
                        UtilityStub.itemSpriteSlots[l1][i3] = j3;
                    }
                    if (j3 != -1) {
                        acquireSprite(j3, 1);
                        // activeIndices must have room for every matching item; count advances
                        // once per matching item.
                        activeIndices[count] = j3;
                    }
                    count++;
                }
            }
        }

        activeCount = count;
    }

    /**
     * Update step for one layout, chosen by its id. Each case flushes the tiles of matching
     * entries and may advance scroll or flicker state. A null layout returns at once.
     */
    static void updateLevelObjects(int level_id) {
        int i = 0;
        int ratio = 0;
        if (commandTable[level_id] == null) {
            return;
        }
        switch (level_id) {
        case 56: //'8'
        case 2: // '\002'
            // Scroll animation pauses while a popup is open or a transition is running.
            if (UtilityStub.popupOpen || UtilityStub.transitionRunning) 
            {
                break;
            }
            short entities[][] = commandTable[level_id];
            if (entities == null) 
            {
                break;
            }
            for (ratio = 0; ratio < entities.length; ratio++) 
            {
                // Only list entries whose sprite set is 56 or 2 are handled here.
                if (entities[ratio][0] != CMD_DRAW_LIST
                        || entities[ratio][5] != 56 && entities[ratio][5] != 2) 
                {
                    continue;
                }
                // A negative field 7 together with a non-negative field 8 marks a tile to flush;
                // otherwise field 7 picks which currentState slot drives the animation.
                if (entities[ratio][7] < 0 && entities[ratio][8] >= 0) {
                    flushTile(entities[ratio]);
                } else {
                    switch (entities[ratio][7]) {
                        case 0:
                        case 4:
                            i = ((currentState[0] != 1) ? ((currentState[0] == 2) ? 1 : 0) : 1);
                            if (i != 0) {
                                // animFrame advances by scrollStep until it is less than one step
                                // from animTimer. With animTimer 30 and step 10 it stops at 30: at
                                // 20 the gap of 10 is not less than 10. Both counters are shared,
                                // so every matching entry advances animFrame once per call.
                                animFrame += scrollStep;
                                if (GLLib.abs(animTimer - animFrame) < GLLib.abs(scrollStep)) {
                                    currentState[0] = ((currentState[0] != 1) ? 3 : 0);
                                    animFrame = 0;
                                    animTimer = 0;
                                }
                            }
                            break;
                        case 1:
                        case 5:
                            if (currentState[1] == 1 || currentState[1] == 2) {
                                animFrame += scrollStep;
                                if (GLLib.abs(animTimer - animFrame) < GLLib.abs(scrollStep)) {
                                    currentState[1] = ((currentState[1] != 1) ? 3 : 0);

                                    animFrame = 0;
                                    animTimer = 0;
                                }
                            }
                    }
                }
            }

            break;
        case 58: //':'
        case 6: // '\006'
            if (UtilityStub.popupOpen || UtilityStub.transitionRunning) {
                break;
            }
            short entities_6[][] = commandTable[level_id];
            if (entities_6 == null) {
                break;
            }
            for (i = 0; i < entities_6.length; i++) {
                if ((entities_6[i][0] == CMD_DRAW_LIST
                        || entities_6[i][0] == CMD_DRAW_GROUP)
                        && entities_6[i][7] < 0
                        && entities_6[i][8] >= 0) {
                    flushTile(entities_6[i]);
                }
            }
            // Paging is recomputed only in grid mode with more than 4 recent entries. bottomBound
            // is the row gap between cellOffsets[1] and cellOffsets[0]; for example 500 and 250
            // with step 100 give 5 - 2 = 3.
            if (gridMode && QuestManager.recentCount > 4) {
                stepScroll();
                if (scrollStep2 != 0) {
                    bottomBound = cellOffsets[1] / scrollStep2 - cellOffsets[0] / scrollStep2;
                    pageLength = -(cellOffsets[0] % scrollStep2);
                }
            }
            break;
        case 55: // '7'
        case 7: // '\007'
            short entities_7[][] = commandTable[level_id];
            if (entities_7 == null) {
                break;
            }
            for (i = 0; i < entities_7.length; i++) {
                if (entities_7[i][0] == CMD_DRAW_LIST
                        && entities_7[i][7] < 0
                        && entities_7[i][8] >= 0
                        && spriteCache[entities_7[i][5]][entities_7[i][6]] != null) {
                    flushTile(entities_7[i]);
                }
            }
            stepScroll();
            // The index is (cellOffsets[0] / scrollStep2) doubled, since division binds tighter
            // than the shift. With a position of 250 and a step of 100 the column is 2, or 4 on
            // screens wider than 1024, and offsetY is -50.
            if (GameConfig.screenWidth > 1024) {
                firstColumn = cellOffsets[0] / scrollStep2 << 1;
            } else {
                firstColumn = cellOffsets[0] / scrollStep2;
            }
            offsetY = -(cellOffsets[0] % scrollStep2);
            // With autoFlicker on, flickerState toggles on each frame counter value divisible by
            // 8.
            if (autoFlicker && UtilityStub.frameCounter % 8 == 0) {
                flickerState = !flickerState;
            }
            break;
        case 8: // '\b'
            short entities_8[][] = commandTable[level_id];
            if (entities_8 == null) {
                break;
            }
            for (i = 0; i < entities_8.length; i++) {
                if (entities_8[i][0] == CMD_DRAW_LIST
                        && entities_8[i][7] < 0
                        && entities_8[i][8] >= 0
                        && spriteCache[entities_8[i][5]][entities_8[i][6]] != null) {
                    flushTile(entities_8[i]);
                }
            }
            break;
        case 67: // 'C'
            short [][] entities_67 = commandTable[level_id];
            if (entities_67 == null) {
                break;
            }

            for (i = 0; i < entities_67.length; i++) {
                if (entities_67[i][0] == CMD_DRAW_LIST
                        && entities_67[i][7] < 0
                        && entities_67[i][8] >= 0) {
                    flushTile(entities_67[i]);
                }
            }
            break;
        case 50: // '2'
        case 51: // '3'
        case 0: // '\0'
            // These layouts only toggle flickerState, on frame counter values divisible by 8.
            if (commandTable[level_id] == null || UtilityStub.frameCounter % 8 != 0) {
                break;
            }
            flickerState = !flickerState;
            break;
        case 15: // '\017'
            if (commandTable[level_id] == null) {
                break;
            }
            stepScroll();
            firstColumn = cellOffsets[0] / scrollStep2 << 1;
            offsetY = -(cellOffsets[0] % scrollStep2);
            break;
        case 20: // '\024'
            entities = commandTable[level_id];
            if (entities == null) {
                break;
            }
            for (i = 0; i < entities.length; i++) {
                // Tiles flush only while the tutorial is active and tutorial step 11 is non-zero,
                // but flushPending runs on every call.
                if (entities[i][0] == CMD_DRAW_LIST
                        && entities[i][7] < 0
                        && entities[i][8] >= 0
                        && UtilityStub.tutorialActive
                        && UtilityStub.tutorialSteps[(byte) 11] != 0) {
                    flushTile(entities[i]);
                }
            }
            GLLib.flushPending();
            break;
        case 42: // '*'
            short[][] param_x_42 = commandTable[level_id];
            // Acts only while cursorIndex is 0 and moves entry 10 of the layout to -maxHints * 47,
            // so 3 hints give -141.
            if (param_x_42 == null || cursorIndex != 0) {
                break;
            }
            short param_y_42[] = param_x_42[10];
            CacheEntry gifspriteDrawable_42 = (CacheEntry) findEntityWrapper(param_y_42);
            int count_42 = -maxHints * 47;
            // Without a cached wrapper the move is queued through enqueueMove; otherwise the
            // existing scroll is updated in place.
            if (gifspriteDrawable_42 == null) {
                enqueueMove(param_y_42, 0, count_42, 0);
            } else {
                updateScroll(param_y_42, count_42, 0);
            }
            break;
        case 12: // '\f'
            if (commandTable[level_id] == null) {
                break;
            }
            stepScroll();
            // The animation lasts 40 calls, toggling flicker on every 8th, and then ends with
            // flickerState forced to true.
            if (animating) {
                animFrame2++;
                if (animFrame2 < 40) {
                    if (animFrame2 % 8 == 0) {
                        flickerState = !flickerState;
                    }
                } else {
                    animating = false;
                    animFrame2 = 0;
                    flickerState = true;
                }
            }
            pageOffset = cellOffsets[0] / scrollStep2 << 1;
            heldKey = -(cellOffsets[0] % scrollStep2);
            break;
        case 13:
            if (commandTable[level_id] == null) {
                break;
            }
            stepScroll();
            // This list uses the undoubled index, unlike layouts 10, 11, 12 and 59.
            listFirstItem = cellOffsets[0] / scrollStep2;
            listItemOffset = -(cellOffsets[0] % scrollStep2);
            break;
        case 59: // ';'
        case 10: // '\n'
        case 11:
            if (commandTable[level_id] == null) {
                break;
            }
            stepScroll();
            pageOffset = cellOffsets[0] / scrollStep2 << 1;
            heldKey = -(cellOffsets[0] % scrollStep2);
            break;
        case 47: // '/'
        case 46: // '.'
        case 32: // ' '
            entities = commandTable[level_id];
            if (entities == null) {
                break;
            }
            // Group tiles flush only while the HUD is shown and not locked.
            if (!UtilityStub.hudShown || UtilityStub.hudLocked) {
                break;
            }
            for (i = 0; i < entities.length; i++) {
                if (entities[i][0] != CMD_DRAW_GROUP
                        || entities[i][7] >= 0
                        || entities[i][8] < 0
                        || spriteCache[entities[i][5]][entities[i][6]] == null) {
                    continue;
                }
                flushTile(entities[i]);
            }
            break;
        case 21: // '\025'
            entities = commandTable[level_id];
            if (entities == null) {
                break;
            }
            for (i = 0; i < entities.length; i++) {
                if (entities[i][0] == CMD_DRAW_LIST
                        && entities[i][7] < 0
                        && entities[i][8] >= 0) {
                    flushTile(entities[i]);
                }
            }
            break;
        case 38: // '&'
            if (commandTable[level_id] == null) {
                break;
            }
            stepScroll();
            // The row index is multiplied by 3 to give the first cursor index.
            cursorIndex2 = (cellOffsets[0] / scrollStep2) * 3;
            scaleY = -(cellOffsets[0] % scrollStep2);
            break;
        case 25: // '\031'
            short entities_25[][] = commandTable[level_id];
            if (entities_25 == null) {
                break;
            }
            for (i = 0; i < entities_25.length; i++) {
                if (entities_25[i][0] == CMD_DRAW_LIST
                        && entities_25[i][7] < 0
                        && entities_25[i][8] >= 0) {
                    flushTile(entities_25[i]);
                }
            }
            break;
        }
    }

    /**
     * Returns a bonus label comparing the amount per price of pack index with the base pack, or
     * null when index is out of range or the bonus is not positive. For example, a base pack of
     * 100 at 1.0 against 250 at 2.0 gives 250 / (2.0 * 100) * 100 - 100 = 25, so "+25% " followed
     * by string 13491.
     */
    private static String formatDiscount(int index) {
        if (index < UtilityStub.packAmounts.length) {
            float normal_buy_price = GLLib.getBuyPrice(UtilityStub.basePackIndex);
            float discount_buy_price = GLLib.getBuyPrice(index);

            int i = UtilityStub.packAmounts[UtilityStub.basePackIndex];
            int j = UtilityStub.packAmounts[index];
            float discount = (float) j / (((discount_buy_price / normal_buy_price) * ((float) (i)))) * 100 - 100;
            GLLib.debugLog("+=========== :: discount_float " + discount);
            int discount_float = (int) (discount);
            // Rounds half up: 24.5 becomes 25 and 24.4 becomes 24.
            if (discount - discount_float >= 0.5f) {
                discount_float++;
            }
            if (discount_float > 0) {
                // Two languages place the percent sign before the number; one of them also formats
                // the number through formatNumber.
                if (UtilityStub.languageId == 11) {
                    return "+ %" + discount_float + " " + UtilityStub.getString(13491);
                }
                if (UtilityStub.languageId == 17) {
                    return "+%" + UtilityStub.formatNumber(discount_float) + " " + UtilityStub.getString(13491);
                }
                return "+" + discount_float + "% " + UtilityStub.getString(13491);
            }
        }
        return null;
    }

    /**
     * Opens the menu for the given state with a second argument of 0.
     */
    public static void resetLevel(int states) {
        openMenu(states, 0);
    }

    /**
     * Tests layout 63 at a zero offset, and only while a drag is active; actionFlag is cleared
     * first. Item and touch hits return 1 when type is true and 0 otherwise. A group entry with
     * field 16 equal to 6 returns 2 and plays a sound. Any hit ends the scan, even when the result
     * is 0.
     */
    public static int checkLevelExit(int param_x, int param_y, int id, int event, boolean type) {
        short[][] entities = commandTable[63];
        if (entities == null || !dragActive) {
            return 0;
        }
        actionFlag = false;
        for (int i = entities.length - 1; i >= 0; i--) {
            switch (entities[i][0]) {
                case 23:
                    if (checkItemHit(63, 0, 0, entities[i], event)) {
                        if (type) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                    break;
                case 24:
                    if (handleTouchEntity(63, 0, 0, entities[i], event)) {
                        if (!type) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    break;
                case 28:
                    if (entities[i][16] == 6 &&
                            checkEntityHit(63, 0, 0, entities[i], event, true)) {
                        if (type) {
                            UtilityStub.playSound(35, 1);
                            return 2;
                        } else {
                            return 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Finds the CacheEntry whose entity is the same array object (reference comparison, not
     * contents). The first lookup creates the empty list and returns null.
     */
    private static Object findEntityWrapper(short[] target_entity) {
        if (target_entity == null) {
            return null;
        }
        if (cacheList != null) {
            for (int i = 0; i < cacheList.size(); i++) {
                if (((CacheEntry) cacheList.elementAt(i)).entity == target_entity) {
                    return cacheList.elementAt(i);
                }
            }
            return null;
        }
        cacheList = new Vector();
        return null;
    }

    /**
     * Draws one entity according to its field 11. 0 draws a localized label taken from the current
     * item's attributes. 1 draws a frame chosen by dialogId, plus overlay frame 9 when the item's
     * attribute at offset + 6 is 1. Any exception is caught, which ends the draw early without
     * reporting it.
     */
    private static void drawEntity(javax.microedition.lcdui.ad g, int c, int pos, int d, short[] entity) {
        if (entity == null) {
            return;
        }
        // The starting frame 3 is kept only for state 6; state 5 uses 2, and every other state
        // uses 1.
        int frame = 3;
        try {
            switch (entity[11]) {
                case 0:
                    int target_x = CityMap.getCategoryAttribute(currentItemIndex, UtilityStub.attributeOffset + 10);
                    int is_inactive = CityMap.getCategoryAttribute(currentItemIndex, UtilityStub.attributeOffset + 6);
                    // A non-zero attribute draws the label from the scratch copy with field 8 set
                    // to 3.
                    if (is_inactive == 0) {
                        drawLabel(g, c, pos, d, entity, GLLib.getLocalizedString(target_x, UtilityStub.languageId));
                    } else {
                        GLLib.arraycopy(entity, 0, scratchEntity, 0, entity.length);
                        scratchEntity[8] = (short) 3;
                        drawLabel(g, c, pos, d, scratchEntity, GLLib.getLocalizedString(target_x, UtilityStub.languageId));
                    }
                    break;
                case 1:
                    switch (dialogId) {
                        case 7: {
                            int state = CityMap.getCategoryAttribute(currentItemIndex, 9);
                            switch (state) {
                                case 4:
                                    frame = 1;
                                    break;

                                case 5:
                                    frame = 2;
                                    break;

                                case 6:
                                    break;
                                default:
                                    frame = 1;

                            }

                            drawFrame(g, c, pos, d, entity, frame, currentItemIndex);

                            if (CityMap.getCategoryAttribute(currentItemIndex, UtilityStub.attributeOffset + 6) == 1) {
                                drawFrame(g, c, pos, d, entity, 9, currentItemIndex);
                            }
                            break;
                        }
                        default: {
                            drawFrame(g, c, pos, d, entity, dialogId, currentItemIndex);
                            if (CityMap.getCategoryAttribute(currentItemIndex, UtilityStub.attributeOffset + 6) == 1) {
                                drawFrame(g, c, pos, d, entity, 9, currentItemIndex);
                            }
                            break;
                        }
                    }
                    break;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Number of valid entries in activeIndices, set by loadLevelEntities.
     */
    private static int activeCount;
    private static int[] activeIndices;
    static int cursorIndex;
    static int maxHints;
    static boolean gridMode;
    private static int cursorIndex2;
    private static int scaleY;
    public static boolean modalOpen;
    static int bottomBound;
    /**
     * [0] is the current scroll position divided by scrollStep2 in updateLevelObjects; [1] is the
     * far bound used for bottomBound.
     */
    private static int[] cellOffsets;
    /**
     * Must be true for checkLevelExit to test any entry.
     */
    private static boolean dragActive;
}
