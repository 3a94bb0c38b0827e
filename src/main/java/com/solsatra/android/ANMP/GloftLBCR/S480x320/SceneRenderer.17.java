/*
 * Draws and hit-tests menu screens built from arrays of short records, where field 0 of each
 * record picks its kind and fields 5, 7 and 16 pick a family, a role and an on-screen row.
 * drawEntries3 paints a list whose rows show cells from firstColumn onward, and tryAction
 * hit-tests rows indexed from pageOffset with a limit of 60. drawEntry and tryFlip draw and test a
 * 16-slot menu where taps toggle flipped marks against a budget held in currentValue. Drawing and
 * hit tests share the scroll, offset and selection fields, and both hit tests walk records from
 * last to first so later-drawn records win. startLevel prepares the list state by picking
 * currentPage, laying out the grid, resetting firstColumn and selectedIndex, and scrolling to a
 * requested item.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.ad;

// Item list screens: layout setup, drawing of list entries, and touch handling for list and slot menus.
public final class SceneRenderer implements DeviceFlags, LayoutConstants
{
    /**
     * Item ids per page, indexed [currentPage][position]; startLevel searches the current page's
     * row for the requested id.
     */
    private static short[][] itemIds2;
    /**
     * Number of items on each page; startLevel passes the current page's count to setupLayout and
     * bounds its id search by it.
     */
    private static short[] itemCounts;
    /**
     * Nonzero while a scroll is in progress; the hit tests then ignore event type 2 and the back
     * and forward arrow records.
     */
    public static int scrollState;
    /**
     * Compared with dragThreshold on event type 3: once it exceeds the threshold, row hits are
     * tested with false as the last checkEntityHit argument instead of true.
     */
    private static int scrollPos;
    private static int dragThreshold;
    /**
     * Distance of one row scroll; the arrow records scroll by plus or minus this, and startLevel
     * divides cellOffsets[0] by it to get firstColumn.
     */
    private static int scrollStep2;
    /**
     * Cleared when a slot tap finds no budget left; set again by startLevel together with
     * autoFlicker when an item is found.
     */
    private static boolean flickerState = true;
    /**
     * Both entries are zeroed at each startLevel.
     */
    public static int[] currentState = new int[2];
    /**
     * Index into groupIds and itemCounts; startLevel keeps the old value when the requested group
     * is negative or not found.
     */
    static int currentPage = 0;
    /**
     * Index of the first visible list cell; row records add their field 16 or field 13 to it to
     * get the cell they show.
     */
    private static int firstColumn = 0;
    /**
     * Vertical shift added to scrolling list rows when drawn; headers and arrows are drawn without
     * it.
     */
    private static int offsetY = 0;
    /**
     * Index of the selected list cell, or -1 for none, as set by startLevel.
     */
    public static int selectedIndex = -1;
    static boolean autoFlicker = false;
    /**
     * Position within the page of the item startLevel scrolled to.
     */
    private static int focusIndex = -1;
    /**
     * First visible index for tryAction's rows and the slot menu; each row adds its field 16 to
     * it.
     */
    private static int pageOffset = 0;
    /**
     * Added to the origin of slot rows both when drawing and when hit testing, so drawn rows and
     * their touch areas move together.
     */
    private static int heldKey = 0;
    /**
     * Remaining budget of slot flips, kept within 0 to 5 by tryFlip; compared with
     * GameState.savedCount to decide whether the confirm record commits.
     */
    private static int currentValue = 0;
    /**
     * One flag per slot; its length matches the 16 used by the slot menu's forward arrow checks.
     */
    private static boolean[] flipped = new boolean[16];
    /**
     * Set, with animFrame2 reset to 0, when a flip is refused for lack of budget.
     */
    private static boolean animating = false;
    private static int animFrame2 = 0;
    /**
     * Number of valid list cells; cells at or past it are not drawn as filled.
     */
    private static int cellCount = 0;
    /**
     * Per-cell value for the list, -1 meaning an empty cell; passed to lookupText, indexOfGroup,
     * findItemIndex and BitUtil.getProperty.
     */
    private static int[] cellTypes = null;
    /**
     * Group id of each page; startLevel maps a group id to the first page index holding it.
     */
    public static int[] groupIds;
    /**
     * Set to -10000 at the end of startLevel.
     */
    private static int hiddenMarker;
    /**
     * Set to currentPage when startLevel finds the requested item.
     */
    static int lastWorld;
    /**
     * startLevel divides element 0 by scrollStep2 after scrollBy to get firstColumn.
     */
    private static int[] cellOffsets;
    
    /**
     * Draws the list screen's records in array order, so later records paint over earlier ones.
     * Field 0 picks the kind: 23 goes to paintImage, 24 to drawGuiText and 27 through the panel
     * rules below; any other kind is skipped. The origin values n, n2 and n3 pass through to the
     * helpers, with n2 shifted by offsetY for rows that scroll.
     */
    private static void drawEntries3(final ad ad, final int n, final int n2, final int n3, final short[][] array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            switch (array[i][0]) {
                case 23: {
                    paintImage(ad, n, n2, n3, array[i]);
                    break;
                }
                case 24: {
                    // Text ids from 9216 up mark a per-cell label: field 13 is the row, added to
                    // firstColumn, and the string comes from lookupText on that cell's value.
                    // Example: firstColumn 4 and field 13 equal to 2 show cell 6's label, moved by
                    // offsetY. An empty cell or one at or past cellCount draws nothing. Lower ids
                    // are drawn with a null string and no scroll shift.
                    if (array[i][11] >= 9216) {
                        final int n4 = firstColumn + array[i][13];
                        if (cellTypes[n4] == -1 || n4 >= cellCount) {
                            break;
                        }
                        drawGuiText(ad, n, n2 + offsetY, n3, array[i], lookupText(cellTypes[n4], true));
                        break;
                    }
                    else {
                        drawGuiText(ad, n, n2, n3, array[i], null);
                        break;
                    }
                }
                case 27: {
                    drawn: {
                        if (array[i] != null) {
                            // Field 5 picks the panel family and field 7 the role within it, while
                            // field 16 is the on-screen row. Any family other than 4 and 38
                            // reaches the plain paintPanel call after this switch.
                            fallback: switch (array[i][5]) {
                                case 4: {
                                    switch (array[i][7]) {
                                        // Only the selected cell gets drawFrames, and only when
                                        // its value is set and its group index is neither 0 nor 4.
                                        case 21: {
                                            final int n5 = firstColumn + array[i][16];
                                            if (n5 == selectedIndex && cellTypes[n5] != -1 && n5 < cellCount) {
                                                final int indexOfGroup = indexOfGroup(cellTypes[n5]);
                                                if (indexOfGroup != 0 && indexOfGroup != 4) {
                                                    drawFrames(ad, n, n2, n3, array[i], indexOfGroup, cellTypes[n5]);
                                                }
                                            }
                                            break;
                                        }
                                        // Background for each unselected filled cell: a group
                                        // index of 0 still paints when property 33 of the value is
                                        // nonzero, and group 4 is skipped only for value 300.
                                        case 3: {
                                            final int n6 = firstColumn + array[i][16];
                                            if (n6 < cellCount && n6 != selectedIndex && cellTypes[n6] != -1) {
                                                final int indexOfGroup2 = indexOfGroup(cellTypes[n6]);
                                                if ((indexOfGroup2 != 0 || BitUtil.getProperty(cellTypes[n6], 33) != 0) && (indexOfGroup2 != 4 || cellTypes[n6] != 300)) {
                                                    paintPanel(ad, n, n2 + offsetY, n3, array[i]);
                                                }
                                            }
                                            break;
                                        }
                                        // Drawn only on the row holding the selected cell.
                                        case 2: {
                                            if (firstColumn + array[i][16] == selectedIndex) {
                                                paintPanel(ad, n, n2 + offsetY, n3, array[i]);
                                            }
                                            break;
                                        }
                                        // Filled cells show sprite 53 plus the item's index from
                                        // findItemIndex; an empty cell or one past cellCount falls
                                        // back to the plain panel.
                                        case 40: {
                                            final int n7 = firstColumn + array[i][16];
                                            if (cellTypes[n7] != -1 && n7 < cellCount) {
                                                drawGuiSprite(ad, n, n2 + offsetY, n3, array[i], 53 + findItemIndex(cellTypes[n7]), 0, -1);
                                                break;
                                            }
                                            paintPanel(ad, n, n2 + offsetY, n3, array[i]);
                                            break;
                                        }
                                        case 29: {
                                            // The first row narrows the clip to the 384 by 284
                                            // list area so shifted rows are cut at its edges; the
                                            // reset after row 9 below undoes it.
                                            if (array[i][16] == 0) {
                                                GLLib.setClip(ad, LayoutConstants.LIST_CLIP_X, LayoutConstants.LIST_CLIP_Y, 384, 284);
                                            }
                                            paintPanel(ad, n, n2 + offsetY, n3, array[i]);
                                            break;
                                        }
                                        default: {
                                            paintPanel(ad, n, n2, n3, array[i]);
                                            break;
                                        }
                                    }
                                    break drawn;
                                }
                                case 38: {
                                    switch (array[i][7]) {
                                        // Shown as icon 8 only once the list has scrolled past its
                                        // first cell; otherwise break fallback leaves the family
                                        // switch and lands on the plain paintPanel call.
                                        case 10: {
                                            if (firstColumn > 0) {
                                                drawGuiIcon(ad, n, n2, n3, array[i], 8);
                                                break;
                                            }
                                            break fallback;
                                        }
                                        case 11: {
                                            // Icon 9 shows while more cells lie beyond the eight
                                            // from firstColumn: with cellCount 12, firstColumn 3
                                            // gives 11 < 12 and shows it, while firstColumn 4
                                            // gives 12 and does not.
                                            if (firstColumn + 8 < cellCount) {
                                                drawGuiIcon(ad, n, n2, n3, array[i], 9);
                                                break;
                                            }
                                            break fallback;
                                        }
                                        default: {
                                            paintPanel(ad, n, n2, n3, array[i]);
                                            break;
                                        }
                                    }
                                    break drawn;
                                }
                            }
                            // Reached by families other than 4 and 38 and by arrows whose
                            // condition failed; the labelled break drawn skips it for everything
                            // else.
                            paintPanel(ad, n, n2, n3, array[i]);
                        }
                    }
                    // After the last list row the clip goes back to the whole screen.
                    if (array[i][7] == 3 && array[i][16] == 9) {
                        GLLib.setClip(ad, 0, 0, Screen.width, Screen.height);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Hit-tests the list records for event type n4 at the origin values n, n2 and n3, and returns
     * true as soon as one record takes the event. When b is false a hit is still reported but no
     * scroll, reset, selection change or sound happens, so a caller can ask whether a point is
     * live without acting on it.
     */
    private static boolean tryAction(final int n, final int n2, final int n3, final short[][] array, final int n4, final boolean b) {
        if (array == null) {
            return false;
        }
        // handleDrag runs for every event; event 0 is swallowed when it returns true, and event 2
        // reaches no record while a scroll is running, so that event does not also press a row.
        final boolean dragHandled = handleDrag(n4);
        switch (n4) {
            case 0: {
                if (dragHandled) {
                    return true;
                }
                break;
            }
            case 2: {
                if (scrollState != 0) {
                    return false;
                }
                break;
            }
        }
        // Walks from the last record to the first, so a record drawn on top is tested before those
        // beneath it.
        for (int i = array.length - 1; i >= 0; --i) {
            switch (array[i][0]) {
                // Image records go to checkItemHit and text records to handleTouchEntity; a hit on
                // either ends the walk.
                case 23: {
                    if (checkItemHit(n, n2, n3, array[i], n4)) {
                        return true;
                    }
                    break;
                }
                case 24: {
                    if (handleTouchEntity(n, n2, n3, array[i], n4)) {
                        return true;
                    }
                    continue;
                }
                case 27: {
                    boolean b2 = false;
                    final short[] array2 = array[i];
                    resolved: {
                        if (array2 != null) {
                            if (array2[5] == 5) {
                                switch (array2[7]) {
                                    case 12: {
                                        // Rows map to index pageOffset plus field 16, and only
                                        // indexes below 60 respond; the origin is shifted by
                                        // heldKey to match where the rows were drawn.
                                        final int n5 = pageOffset + array2[16];
                                        if (n5 < 60) {
                                            // After a drag past dragThreshold on event 3, the hit
                                            // is tested with false as the last argument; every
                                            // other case uses true.
                                            if (n4 == 3 && scrollPos > dragThreshold) {
                                                if (checkEntityHit(n, n2 + heldKey, n3, array2, n4, false)) {
                                                    // b gates only the effect; the hit counts either
                                                    // way, so the walk stops at this record.
                                                    if (b) {
                                                        resetSelection2();
                                                        GameState.playSound(23, 1);
                                                    }
                                                    b2 = true;
                                                    break;
                                                }
                                                break;
                                            }
                                            else if (checkEntityHit(n, n2 + heldKey, n3, array2, n4, true)) {
                                                if (b) {
                                                    resetSelection2();
                                                    GameState.playSound(23, 1);
                                                }
                                                b2 = true;
                                                break;
                                            }
                                            break;
                                        }
                                        else {
                                            break;
                                        }
                                    }
                                    // Other roles in family 5 only report the hit and change no
                                    // state here.
                                    default: {
                                        if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                            b2 = true;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            else {
                                // Records of families other than 5 and 38 never take the event.
                                if (array2[5] != 38) {
                                    break resolved;
                                }
                                switch (array2[7]) {
                                    case 7: {
                                        if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                            if (b) {
                                                // Role 7 resets the screen and plays sound 16 when b
                                                // allows it.
                                                resetScreen(false);
                                                GameState.playSound(16, 1);
                                            }
                                            b2 = true;
                                            break resolved;
                                        }
                                        break resolved;
                                    }
                                    // Back arrow: ignored mid-scroll; it scrolls back one step
                                    // while pageOffset is above 0, and at the top the event is
                                    // handed to selectItem instead.
                                    case 10: {
                                        if (scrollState != 0) {
                                            break resolved;
                                        }
                                        if (pageOffset > 0) {
                                            if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                                if (b) {
                                                    scrollBy(-SceneRenderer.scrollStep2);
                                                    GameState.playSound(23, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                        else {
                                            if (selectItem(n, n2, n3, array2, n4, true, false)) {
                                                if (b) {
                                                    GameState.playSound(24, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                    }
                                    case 11: {
                                        if (scrollState != 0) {
                                            break resolved;
                                        }
                                        // Forward arrow scrolls while a page of 10 still fits
                                        // under 60: pageOffset 49 gives 59 and scrolls, while
                                        // pageOffset 50 gives 60 and goes to selectItem.
                                        if (pageOffset + 10 < 60) {
                                            if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                                if (b) {
                                                    scrollBy(SceneRenderer.scrollStep2);
                                                    GameState.playSound(23, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                        else {
                                            if (selectItem(n, n2, n3, array2, n4, true, false)) {
                                                if (b) {
                                                    GameState.playSound(24, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                    }
                                    default: {
                                        if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                            b2 = true;
                                            break resolved;
                                        }
                                        break resolved;
                                    }
                                }
                            }
                        }
                    }
                    if (b2) {
                        return true;
                    }
                    continue;
                }
                // Kind 28 records with role 21 act like family 5 role 12 rows, but outside a drag
                // they answer only for indexes on the visible page, pageOffset up to pageOffset
                // plus 9.
                case 28: {
                    if (array[i][7] == 21) {
                        final int n6 = pageOffset + array[i][16];
                        if (n6 < 60) {
                            if (n4 == 3 && scrollPos > dragThreshold) {
                                if (checkEntityHit(n, n2 + heldKey, n3, array[i], n4, false)) {
                                    if (!b) {
                                        return true;
                                    }
                                    resetSelection2();
                                    GameState.playSound(23, 1);
                                    return true;
                                }
                            }
                            else if (n6 < pageOffset + 10) {
                                final boolean checkEntityHit = checkEntityHit(n, n2 + heldKey, n3, array[i], n4, true);
                                if (checkEntityHit) {
                                    if (!b) {
                                        return true;
                                    }
                                    resetSelection2();
                                    GameState.playSound(23, 1);
                                    return true;
                                }
                            }
                        }
                    }
                    continue;
                }
            }
        }
        return false;
    }
    
    /**
     * Opens the item list on the page whose group id equals group and, when itemId is found on
     * that page, scrolls to it and records it in focusIndex. Any placement or move in progress is
     * cancelled before GameState.changeState(8, transition) switches screens.
     */
    public static void startLevel(final int group, final int itemId, final boolean transition) {
        updateUnlocks();
        currentState[0] = 0;
        currentState[1] = 0;
        // A negative or unknown group leaves currentPage as it was; with duplicate ids the first
        // matching page wins.
        if (group >= 0) {
            for (int i = 0; i < groupIds.length; ++i) {
                if (group == groupIds[i]) {
                    currentPage = i;
                    break;
                }
            }
        }
        // Reset before the layout so the list opens at its top unless the requested item is found
        // below.
        firstColumn = 0;
        // Screens wider than 1024 get the 576 by 330 area with arguments 2 and 12, others the 384
        // by 178 area with 1 and 4; the scroll below depends on the same width test.
        if (Screen.width > 1024) {
            setupLayout(LayoutConstants.GRID_LARGE_X, LayoutConstants.GRID_LARGE_Y, 576, 330, 1, 1, itemCounts[currentPage], 2, 12, 96);
        }
        else {
            setupLayout(LayoutConstants.GRID_SMALL_X, LayoutConstants.GRID_SMALL_Y, 384, 178, 1, 1, itemCounts[currentPage], 1, 4, 96);
        }
        // Nothing is selected on entry, and the search covers only itemCounts[currentPage]
        // entries, so an id missing from the chosen page leaves the list unscrolled.
        selectedIndex = -1;
        if (itemId >= 0) {
            for (int j = 0; j < itemCounts[currentPage]; ++j) {
                if (itemIds2[currentPage][j] == itemId) {
                    // Item j is scrolled j / 2 steps on the wide layout and j steps on the narrow
                    // one: j equal to 5 gives 2 and 5 steps.
                    if (Screen.width > 1024) {
                        scrollBy(j / 2 * SceneRenderer.scrollStep2);
                    }
                    else {
                        scrollBy(j * SceneRenderer.scrollStep2);
                    }
                    // firstColumn is recomputed from the offset that scrollBy left in
                    // cellOffsets[0]; an offset of three steps yields 3.
                    SceneRenderer.firstColumn = SceneRenderer.cellOffsets[0] / SceneRenderer.scrollStep2;
                    SceneRenderer.autoFlicker = true;
                    SceneRenderer.flickerState = true;
                    SceneRenderer.focusIndex = j;
                    SceneRenderer.lastWorld = SceneRenderer.currentPage;
                    GameState.pendingFocus = false;
                    break;
                }
            }
        }
        // An interaction in state 2 or 1 is ended and its pending placement or move cancelled
        // before the screen changes.
        if (GameState.getInstance().state == 2) {
            GameState.endInteraction();
            GameState.getInstance().cancelPlacement();
        }
        else if (GameState.getInstance().state == 1) {
            GameState.endInteraction();
            GameState.getInstance().cancelMove();
        }
        // Clears the path start, requests state 8, and only then sets hiddenMarker to -10000.
        GameState.session.pathStart = -1;
        GameState.changeState(8, transition);
        hiddenMarker = -10000;
    }
    
    /**
     * Fills a rectangle coloured from fields 7, 8 and 9 unless isBlockedByFocus rejects the
     * record. The third and fourth fillRect arguments are computed as the far corner: origin plus
     * fields 1 and 2 plus the extents in fields 5 and 6.
     */
    private static void drawSprite(final ad ad, final int n, final int n2, final int n3, final short[] array) {
        if (array == null) {
            return;
        }
        if (isBlockedByFocus(1, n, array)) {
            return;
        }
        GLLib.setColor(array[7], array[8], array[9]);
        GLLib.fillRect(n2 + array[1], n3 + array[2], n2 + array[1] + array[5], n3 + array[2] + array[6]);
    }
    
    /**
     * Draws one record of the slot menu; rows use pageOffset plus field 16 as the slot index and
     * are shifted by heldKey so they follow the scroll, while headers and arrows stay fixed.
     */
    private static void drawEntry(final ad ad, final int n, final int n2, final int n3, final short[] array) {
        if (array == null) {
            return;
        }
        switch (array[5]) {
            case 5: {
                switch (array[7]) {
                    // A slot that exists is drawn as a panel; indexes at or past
                    // GameState.slotCount show icon 4 in its place.
                    case 2: {
                        if (pageOffset + array[16] < GameState.slotCount) {
                            paintPanel(ad, n, n2 + heldKey, n3, array);
                            break;
                        }
                        drawGuiIcon(ad, n, n2 + heldKey, n3, array, 4);
                        break;
                    }
                    // Drawn only for an existing slot whose getSlotValue is above 0.
                    case 8: {
                        final int n4 = pageOffset + array[16];
                        if (n4 < GameState.slotCount && GameState.getSlotValue(n4) > 0) {
                            paintPanel(ad, n, n2 + heldKey, n3, array);
                            break;
                        }
                        break;
                    }
                    case 6:
                    case 7: {
                        paintPanel(ad, n, n2 + heldKey, n3, array);
                        break;
                    }
                    case 1: {
                        // The first row sets the clip to the slot area, 464 by 168 on screens
                        // wider than 1024 and 380 by 168 otherwise.
                        if (array[16] == 0) {
                            if (Screen.width > 1024) {
                                GLLib.setClip(ad, LayoutConstants.SLOT_CLIP_LARGE_X, LayoutConstants.SLOT_CLIP_LARGE_Y, 464, 168);
                            }
                            else {
                                GLLib.setClip(ad, LayoutConstants.SLOT_CLIP_SMALL_X, LayoutConstants.SLOT_CLIP_SMALL_Y, 380, 168);
                            }
                        }
                        paintPanel(ad, n, n2 + heldKey, n3, array);
                        break;
                    }
                    default: {
                        paintPanel(ad, n, n2, n3, array);
                        break;
                    }
                }
                break;
            }
            case 38: {
                switch (array[7]) {
                    case 10: {
                        if (pageOffset > 0) {
                            drawGuiIcon(ad, n, n2, n3, array, 8);
                            break;
                        }
                        paintPanel(ad, n, n2, n3, array);
                        break;
                    }
                    case 11: {
                        // Counts against 16 entries with a page of 10, so the forward icon shows
                        // up to pageOffset 5: 5 plus 10 is 15, under 16.
                        if (pageOffset + 10 < 16) {
                            drawGuiIcon(ad, n, n2, n3, array, 9);
                            break;
                        }
                        paintPanel(ad, n, n2, n3, array);
                        break;
                    }
                    default: {
                        paintPanel(ad, n, n2, n3, array);
                        break;
                    }
                }
                break;
            }
            // Family 6 draws an icon whose frame number is the slot index itself, for existing
            // slots only.
            case 6: {
                final int n4 = pageOffset + array[16];
                if (n4 < GameState.slotCount) {
                    drawGuiIcon(ad, n, n2 + heldKey, n3, array, n4);
                    break;
                }
                break;
            }
            default: {
                paintPanel(ad, n, n2, n3, array);
                break;
            }
        }
    }
    
    /**
     * Draws an overlay's records in order with no scroll shift. Text records take their string
     * from GameState.getText at field 11 plus textOffsets[1], kind 28 goes to paintRect, and other
     * kinds are skipped.
     */
    private static void drawOverlays(final ad ad, final int n, final int n2, final int n3, final short[][] array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            switch (array[i][0]) {
                case 23: {
                    paintImage(ad, n, n2, n3, array[i]);
                    break;
                }
                case 24: {
                    drawGuiText(ad, n, n2, n3, array[i], GameState.getText(array[i][11] + GameState.textOffsets[1]));
                    break;
                }
                case 27: {
                    paintPanel(ad, n, n2, n3, array[i]);
                    break;
                }
                case 28: {
                    paintRect(ad, n, n2, n3, array[i]);
                    break;
                }
            }
        }
    }
    
    /**
     * Hit-tests the slot menu the way tryAction does the list, walking records last to first and
     * reporting without acting when b is false. A row tap toggles flipped for that slot against
     * currentValue: marking costs one unit and unmarking gives one back, kept within 0 to 5. The
     * confirm record writes the marks to GameState only when the budget differs from savedCount.
     */
    private static boolean tryFlip(final int n, final int n2, final int n3, final short[][] array, final int n4, final boolean b) {
        if (array == null) {
            return false;
        }
        final boolean dragHandled = handleDrag(n4);
        switch (n4) {
            case 0: {
                if (dragHandled) {
                    return true;
                }
                break;
            }
            case 2: {
                if (scrollState != 0) {
                    return false;
                }
                break;
            }
        }
        for (int i = array.length - 1; i >= 0; --i) {
            switch (array[i][0]) {
                case 23: {
                    if (checkItemHit(n, n2, n3, array[i], n4)) {
                        return true;
                    }
                    break;
                }
                case 24: {
                    if (handleTouchEntity(n, n2, n3, array[i], n4)) {
                        return true;
                    }
                    continue;
                }
                case 27: {
                    boolean b2 = false;
                    final short[] array2 = array[i];
                    resolved: {
                        if (array2 != null) {
                            if (array2[5] == 5) {
                                switch (array2[7]) {
                                    case 2: {
                                        // Only rows for existing slots, below GameState.slotCount,
                                        // respond.
                                        final int n5 = pageOffset + array2[16];
                                        if (n5 < GameState.slotCount) {
                                            if (n4 == 3 && scrollPos > dragThreshold) {
                                                if (checkEntityHit(n, n2 + heldKey, n3, array2, n4, false)) {
                                                    if (b) {
                                                        // With budget left the slot is marked and
                                                        // currentValue drops; with none, nothing is marked,
                                                        // animating is set from frame 0 and flickerState
                                                        // cleared. Example: currentValue 1, tapping slot 3
                                                        // marks it and leaves 0, tapping slot 4 then only
                                                        // starts the animation, and tapping slot 3 again
                                                        // unmarks it and restores 1.
                                                        if (!flipped[n5]) {
                                                            if (currentValue > 0) {
                                                                flipped[n5] = true;
                                                                --currentValue;
                                                                currentValue = GLLib.max(currentValue, 0);
                                                            }
                                                            else {
                                                                animating = true;
                                                                animFrame2 = 0;
                                                                flickerState = false;
                                                            }
                                                        }
                                                        else {
                                                            flipped[n5] = false;
                                                            ++currentValue;
                                                            currentValue = GLLib.min(currentValue, 5);
                                                        }
                                                        GameState.playSound(23, 1);
                                                    }
                                                    b2 = true;
                                                    break;
                                                }
                                                break;
                                            }
                                            else if (checkEntityHit(n, n2 + heldKey, n3, array2, n4, true)) {
                                                if (b) {
                                                    if (!flipped[n5]) {
                                                        if (currentValue > 0) {
                                                            flipped[n5] = true;
                                                            --currentValue;
                                                            currentValue = GLLib.max(currentValue, 0);
                                                        }
                                                        else {
                                                            animating = true;
                                                            animFrame2 = 0;
                                                            flickerState = false;
                                                        }
                                                    }
                                                    else {
                                                        flipped[n5] = false;
                                                        ++currentValue;
                                                        currentValue = GLLib.min(currentValue, 5);
                                                    }
                                                    GameState.playSound(23, 1);
                                                }
                                                b2 = true;
                                                break;
                                            }
                                            break;
                                        }
                                        else {
                                            break;
                                        }
                                    }
                                    default: {
                                        if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                            b2 = true;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            else {
                                if (array2[5] != 38) {
                                    break resolved;
                                }
                                switch (array2[7]) {
                                    case 7: {
                                        if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                            if (b) {
                                                resetScreen(false);
                                                GameState.playSound(16, 1);
                                            }
                                            b2 = true;
                                            break resolved;
                                        }
                                        break resolved;
                                    }
                                    case 10: {
                                        if (scrollState != 0) {
                                            break resolved;
                                        }
                                        if (pageOffset > 0) {
                                            if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                                if (b) {
                                                    scrollBy(-SceneRenderer.scrollStep2);
                                                    GameState.playSound(23, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                        else {
                                            if (selectItem(n, n2, n3, array2, n4, true, false)) {
                                                if (b) {
                                                    GameState.playSound(24, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                    }
                                    case 11: {
                                        if (scrollState != 0) {
                                            break resolved;
                                        }
                                        // Forward arrow scrolls while pageOffset plus 10 stays
                                        // under 16, so up to pageOffset 5; past that the tap goes
                                        // to selectItem.
                                        if (pageOffset + 10 < 16) {
                                            if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                                if (b) {
                                                    scrollBy(SceneRenderer.scrollStep2);
                                                    GameState.playSound(23, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                        else {
                                            if (selectItem(n, n2, n3, array2, n4, true, false)) {
                                                if (b) {
                                                    GameState.playSound(24, 1);
                                                }
                                                b2 = true;
                                                break resolved;
                                            }
                                            break resolved;
                                        }
                                    }
                                    default: {
                                        if (checkEntityHit(n, n2, n3, array2, n4, true)) {
                                            b2 = true;
                                            break resolved;
                                        }
                                        break resolved;
                                    }
                                }
                            }
                        }
                    }
                    if (b2) {
                        return true;
                    }
                    continue;
                }
                case 28: {
                    // Confirm record: while currentValue differs from savedCount, a hit zeroes
                    // each marked slot through setSlot, clears its mark, stores the new count and
                    // resets the screen with sound 35. When the counts match, the record only goes
                    // through selectItem with sound 24.
                    if (array[i][7] == 19) {
                        if (currentValue != GameState.savedCount) {
                            final boolean checkEntityHit2 = checkEntityHit(n, n2, n3, array[i], n4, true);
                            if (checkEntityHit2) {
                                if (!b) {
                                    return true;
                                }
                                if (currentValue != GameState.savedCount) {
                                    // All 16 marks are scanned, including slots scrolled out of
                                    // view, and each is cleared so no mark survives the commit.
                                    for (int j = 0; j < flipped.length; ++j) {
                                        if (flipped[j]) {
                                            GameState.setSlot(j, 0);
                                            flipped[j] = false;
                                        }
                                    }
                                    GameState.setSavedCount(currentValue);
                                    resetScreen(false);
                                    GameState.playSound(35, 1);
                                }
                                return true;
                            }
                        }
                        else if (selectItem(n, n2, n3, array[i], n4, true, false)) {
                            if (!b) {
                                return true;
                            }
                            GameState.playSound(24, 1);
                            return true;
                        }
                    }
                    continue;
                }
            }
        }
        return false;
    }
    
    /**
     * Loads world n with the text for textId; a negative textId does nothing.
     */
    public static void openWorld(final int n, final int textId, final boolean b) {
        if (textId >= 0) {
            loadWorld(n, GameState.getText(textId), true, false, false);
        }
    }
}
