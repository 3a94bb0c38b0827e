/*
 * Draws and hit-tests GUI element lists held as short arrays, and keeps the static scroll,
 * selection and sprite-slot state those lists share. Each element's field 0 picks its kind, and
 * the paint methods dispatch on it to sprite, rectangle, text or panel drawing. The event handlers
 * walk the same lists from last to first and return true on the first element that takes the
 * event. Their execute flag separates a probe, which only reports a hit, from a real action that
 * changes screens, scrolls or plays sounds. Grid cells are found by adding firstColumn to an
 * element's field 16, and item sprites live in spriteCache at 53 plus the item's index.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * Item ids per page; only the first itemCounts[currentPage] entries of the current page are
     * read.
     */
    private static short[][] itemIds2;
    private static short[] itemCounts;
    /**
     * Per-group base index; adding 53 gives the group's first spriteCache slot in unlockSlots.
     */
    private static short[] groupBases;
    public static int scrollState;
    private static int scrollPos;
    private static int dragThreshold;
    private static int scrollStep2;
    static boolean altLayout;
    /**
     * Element data indexed as [group][element][field]: field 0 is the kind, and fields 1 and 2 are
     * the x and y offsets that moveElement shifts and the painters add to the caller's origin.
     */
    private static short[][][] commandTable = null;
    /**
     * A null entry at [slot][0] marks a slot whose sprite is not yet loaded, which is what the
     * openFirst/openNext methods look for.
     */
    private static SoundLayer[][] spriteCache = null;
    private static boolean flickerState = true;
    public static int[] currentState = new int[2];
    static int currentPage = 0;
    private static int firstColumn = 0;
    private static int offsetY = 0;
    /**
     * Cell index of the current selection, or -1 for none; an event of type 3 in handleAction
     * clears it.
     */
    public static int selectedIndex = -1;
    static boolean autoFlicker = false;
    private static int focusIndex = -1;
    private static int pageOffset = 0;
    private static int currentValue = 0;
    private static boolean[] flipped = new boolean[16];
    private static boolean animating = false;
    private static int animFrame2 = 0;
    private static int cellCount = 0;
    /**
     * Cell index recorded when a grid cell is acted on in handleAction.
     */
    private static int focusIndex2 = -1;
    /**
     * Item type for each grid cell, read up to cellCount; -1 marks an empty cell that is neither
     * drawn nor acted on.
     */
    private static int[] cellTypes = null;
    static int bottomBound;
    private static int activeCount;
    /**
     * Sprite frame indices for the activeCount copies of elements 12 and 13 drawn side by side in
     * paintElements.
     */
    private static int[] activeIndices;
    /**
     * Falling particles; paintElements updates and paints exactly 20, so these arrays need at
     * least 20 entries.
     */
    private static SoundLayer[] particles;
    private static int[] particleX;
    private static int[] particleY;
    private static int baseSpeed;
    /**
     * While set, handleAction and handleSelect send every event to handleModal and report it as
     * consumed.
     */
    public static boolean modalOpen;

    /**
     * Collects up to nine x,y pairs from group 30. Only kind-27 elements whose field 16 is between
     * 1 and 9 fill a pair. Pairs that no element names stay 0, and a later element with the same
     * field 16 overwrites an earlier one. Returns null when group 30 is absent.
     */
    public static int[] getIconCoords() {
        int[] coords;
        if (commandTable[30] == null) {
            coords = null;
        } else {
            coords = new int[18];
            for (int i = 0; i < commandTable[30].length; i++) {
                if (commandTable[30][i][0] == 27 && commandTable[30][i][16] > 0 && commandTable[30][i][16] <= 9) {
                    // Field 16 is 1-based, so a value of 3 becomes slot 2 and is written to
                    // coords[4] and coords[5].
                    int slot = commandTable[30][i][16] - 1;
                    coords[slot << 1] = commandTable[30][i][1];
                    coords[(slot << 1) + 1] = commandTable[30][i][2];
                }
            }
        }
        return coords;
    }

    public static boolean isTutorialStage() {
        return GameState.currentScreen == 25 && currentState[0] == 3;
    }

    /**
     * Does nothing unless more than four recent entries exist. Otherwise it sets up the list
     * layout for the screen size and scrolls so the tail of the list is visible.
     */
    public static void addRowSpacing() {
        int rowHeight = 52;
        if (QuestManager.recentCount > 4) {
            // Wider screens use the large layout with 52-pixel rows. Smaller ones use 39-pixel
            // rows, and rowHeight must match the last setupLayout argument so the scroll distance
            // lines up with whole rows.
            if (GameConfig.screenWidth > 1024) {
                setupLayout(16, LayoutOffsets.LIST_Y_LARGE, 124, 211, 0, 1, QuestManager.recentCount, 1, 4, 52);
            } else {
                setupLayout(10, LayoutOffsets.LIST_Y_SMALL, 95, 156, 0, 1, QuestManager.recentCount, 1, 4, 39);
                rowHeight = 39;
            }
            // If bottomBound holds 0, seven entries on a small screen scroll by (7 - 0 - 4) * 39 =
            // 117 pixels.
            scrollBy((QuestManager.recentCount - bottomBound - 4) * rowHeight);
        }
    }

    /**
     * Opens the first unloaded sprite slot among the current page's items and stops there. Returns
     * false when the page has no items or every slot is already loaded.
     */
    public static boolean openFirstLockedSlot() {
        boolean found = false;
        for (int i = 0; i < itemCounts[currentPage]; i++) {
            int slot = findItemIndex(itemIds2[currentPage][i]) + 53;
            if (spriteCache[slot][0] == null) {
                openSlot(slot, 1);
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Pushes the current screen before switching to screen 25 so the previous screen is kept on
     * the stack, then clears the flicker and focus state this class keeps.
     */
    static void resetToMainMenu() {
        GameState.getInstance().clearPendingBuilding();
        GameState.pushScreen(GameState.currentScreen);
        GameState.setScreen(25, true);
        autoFlicker = false;
        focusIndex = -1;
    }

    /**
     * Releases the sprites of eight groups. Each group spans slots groupBases[i]+53 through that
     * plus itemCounts[i]-1, so a base of 10 with 3 items covers slots 63 to 65.
     */
    public static void unlockSlots() {
        for (int i = 0; i < 8; i++) {
            int first = groupBases[i] + 53;
            int last = groupBases[i] + 53 + itemCounts[i] - 1;
            // A group whose range falls outside 0 to 190 is skipped whole. A group with zero items
            // gives last below first, so its inner loop never runs.
            if (first >= 0 && last < 191) {
                for (; first <= last; first++) {
                    releaseSprite(first);
                }
            }
        }
    }

    /**
     * Resets paging, the grid layout, the flip flags and the animation, and copies the current
     * option value before switching to screen 13.
     */
    private static void resetSelection2() {
        pageOffset = 0;
        setupLayout(LayoutOffsets.GRID_X, LayoutOffsets.GRID_Y, 380, 172, 1, 1, 16, 2, 10, 76);
        currentValue = GameState.optionValue;
        for (int i = 0; i < flipped.length; i++) {
            flipped[i] = false;
        }
        animating = false;
        animFrame2 = 0;
        flickerState = true;
        GameState.setScreen(13, true);
    }

    /**
     * Like openFirstLockedSlot, but walks the grid cells instead of the page items and skips cells
     * marked -1. Returns false when no cell needs loading.
     */
    public static boolean openNextEmptyItem() {
        boolean found = false;
        for (int i = 0; i < cellCount; i++) {
            if (cellTypes[i] != -1) {
                int slot = findItemIndex(cellTypes[i]) + 53;
                if (spriteCache[slot][0] == null) {
                    openSlot(slot, 1);
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * Fills a rectangle using colour fields 7 to 9, position fields 1 and 2 offset by x and y, and
     * size fields 5 and 6. It draws nothing for a null item or when isBlockedByFocus rejects the
     * item.
     */
    private static void paintSprite(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[] item) {
        if (item != null && !isBlockedByFocus(1, focus, item)) {
            GLLib.setColor(item[7], item[8], item[9]);
            GLLib.fillRectF((float) (item[1] + x), (float) (item[2] + y), (float) item[5], (float) item[6]);
        }
    }

    /**
     * Paints one element list, choosing per kind and per index what to show. Kind 24 and 27
     * elements at fixed indices behave differently under altLayout. After the elements it moves
     * and draws the particle layer.
     */
    private static void paintElements(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[][] elems) {
        if (elems != null) {
            for (int idx = 0; idx < elems.length; idx++) {
                switch (elems[idx][0]) {
                    case 24:
                        // In altLayout only text elements 14 and 15 are drawn. In the normal
                        // layout those two are skipped instead.
                        if (altLayout) {
                            if (idx != 14 && idx != 15) {
                                break;
                            }
                            drawGuiText(graphics, focus, x, y, elems[idx], null);
                            break;
                        }
                        if (idx != 14 && idx != 15) {
                            if (idx == 11) {
                                GameState.getText(GameState.getStat(GameState.levelStat) + 18432 - 1);
                                // Element 11 shows the text whose id is stored in its own field
                                // 11.
                                String label = GameState.getText(elems[idx][11]);
                                drawGuiText(graphics, focus, x, y, elems[idx], label);
                                break;
                            }
                            if (idx == 8) {
                                // Element 8 is only drawn while at least one active entry exists.
                                if (activeCount > 0) {
                                    drawGuiText(graphics, focus, x, y, elems[idx], null);
                                }
                                break;
                            }
                            drawGuiText(graphics, focus, x, y, elems[idx], null);
                        }
                        break;
                    case 25:
                        if (!altLayout) {
                            if (idx == 10) {
                                // The text id is derived from the level stat, so a level of 1
                                // reads id 18432.
                                String label = GameState.getText(GameState.getStat(GameState.levelStat) + 18432 - 1);
                                drawGuiText(graphics, focus, x, y, elems[idx], label);
                                break;
                            }
                            if (idx == 9) {
                                // Element 9 shows text 13320 formatted with the level number.
                                String label = String.valueOf(GameState.getStat(GameState.levelStat));
                                String text = GameState.getText(13320);
                                drawGuiText(graphics, focus, x, y, elems[idx], GLLib.formatText(text, String.valueOf(label)));
                            }
                        }
                        break;
                    case 27:
                        if (altLayout) {
                            if (idx == 12 || idx == 13) {
                                break;
                            }
                        } else if (idx == 12 || idx == 13) {
                            // A field 5 of 38 draws the plain panel repeatedly; any other value
                            // draws frame activeIndices[j] for copy j.
                            if (elems[idx][5] == 38) {
                                // The copies are centred on x: the start is -(n-1)*36 and each
                                // copy moves 72 pixels right. With three copies that gives -72, 0
                                // and 72.
                                int offset = -(activeCount - 1) * 60 * 60 / 100;
                                for (int j = 0; j < activeCount; j++) {
                                    paintPanel(graphics, focus, x + offset, y, elems[idx]);
                                    offset += 72;
                                }
                                break;
                            }
                            int offset = -(activeCount - 1) * 60 * 60 / 100;
                            for (int j = 0; j < activeCount; j++) {
                                drawGuiSprite(graphics, focus, x + offset, y, elems[idx], activeIndices[j], 0, -1);
                                offset += 72;
                            }
                            break;
                        }
                        paintPanel(graphics, focus, x, y, elems[idx]);
                        break;
                    case 28:
                        if (idx != 7) {
                            paintRect(graphics, focus, x, y, elems[idx]);
                            break;
                        }
                        // Element 7 is drawn inside a blend pass while highlighting is on, and
                        // only when tutorialStep is 0 or at least 13. beginBlend and endBlend test
                        // the same flag so the pass is closed when it was opened.
                        if (GameState.highlightEnabled) {
                            GLLib.beginBlend(9);
                            GLLib.setBlendMode(9, 2, 64);
                        }
                        if (GameState.tutorialStep >= 13 || GameState.tutorialStep == 0) {
                            paintRect(graphics, focus, x, y, elems[idx]);
                        }
                        if (GameState.highlightEnabled) {
                            GLLib.endBlend(9);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Let the particles fall, wrapping them back to the top with a sideways shift.
            for (int idx = 0; idx < 20; idx++) {
                particleY[idx] += baseSpeed;
                if (particleY[idx] > GameConfig.screenHeight) {
                    // On a 480-wide screen a particle at x 420 wraps to x 40.
                    particleX[idx] = (particleX[idx] + 100) % GameConfig.screenWidth;
                    particleY[idx] = 0;
                }
                if (particles[idx] != null) {
                    particles[idx].advance(GLLib.frameDelta);
                    particles[idx].setOffset(particleX[idx], particleY[idx]);
                }
            }
            // Draw them clipped to the centred 480x320 area.
            GLLib.setClip(GLLib.graphics, GameConfig.screenWidth / 2 - 240, GameConfig.screenHeight / 2 - 160, 480, 320);
            for (int idx = 0; idx < 20; idx++) {
                if (particles[idx] != null) {
                    particles[idx].paint();
                }
            }
            // Restores the full-screen clip so drawing after this method is not limited to the
            // particle area.
            GLLib.setClip(GLLib.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    /**
     * Handles a touch event for the grid screen and returns true when some element takes it.
     * Elements are tested from last to first, so the one painted on top wins. With execute false
     * it only reports whether an element would take the event.
     */
    private static boolean handleAction(int focus, int x, int y, short[][] elems, int event, boolean execute) {
        boolean result;
        if (elems == null) {
            result = false;
        } else if (modalOpen) {
            handleModal(36, x, y, event, execute);
            result = true;
        } else {
            // Unless dragging is locked, the drag handler sees every event first. A type-0 event
            // it uses ends here, and a type-2 event while the list is still scrolling is refused
            // so a release after a drag does not press anything.
            if (!GameState.dragLocked) {
                boolean handled = handleDrag(event);
                switch (event) {
                    case 0:
                        if (handled) {
                            return true;
                        }
                        break;
                    case 2:
                        if (scrollState != 0) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (event == 3 && selectedIndex >= 0) {
                selectedIndex = -1;
            }
            for (int i4 = elems.length - 1; i4 >= 0; i4--) {
                switch (elems[i4][0]) {
                    case 23:
                        if (checkItemHit(focus, x, y, elems[i4], event)) {
                            return !execute ? true : true;
                        }
                        break;
                    case 24:
                        if (handleTouchEntity(focus, x, y, elems[i4], event)) {
                            return !execute ? true : true;
                        }
                        break;
                    case 27:
                        {
                            short[] item = elems[i4];
                            int hit;
                            // In the blocks below, a plain break leaves hit as set, and break l3
                            // then skips the reset. A break l4 falls through to hit = 0 so the
                            // loop goes on to the next element.
                            l3: {
                                if (item != null) {
                                    l4: switch (item[5]) {
                                        case 4:
                                            switch (item[7]) {
                                                case 2:
                                                    // Kind-2 cells belong to the selected cell only. On
                                                    // other cells, field 11 is reset to 0.
                                                    if (firstColumn + item[16] != selectedIndex) {
                                                        item[11] = 0;
                                                        break l4;
                                                    }
                                                    // Grid cells are hit-tested with offsetY added to x.
                                                    if (checkEntityHit(focus, x + offsetY, y, item, event, true)) {
                                                        if (!execute) {
                                                            hit = 1;
                                                            break;
                                                        }
                                                        selectedIndex = -1;
                                                        GameState.playSound(23, 1);
                                                        hit = 1;
                                                        break;
                                                    }
                                                    break l4;
                                                case 3:
                                                    {
                                                        // The cell index is the first visible column plus
                                                        // the element's position, so firstColumn 8 and field
                                                        // 16 of 2 give cell 10.
                                                        int slot = firstColumn + item[16];
                                                        if (slot != selectedIndex && cellTypes[slot] != -1 && slot < cellCount) {
                                                            int groupIdx = indexOfGroup(cellTypes[slot]);
                                                            // Group-0 items whose category attribute 33 is 0,
                                                            // and the type-300 item in group 4, are reported as
                                                            // not hit so later elements can still take the
                                                            // event.
                                                            if (groupIdx == 0 && CityMap.getCategoryAttribute(cellTypes[slot], 33) == 0
                                                                    || groupIdx == 4 && cellTypes[slot] == 300) {
                                                                hit = 0;
                                                                break;
                                                            }
                                                            // A type-3 event after the list moved past
                                                            // dragThreshold is tested with the last argument
                                                            // false, unlike every other case.
                                                            if (event == 3 && scrollPos > dragThreshold
                                                                    ? checkEntityHit(focus, x + offsetY, y, item, event, false)
                                                                    : checkEntityHit(focus, x + offsetY, y, item, event, true)) {
                                                                if (execute && cellTypes[slot] != -1) {
                                                                    focusIndex2 = slot;
                                                                    // focusIndex2 is recorded before enterMode and
                                                                    // settleScroll run.
                                                                    enterMode(false, groupIdx, cellTypes[slot]);
                                                                    settleScroll();
                                                                    hit = 1;
                                                                    break;
                                                                }
                                                                hit = 1;
                                                                break;
                                                            }
                                                        }
                                                        break l4;
                                                    }
                                                case 29:
                                                    {
                                                        int slot = firstColumn + item[16];
                                                        if (slot != selectedIndex && slot < cellCount && (event == 3 && scrollPos > dragThreshold
                                                                ? checkEntityHit(focus, x + offsetY, y, item, event, false)
                                                                : checkEntityHit(focus, x + offsetY, y, item, event, true))) {
                                                            if (execute && cellTypes[slot] != -1) {
                                                                if (slot != selectedIndex) {
                                                                    selectedIndex = -1;
                                                                }
                                                                focusIndex2 = slot;
                                                                // Pushes the current screen so it stays on the
                                                                // stack, then switches to screen 25 and starts
                                                                // building the cell's item type. The last argument
                                                                // depends on whether storeFlags for that cell is 1.
                                                                GameState.pushScreen(GameState.currentScreen);
                                                                GameState.setScreen(25, true);
                                                                GameState.getInstance().beginBuilding(cellTypes[slot], -1, -1, CityMap.storeFlags[slot] == 1);
                                                                GameState.playSound(23, 1);
                                                                hit = 1;
                                                                break;
                                                            }
                                                            hit = 1;
                                                            break;
                                                        }
                                                        break l4;
                                                    }
                                                default:
                                                    if (checkEntityHit(focus, x, y, item, event, true)) {
                                                        hit = !execute ? 1 : 1;
                                                        break;
                                                    }
                                                    break l4;
                                            }
                                            break l3;
                                        case 38:
                                            switch (item[7]) {
                                                case 7:
                                                    if (checkEntityHit(focus, x, y, item, event, true)) {
                                                        if (!execute) {
                                                            hit = 1;
                                                            break;
                                                        }
                                                        GameState.pushScreen(GameState.currentScreen);
                                                        GameState.setScreen(25, true);
                                                        GameState.playSound(16, 1);
                                                        hit = 1;
                                                        break;
                                                    }
                                                    break l4;
                                                case 10:
                                                    // Arrow buttons only act while the list is at rest.
                                                    // When there is nothing further to scroll, a hit
                                                    // goes to selectItem and plays sound 24 instead.
                                                    if (scrollState == 0) {
                                                        if (firstColumn > 0) {
                                                            if (checkEntityHit(focus, x, y, item, event, true)) {
                                                                if (!execute) {
                                                                    hit = 1;
                                                                    break;
                                                                }
                                                                scrollBy(-scrollStep2);
                                                                selectedIndex = -1;
                                                                GameState.playSound(23, 1);
                                                                hit = 1;
                                                                break;
                                                            }
                                                        } else if (selectItem(focus, x, y, item, event, true, false)) {
                                                            if (!execute) {
                                                                hit = 1;
                                                                break;
                                                            }
                                                            GameState.playSound(24, 1);
                                                            hit = 1;
                                                            break;
                                                        }
                                                    }
                                                    break l4;
                                                case 11:
                                                    if (scrollState == 0) {
                                                        // Scrolling forward needs cells past the eight
                                                        // starting at firstColumn. With cellCount 10,
                                                        // firstColumn 0 allows it and firstColumn 2 does
                                                        // not.
                                                        if (firstColumn + 8 < cellCount) {
                                                            if (checkEntityHit(focus, x, y, item, event, true)) {
                                                                if (!execute) {
                                                                    hit = 1;
                                                                    break;
                                                                }
                                                                scrollBy(scrollStep2);
                                                                selectedIndex = -1;
                                                                GameState.playSound(23, 1);
                                                                hit = 1;
                                                                break;
                                                            }
                                                        } else if (selectItem(focus, x, y, item, event, true, false)) {
                                                            if (!execute) {
                                                                hit = 1;
                                                                break;
                                                            }
                                                            GameState.playSound(24, 1);
                                                            hit = 1;
                                                            break;
                                                        }
                                                    }
                                                    break l4;
                                                default:
                                                    break l4;
                                            }
                                            break l3;
                                        default:
                                            break;
                                    }
                                }
                                hit = 0;
                            }
                            if (hit != 0) {
                                return true;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Shifts an element's x and y fields by dx and dy and logs the values before and after. The
     * compound assignment narrows back to short, so results outside the short range wrap.
     */
    public static void moveElement(int group, int index, int dx, int dy) {
        GLLib.debugLog(new StringBuffer("-------------------------GUI_MoveElementPos beforeX = ").append(commandTable[group][index][1])
                .toString());
        GLLib.debugLog(new StringBuffer("-------------------------GUI_MoveElementPos beforeY = ").append(commandTable[group][index][2])
                .toString());
        commandTable[group][index][1] += (short) dx;
        commandTable[group][index][2] += (short) dy;
        GLLib.debugLog(new StringBuffer("-------------------------GUI_MoveElementPos afterX = ").append(commandTable[group][index][1])
                .toString());
        GLLib.debugLog(new StringBuffer("-------------------------GUI_MoveElementPos afterY = ").append(commandTable[group][index][2])
                .toString());
    }

    /**
     * Draws the outline of the same rectangle that paintSprite fills, with the same colour and
     * focus rules.
     */
    private static void paintImage(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[] item) {
        if (item != null && !isBlockedByFocus(1, focus, item)) {
            GLLib.setColor(item[7], item[8], item[9]);
            GLLib.drawRect(graphics, item[1] + x, item[2] + y, item[5], item[6]);
        }
    }

    /**
     * Paints a label list. Text elements 12303 and 12310 get live status text instead of their
     * stored string.
     */
    private static void paintLabels(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[][] elems) {
        if (elems != null) {
            for (int idx = 0; idx < elems.length; idx++) {
                switch (elems[idx][0]) {
                    case 23:
                        paintImage(graphics, focus, x, y, elems[idx]);
                        break;
                    case 24:
                        if (elems[idx][11] == 12303) {
                            drawGuiText(graphics, focus, x, y, elems[idx], GameState.getStatusText());
                            break;
                        }
                        if (elems[idx][11] == 12310) {
                            int statusCount = GameState.getStatusCount();
                            // With no status entries, text 12311 is shown in place of the counted
                            // text 12310.
                            if (statusCount == 0) {
                                drawGuiText(graphics, focus, x, y, elems[idx], GameState.getText(12311));
                                break;
                            }
                            String label = GameState.getText(12310);
                            drawGuiText(graphics, focus, x, y, elems[idx], GLLib.formatText(label, String.valueOf(statusCount)));
                            break;
                        }
                        drawGuiText(graphics, focus, x, y, elems[idx], null);
                        break;
                    case 27:
                        paintPanel(graphics, focus, x, y, elems[idx]);
                        break;
                    case 28:
                        paintRect(graphics, focus, x, y, elems[idx]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles a touch on a dialog's kind-27 or kind-28 elements, testing the last first. On a hit
     * it returns true whether or not execute is set. When executing, every hit closes the dialog,
     * and a field-7 tag of 4 also activates the quest.
     */
    private static boolean dispatchSelect(int focus, int x, int y, short[][] elems, int event, boolean execute) {
        boolean result = true;
        if (elems == null) {
            result = false;
        } else {
            for (int i4 = elems.length - 1; i4 >= 0; i4--) {
                switch (elems[i4][0]) {
                    case 27:
                    case 28:
                        if (checkEntityHit(focus, x, y, elems[i4], event, true)) {
                            if (execute) {
                                if (elems[i4][7] == 4) {
                                    QuestManager.activateQuest();
                                    GameState.playSound(35, 1);
                                }
                                GameState.dialogActive = false;
                            }
                            return result;
                        }
                        break;
                    default:
                        break;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Opens a dialog at the given values, passing -1 and null for the remaining options.
     */
    public static void showAt(int x, int y, int z, int w) {
        openDialog(x, y, z, w, -1, -1, -1, null);
    }

    /**
     * Draws the element's sprite without frame or label overrides.
     */
    private static void paintPanel(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[] item) {
        drawGuiSprite(graphics, focus, x, y, item, -1, -1, -1);
    }

    /**
     * Paints a widget list whose elements can be tied to one mode. A visibility field of 1 hides
     * the element in secondaryMode and 2 hides it outside it; the field is 12, 14 or 17 depending
     * on the kind.
     */
    private static void paintWidgets(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[][] elems) {
        if (elems != null) {
            for (int idx = 0; idx < elems.length; idx++) {
                switch (elems[idx][0]) {
                    case 23:
                        if (elems[idx][12] == 1 && GameState.secondaryMode || elems[idx][12] == 2 && !GameState.secondaryMode) {
                            break;
                        }
                        paintImage(graphics, focus, x, y, elems[idx]);
                        break;
                    case 24:
                        if (elems[idx][14] == 1 && GameState.secondaryMode || elems[idx][14] == 2 && !GameState.secondaryMode
                                || elems[idx][11] == 12298 && (GameState.secondaryMode || GameState.frameCounter / 8 % 2 == 0)) {
                            break;
                        }
                        if (elems[idx][11] == 12302) {
                            // Text 12302 is replaced by the current display count.
                            drawGuiText(graphics, focus, x, y, elems[idx], String.valueOf(GameState.displayCount));
                            break;
                        }
                        drawGuiText(graphics, focus, x, y, elems[idx], null);
                        break;
                    case 27:
                        // Panels whose field 16 is 1000 are shown only in secondaryMode.
                        if (elems[idx][17] == 1 && GameState.secondaryMode || elems[idx][17] == 2 && !GameState.secondaryMode || elems[idx][16] == 1000 && !GameState.secondaryMode) {
                            break;
                        }
                        paintPanel(graphics, focus, x, y, elems[idx]);
                        break;
                    case 28:
                        if (elems[idx][17] == 1 && GameState.secondaryMode || elems[idx][17] == 2 && !GameState.secondaryMode) {
                            break;
                        }
                        paintRect(graphics, focus, x, y, elems[idx]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles a touch on the quest screen and returns true when an element takes it. While a modal
     * is open, a modal result of 3 charges the quest's cost and confirms it.
     */
    private static boolean handleSelect(int focus, int x, int y, short[][] elems, int event, boolean execute) {
        boolean result;
        if (elems == null) {
            result = false;
        } else if (modalOpen) {
            if (handleModal(36, x, y, event, execute) == 3) {
                QuestManager.preClearDebug(QuestManager.currentQuest);
                GameState.chargeCost(QuestManager.quests[QuestManager.currentQuest][31]);
                QuestManager.onCheckOk(false);
            }
            result = true;
        } else {
            for (int i4 = elems.length - 1; i4 >= 0; i4--) {
                switch (elems[i4][0]) {
                    case 20:
                        // Kind-20 elements only report a hit on a probe. When executing, the loop
                        // goes on past them.
                        if (checkTouch(focus, x, y, elems[i4], event) && !execute) {
                            return true;
                        }
                        break;
                    case 27:
                    case 28:
                        {
                            short tag = elems[i4][7];
                            short kind = elems[i4][5];
                            // The tag-37 button is ignored when the quest has no positive cost or
                            // its field 1 is 5.
                            if (kind == 38 && tag == 37 && (QuestManager.quests[QuestManager.currentQuest][31] <= 0 || QuestManager.quests[QuestManager.currentQuest][1] == 5)) {
                                break;
                            }
                            if (kind == 38) {
                                if (checkEntityHit(focus, x, y, elems[i4], event, true)) {
                                    if (!execute) {
                                        return true;
                                    }
                                    if (tag == 7) {
                                        QuestManager.onCheckOk(false);
                                        GameState.playSound(16, 1);
                                    } else if (tag == 37) {
                                        // With enough money the cost is charged and the quest
                                        // confirmed. Otherwise chargeCost is still called but the
                                        // quest is not confirmed. Either way the sound depends on
                                        // PURCHASE_SOUND.
                                        if (GameState.getStat(GameState.moneyStat) >= QuestManager.quests[QuestManager.currentQuest][31]) {
                                            QuestManager.preClearDebug(QuestManager.currentQuest);
                                            GameState.chargeCost(QuestManager.quests[QuestManager.currentQuest][31]);
                                            QuestManager.onCheckOk(false);
                                            if (DeviceFlags.PURCHASE_SOUND) {
                                                GameState.playSound(23, 1);
                                            }
                                        } else {
                                            GameState.chargeCost(QuestManager.quests[QuestManager.currentQuest][31]);
                                            if (DeviceFlags.PURCHASE_SOUND) {
                                                GameState.playSound(23, 1);
                                            }
                                        }
                                    }
                                    return true;
                                }
                                break;
                            }
                            if (kind == 8 && (tag == 0 || tag == 1)) {
                                short questId = elems[i4][16];
                                // A target id of -2 makes the element untouchable.
                                int targetId = QuestManager.getQuestTargetId(QuestManager.currentQuest, questId);
                                if (targetId != -2 && checkEntityHit(focus, x, y, elems[i4], event, true)) {
                                    if (!execute) {
                                        return true;
                                    }
                                    // If field 9 of the current quest is not above this element's
                                    // quest id, the executed hit returns false.
                                    if (QuestManager.quests[QuestManager.currentQuest][9] <= questId) {
                                        return false;
                                    }
                                    if (targetId >= 0) {
                                        QuestManager.onCheckOk(true);
                                        GameState.playSound(23, 1);
                                        // The level number comes from integer division, so target
                                        // 305 starts level 3.
                                        startLevel(targetId / 100, targetId, true);
                                        GameState.menuVisible = false;
                                    } else if (targetId == -1) {
                                        QuestManager.onCheckOk(true);
                                        GameState.playSound(23, 1);
                                        // Here the level number is -1/100, which is 0 in Java
                                        // integer division, and no target id is passed.
                                        startLevel(targetId / 100, -1, true);
                                        GameState.menuVisible = false;
                                    }
                                    return true;
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Sets up a label at x and y with value z, using 0, -1 and null for the remaining arguments.
     */
    public static void showHint(int x, int y, int z, int w) {
        setupLabel(x, y, z, 0, -1, null);
    }

    /**
     * Draws the element as a sprite with a label, with no frame, position or text overrides.
     */
    private static void paintRect(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[] item) {
        drawGuiSpriteLabel(graphics, focus, x, y, item, -1, -1, -1, null);
    }

    /**
     * Paints a plain element list by kind alone, with no per-index or per-mode rules.
     */
    private static void paintIcons(javax.microedition.lcdui.ad graphics, int focus, int x, int y, short[][] elems) {
        if (elems != null) {
            for (int idx = 0; idx < elems.length; idx++) {
                switch (elems[idx][0]) {
                    case 21:
                        drawSprite(graphics, focus, x, y, elems[idx]);
                        break;
                    case 22:
                        paintSprite(graphics, focus, x, y, elems[idx]);
                        break;
                    case 23:
                        paintImage(graphics, focus, x, y, elems[idx]);
                        break;
                    case 24:
                        drawGuiText(graphics, focus, x, y, elems[idx], null);
                        break;
                    case 27:
                        paintPanel(graphics, focus, x, y, elems[idx]);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
