package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

/**
 * Static state for a panel with a scrolling item list and a slot grid. Items come from listItems
 * through listOffset, and slots are addressed through gridOffset. All of it is shared, so only one
 * panel can be active at a time.
 */
public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    private static short[][] categoryItems;
    private static short[] categoryItemCounts;
    public static int scrollMotion;
    private static int dragDistance;
    private static int dragThreshold;
    private static int scrollStep;
    private static boolean selectionEnabled = true;
    public static int[] cursorPos = new int[2];
    static int currentCategory = 0;
    private static int listOffset = 0;
    private static int listScrollX = 0;
    public static int selectedItem = -1;
    static boolean hasSelection = false;
    private static int selectedIndex = -1;
    private static int gridOffset = 0;
    private static int gridScrollX = 0;
    private static int remainingPicks = 0;
    /**
     * Sized to match the 16-slot limit used by the grid arrows in checkEntries.
     */
    private static boolean[] pickedSlots = new boolean[16];
    private static boolean showPickLimit = false;
    private static int pickLimitTimer = 0;
    private static int listItemCount = 0;
    private static int[] listItems = null;
    public static int[] categoryIds;
    private static int lastTouchPos;
    static int selectedCategory;
    private static int[] scrollPositions;

    /**
     * Draws the item list. Each row element carries its row number in [13] or [16], and the item
     * shown is listOffset plus that row. Only row content is shifted by listScrollX; the fixed
     * chrome is not.
     */
    private static void drawItemList(Graphics graphics, int layer, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 23:
                        drawSpriteElement(graphics, layer, x, y, elements[index]);
                        break;

                    case 24: {
                        // Plain labels keep their own text; the others show the name of a listed item
                        if (elements[index][11] < 9216) {
                            drawTextItem(graphics, layer, x, y, elements[index], null);
                            break;
                        }
                        // Row 3 with listOffset 5 shows item 8. Rows past listItemCount or holding
                        // -1 draw nothing.
                        int itemIndex = listOffset + elements[index][13];
                        if (listItems[itemIndex] != -1 && itemIndex < listItemCount) {
                            String text = getItemName(listItems[itemIndex], true);
                            drawTextItem(graphics, layer, x + listScrollX, y, elements[index], text);
                        }
                        break;
                    }

                    case 27: {
                        short[] element = elements[index];
                        if (element != null) {
                            switch (element[5]) {
                                case 4:
                                    switch (element[7]) {
                                        case 2:
                                            // The selection marker appears only on the row whose
                                            // absolute index equals selectedItem.
                                            if (listOffset + element[16] == selectedItem) {
                                                drawMarker(graphics, layer, listScrollX + x, y, element);
                                            }
                                            break;

                                        case 3: {
                                            int itemIndex = listOffset + element[16];
                                            // Non-selected rows get this marker when the building
                                            // type is non-zero or category value 33 is set. The
                                            // one exception is building type 4 with item 300.
                                            if (itemIndex < listItemCount && itemIndex != selectedItem
                                                    && listItems[itemIndex] != -1) {
                                                int building = getBuildingType(listItems[itemIndex]);
                                                if ((building != 0 || CityBuildMap.getCategoryValue(listItems[itemIndex], 33) != 0)
                                                        && (building != 4 || listItems[itemIndex] != 300)) {
                                                    drawMarker(graphics, layer, listScrollX + x, y, element);
                                                }
                                            }
                                            break;
                                        }

                                        case 21: {
                                            int itemIndex = listOffset + element[16];
                                            if (itemIndex == selectedItem && listItems[itemIndex] != -1
                                                    && itemIndex < listItemCount) {
                                                int building = getBuildingType(listItems[itemIndex]);
                                                // Only the selected row draws frames, and never for
                                                // building types 0 or 4.
                                                if (building != 0 && building != 4) {
                                                    drawFrames(graphics, layer, x, y, element, building, listItems[itemIndex]);
                                                }
                                            }
                                            break;
                                        }

                                        case 29:
                                            // The row-0 element sets the clip to the 640x474 info
                                            // area, so the rows after it in the array are clipped
                                            // to that area. Element order in the array therefore
                                            // matters.
                                            if (element[16] == 0) {
                                                GLLib.setClip(graphics, LayoutCoordinates.infoClipX, LayoutCoordinates.infoClipY, 640, 474);
                                            }
                                            drawMarker(graphics, layer, listScrollX + x, y, element);
                                            break;

                                        case 40: {
                                            int itemIndex = listOffset + element[16];
                                            if (listItems[itemIndex] != -1 && itemIndex < listItemCount) {
                                                // Frame index is the building icon plus 53, so icon
                                                // 2 draws frame 55. Empty or out-of-range rows fall
                                                // back to the plain marker.
                                                int buildingIdx = getBuildingIcon(listItems[itemIndex]) + 53;
                                                drawSpriteFrame(graphics, layer, x + listScrollX, y, element, buildingIdx, 0, -1);
                                            } else {
                                                drawMarker(graphics, layer, listScrollX + x, y, element);
                                            }
                                            break;
                                        }

                                        default:
                                            drawMarker(graphics, layer, x, y, element);
                                            break;
                                    }
                                    break;

                                case 38:
                                    switch (element[7]) {
                                        case 10:
                                            // Frame 8 marks the up arrow as active only when there
                                            // are rows above.
                                            if (listOffset > 0) {
                                                drawElementFrame(graphics, layer, x, y, element, 8);
                                            } else {
                                                drawMarker(graphics, layer, x, y, element);
                                            }
                                            break;

                                        case 11:
                                            // Eight rows are visible. With 10 items and listOffset
                                            // 2, 2 + 8 is not below 10, so the down arrow shows as
                                            // inactive.
                                            if (listOffset + 8 < listItemCount) {
                                                drawElementFrame(graphics, layer, x, y, element, 9);
                                            } else {
                                                drawMarker(graphics, layer, x, y, element);
                                            }
                                            break;

                                        default:
                                            drawMarker(graphics, layer, x, y, element);
                                            break;
                                    }
                                    break;

                                default:
                                    drawMarker(graphics, layer, x, y, element);
                                    break;
                            }
                        }
                        // The element with sub-type 3 and row 9 restores the full-screen clip set
                        // up by row 0. Nothing drawn after it is clipped to the info area.
                        if (elements[index][7] == 3 && elements[index][16] == 9) {
                            GLLib.setClip(graphics, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Touch handler for the list panel. When apply is false it only reports whether something
     * would take the event, with no side effects, sounds or selection changes.
     */
    private static boolean touchScrollList(int layer, int x, int y, short[][] elements, int event, boolean apply) {
        if (elements == null) {
            return false;
        }
        // The scroll state is updated before any hit test, so a touch that scrolls is never also
        // taken as a tap.
        boolean scrolled = updateScrollState(event);
        switch (event) {
            case 0:
                if (scrolled) {
                    return true;
                }
                break;

            case 2:
                // While the list is still moving, event 2 is not routed to any element.
                if (scrollMotion != 0) {
                    return false;
                }
                break;

            default:
                break;
        }
        // Walks back to front, so the element drawn last, which sits on top, gets the touch first.
        for (int index = elements.length - 1; index >= 0; index--) {
            switch (elements[index][0]) {
                case 23:
                    if (checkTouch(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (touchObject(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 27: {
                    short[] element = elements[index];
                    boolean handled = false;
                    if (element != null) {
                        if (element[5] == 5) {
                            switch (element[7]) {
                                case 12:
                                    // Only the first 60 grid entries respond. Once a drag exceeds
                                    // dragThreshold, the hit test is made with the last flag
                                    // false.
                                    if (gridOffset + element[16] < 60 && (event == 3 && dragDistance > dragThreshold
                                            ? touchObjectAt(layer, x + gridScrollX, y, element, event, false)
                                            : touchObjectAt(layer, x + gridScrollX, y, element, event, true))) {
                                        if (apply) {
                                            resetSelection();
                                            Game.playSound(23, 1);
                                        }
                                        handled = true;
                                    }
                                    break;

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        } else if (element[5] == 38) {
                            switch (element[7]) {
                                case 7:
                                    if (touchObjectAt(layer, x, y, element, event, true)) {
                                        if (apply) {
                                            resetLayout(false);
                                            Game.playSound(16, 1);
                                        }
                                        handled = true;
                                    }
                                    break;

                                case 10:
                                    // Arrows ignore touches while the list is moving. At the top
                                    // limit, the disabled path plays sound 24 instead of
                                    // scrolling.
                                    if (scrollMotion == 0) {
                                        if (gridOffset > 0) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(-scrollStep);
                                                    Game.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (touchDisabled(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                Game.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                case 11:
                                    if (scrollMotion == 0) {
                                        // Down is allowed while a further 10 entries fit below 60.
                                        // For example, gridOffset 50 disables it.
                                        if (gridOffset + 10 < 60) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(scrollStep);
                                                    Game.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (touchDisabled(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                Game.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        }
                    }
                    if (handled) {
                        return true;
                    }
                    break;
                }

                case 28:
                    if (elements[index][7] == 21) {
                        int itemIndex = gridOffset + elements[index][16];
                        // Outside a long drag, only entries from gridOffset to gridOffset+9
                        // respond. With gridOffset 20, entry 32 is ignored.
                        if (itemIndex < 60 && (event == 3 && dragDistance > dragThreshold
                                ? touchObjectAt(layer, x + gridScrollX, y, elements[index], event, false)
                                : itemIndex >= gridOffset + 10 ? false
                                        : touchObjectAt(layer, x + gridScrollX, y, elements[index], event, true))) {
                            if (!apply) {
                                return true;
                            }
                            resetSelection();
                            Game.playSound(23, 1);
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
     * Opens the panel on the category whose id is categoryId, optionally scrolled to and selecting
     * itemId. An unknown or negative categoryId keeps the previous currentCategory.
     */
    public static void enterStage(int categoryId, int itemId, boolean flag) {
        // Unlocks are refreshed first so the counts used by initScroller are current.
        updateUnlocks();
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        if (categoryId >= 0) {
            for (int j = 0; j < categoryIds.length; j++) {
                if (categoryId == categoryIds[j]) {
                    currentCategory = j;
                    break;
                }
            }
        }
        // The list always starts at the top; the item search below may scroll it.
        listOffset = 0;
        if (ScreenInfo.screenWidth > 1024) {
            initScroller(LayoutCoordinates.largeListX, LayoutCoordinates.largeListY, 960, 550, 1, 1,
                    categoryItemCounts[currentCategory], 2, 12, 160);
        } else {
            initScroller(LayoutCoordinates.listX, LayoutCoordinates.listY, 640, 275, 1, 1,
                    categoryItemCounts[currentCategory], 1, 4, 160);
        }
        selectedItem = -1;
        if (itemId >= 0) {
            // If itemId is not in the category, nothing is selected and the list stays at the top.
            for (int k = 0; k < categoryItemCounts[currentCategory]; k++) {
                if (categoryItems[currentCategory][k] == itemId) {
                    // The large layout shows two items per row
                    if (ScreenInfo.screenWidth > 1024) {
                        // Item 5 sits on row 2, so the list scrolls by 2 steps. The small layout
                        // scrolls 5 steps.
                        scrollBy(k / 2 * scrollStep);
                    } else {
                        scrollBy(scrollStep * k);
                    }
                    // listOffset is recomputed from the scroller position, so any clamping done by
                    // scrollBy is respected.
                    listOffset = scrollPositions[0] / scrollStep;
                    hasSelection = true;
                    selectionEnabled = true;
                    selectedIndex = k;
                    selectedCategory = currentCategory;
                    Game.showSelectionHint = false;
                    break;
                }
            }
        }
        // Any pending placement (uiState 2) or move (uiState 1) on the city map is cancelled
        // before the state switch.
        if (Game.getCityMap().uiState == 2) {
            Game.exitEditMode();
            Game.getCityMap().abandonPlacement();
        } else if (Game.getCityMap().uiState == 1) {
            Game.exitEditMode();
            Game.getCityMap().cancelMove();
        }
        Game.pathHelper.pathStartIndex = -1;
        Game.setState(8, flag);
        // Reset to a value far outside the screen.
        lastTouchPos = -10000;
    }

    /**
     * Draws one element of the slot grid. Grid content is shifted by gridScrollX, and slot numbers
     * are gridOffset plus the element's row in [16].
     */
    private static void drawEntry(Graphics graphics, int layer, int x, int y, short[] entry) {
        if (entry != null) {
            switch (entry[5]) {
                case 5:
                    switch (entry[7]) {
                        case 1:
                            // The row-0 element sets the detail-area clip, with its size chosen by
                            // screen width.
                            if (entry[16] == 0) {
                                if (ScreenInfo.screenWidth > 1024) {
                                    GLLib.setClip(graphics, LayoutCoordinates.largeDetailClipX, LayoutCoordinates.largeDetailClipY, 774, 280);
                                } else {
                                    GLLib.setClip(graphics, LayoutCoordinates.detailClipX, LayoutCoordinates.detailClipY, 640, 280);
                                }
                            }
                            drawMarker(graphics, layer, gridScrollX + x, y, entry);
                            break;

                        case 2:
                            // Slots beyond Game.slotCount are drawn with frame 4 instead of the
                            // normal marker.
                            if (gridOffset + entry[16] < Game.slotCount) {
                                drawMarker(graphics, layer, gridScrollX + x, y, entry);
                            } else {
                                drawElementFrame(graphics, layer, x + gridScrollX, y, entry, 4);
                            }
                            break;

                        case 6:
                        case 7:
                            drawMarker(graphics, layer, gridScrollX + x, y, entry);
                            break;

                        case 8: {
                            int slot = gridOffset + entry[16];
                            // Drawn only for existing slots that hold a positive value.
                            if (slot < Game.slotCount && Game.getSlotValue(slot) > 0) {
                                drawMarker(graphics, layer, gridScrollX + x, y, entry);
                            }
                            break;
                        }

                        default:
                            drawMarker(graphics, layer, x, y, entry);
                            break;
                    }
                    break;

                case 6: {
                    int slot = gridOffset + entry[16];
                    if (slot < Game.slotCount) {
                        // The frame index is the slot number itself, so slot 7 draws frame 7.
                        drawElementFrame(graphics, layer, x + gridScrollX, y, entry, slot);
                    }
                    break;
                }

                case 38:
                    switch (entry[7]) {
                        case 10:
                            if (gridOffset > 0) {
                                drawElementFrame(graphics, layer, x, y, entry, 8);
                            } else {
                                drawMarker(graphics, layer, x, y, entry);
                            }
                            break;

                        case 11:
                            // The grid has 16 slots with 10 visible. gridOffset 6 or more shows
                            // the down arrow as inactive.
                            if (gridOffset + 10 < 16) {
                                drawElementFrame(graphics, layer, x, y, entry, 9);
                            } else {
                                drawMarker(graphics, layer, x, y, entry);
                            }
                            break;

                        default:
                            drawMarker(graphics, layer, x, y, entry);
                            break;
                    }
                    break;

                default:
                    drawMarker(graphics, layer, x, y, entry);
                    break;
            }
        }
    }

    /**
     * Draws a static layer. Text ids in [11] are relative to Game.textOffsets[1].
     */
    private static void drawLayer(Graphics graphics, int layer, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 23:
                        drawSpriteElement(graphics, layer, x, y, elements[index]);
                        break;

                    case 24: {
                        String text = Game.getText(elements[index][11] + Game.textOffsets[1]);
                        drawTextItem(graphics, layer, x, y, elements[index], text);
                        break;
                    }

                    case 27:
                        drawMarker(graphics, layer, x, y, elements[index]);
                        break;

                    case 28:
                        drawButtonElement(graphics, layer, x, y, elements[index]);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Touch handler for the slot grid, following the same rules as touchScrollList. It adds slot
     * picking and a confirm button.
     */
    private static boolean checkEntries(int layer, int x, int y, short[][] elements, int event, boolean apply) {
        if (elements == null) {
            return false;
        }
        boolean scrolled = updateScrollState(event);
        switch (event) {
            case 0:
                if (scrolled) {
                    return true;
                }
                break;

            case 2:
                if (scrollMotion != 0) {
                    return false;
                }
                break;

            default:
                break;
        }
        for (int index = elements.length - 1; index >= 0; index--) {
            switch (elements[index][0]) {
                case 23:
                    if (checkTouch(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (touchObject(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 27: {
                    short[] element = elements[index];
                    boolean handled = false;
                    if (element != null) {
                        if (element[5] == 5) {
                            switch (element[7]) {
                                case 2: {
                                    int slot = gridOffset + element[16];
                                    // Only existing slots can be picked. A long drag uses the
                                    // non-default hit test, as in the list.
                                    if (slot < Game.slotCount && (event == 3 && dragDistance > dragThreshold
                                            ? touchObjectAt(layer, x + gridScrollX, y, element, event, false)
                                            : touchObjectAt(layer, x + gridScrollX, y, element, event, true))) {
                                        if (apply) {
                                            // Toggle the slot while picks remain, else show the limit notice
                                            if (!pickedSlots[slot]) {
                                                if (remainingPicks > 0) {
                                                    pickedSlots[slot] = true;
                                                    remainingPicks = GLLib.max(remainingPicks - 1, 0);
                                                } else {
                                                    showPickLimit = true;
                                                    pickLimitTimer = 0;
                                                    // Selection stays disabled while the limit notice is
                                                    // shown. The timer restarts on every refused pick.
                                                    selectionEnabled = false;
                                                }
                                            } else {
                                                pickedSlots[slot] = false;
                                                remainingPicks = GLLib.min(remainingPicks + 1, 5);
                                            }
                                            Game.playSound(23, 1);
                                        }
                                        handled = true;
                                    }
                                    break;
                                }

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        } else if (element[5] == 38) {
                            switch (element[7]) {
                                case 7:
                                    if (touchObjectAt(layer, x, y, element, event, true)) {
                                        if (apply) {
                                            resetLayout(false);
                                            Game.playSound(16, 1);
                                        }
                                        handled = true;
                                    }
                                    break;

                                case 10:
                                    if (scrollMotion == 0) {
                                        if (gridOffset > 0) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(-scrollStep);
                                                    Game.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (touchDisabled(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                Game.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                case 11:
                                    if (scrollMotion == 0) {
                                        if (gridOffset + 10 < 16) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(scrollStep);
                                                    Game.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (touchDisabled(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                Game.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        }
                    }
                    if (handled) {
                        return true;
                    }
                    break;
                }

                case 28:
                    if (elements[index][7] == 19) {
                        // The confirm button is active only after picks have changed
                        // remainingPicks from Game.freeSlots. Otherwise it takes the touch as
                        // disabled and plays sound 24.
                        if (remainingPicks != Game.freeSlots) {
                            if (touchObjectAt(layer, x, y, elements[index], event, true)) {
                                if (!apply) {
                                    return true;
                                }
                                if (remainingPicks != Game.freeSlots) {
                                    // Each picked slot is cleared to 0 and unmarked before free
                                    // slots are set to the remaining count. The pick state is
                                    // therefore empty when the layout resets.
                                    for (int slot = 0; slot < pickedSlots.length; slot++) {
                                        if (pickedSlots[slot]) {
                                            Game.setSlotValue(slot, 0);
                                            pickedSlots[slot] = false;
                                        }
                                    }
                                    Game.setFreeSlots(remainingPicks);
                                    resetLayout(false);
                                    Game.playSound(35, 1);
                                }
                                return true;
                            }
                        } else if (touchDisabled(layer, x, y, elements[index], event, true, false)) {
                            if (!apply) {
                                return true;
                            }
                            Game.playSound(24, 1);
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

    public static void ShowCategory(int iIndex, int j, boolean flag) {
        // A negative text id opens no dialog.
        if (j >= 0) {
            openDialog(iIndex, Game.getText(j), true, false, false);
        }
    }

    /**
     * Outlines an entry at its offset position, with width in [5], height in [6] and colour in
     * [7..9]. The opposite corner is passed as coordinates, not as a size. Nothing is drawn when
     * the entry is blocked on this layer.
     */
    private static void drawHitBox(Graphics graphics, int layer, int x, int y, short[] entry) {
        if (entry != null && !isBlocked(1, layer, entry)) {
            GLLib.setColor(entry[7], entry[8], entry[9]);
            GLLib.drawBox(entry[1] + x, entry[2] + y, entry[1] + entry[5] + x, entry[2] + entry[6] + y);
        }
    }
}
