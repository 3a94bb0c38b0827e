/*
 * Hit-tests and draws the elements of screen layout lists, where each element is a short array
 * whose slot 0 holds its kind (23, 20, 24, 25, 27 or 28), slots 1 and 2 a position, slot 7 a
 * subtype and slot 16 a row index. Input goes through applyListAction and resolveMenuAction. Both
 * walk a list from its last element to its first and stop at the first hit, then either only
 * report it or, when asked, change game state and play a sound. drawItemList, drawEntryList and
 * drawShopElement walk forward and choose, per element, between paintPanel, paintRect,
 * drawGuiSprite and drawGuiSpriteIndex. The methods share static scroll and selection state
 * (pageOffset, firstColumn, currentPage, offsetY, heldKey, selectedIndex, focusIndex,
 * flickerState) that must be set before drawing or testing. Drawing opens a clip region at a
 * list's first row and widens it back to the whole screen at a marked last row, so rows must be
 * drawn in list order.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.Graphics;

/**
 * Implements DeviceFlags and LayoutOffsets so their constants, such as the click-sound switch and
 * the clip origins of scrolling lists, can be read directly.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    // Layout element lists, indexed by screen
    private static short[][][] commandTable = null;
    // Sprite cache, filled on demand
    private static SpriteEntry[][] spriteCache = null;
    // Shop item ids per page, and the number of items on each page
    private static short[][] shopItems;
    /**
     * Bounds every row index built as firstColumn plus slot 16: rows at or past
     * shopItemCounts[currentPage] are not drawn by the checks that compare against it.
     */
    private static short[] shopItemCounts;

    // Item collision & selection
    public static int selectedIndex = -1;        // selected item index

    /**
     * Cleared at the start of resolveMenuAction; checkItemHit in sub-mode 3 only ever sets it to
     * true, so after a scan it tells whether any kind-23 element was under the pointer.
     */
    private static boolean actionFlag = false;


    /**
     * Row index, already including firstColumn, that drawShopElement highlights while autoFlicker
     * and flickerState are both true; applyListAction resets it to -1 after anchoring.
     */
    private static int focusIndex = -1;
    /**
     * Selects what a hit on a subtype-4 kind-28 element does in applyListAction: true anchors at
     * the touch point, false opens the purchase popup.
     */
    private static boolean firstPass = true;
    /**
     * Passed unchanged to setAnchor together with currentItemIndex.
     */
    private static int dialogId = -1;
    /**
     * Item passed to setAnchor and to the purchase popup when a subtype-4 element is activated.
     */
    private static int currentItemIndex = -1;
    /**
     * Enables the blinking highlight of the focused shop row; applyListAction switches it off when
     * it anchors.
     */
    static boolean autoFlicker = false;

    /**
     * Shop page index into shopItems and shopItemCounts; a page tab is drawn raised when its slot
     * 16 equals this value.
     */
    static int currentPage = 0;
    /**
     * Horizontal scroll of the shop row list: added to each element's slot 16 to get the item
     * index, and the left arrow is drawn only while it is above zero.
     */
    private static int firstColumn = 0;
    /**
     * Vertical shift added to the drawing offset of shop rows and to y when hit-testing subtype-4
     * kind-28 elements, so taps line up with the shifted rows.
     */
    private static int offsetY = 0;


    /**
     * Number substituted into kind-24 texts whose slot 13 is 2, and compared with
     * GameState.selectedSlot to choose how subtype-19 markers are drawn.
     */
    private static int currentValue = 0;
    /**
     * Extra offset added to the third drawing argument of scrolling rows in drawItemList and
     * drawEntryList; fixed elements such as arrows are drawn without it.
     */
    private static int heldKey = 0;
    /**
     * Index into CityMap.storeFlags; a flag of 1 there is passed as the last argument when the
     * purchase popup opens.
     */
    private static int focusIndex2 = -1;
    /**
     * Set from slot 16 of the touched element and used as an index into GameState.slotOwned, so it
     * must stay within that array's range.
     */
    public static int currentLevel = -1;

    /**
     * First visible entry of the scrolling lists. Each row shows pageOffset plus its slot 16, and
     * rows at or past the list size are skipped. For example, pageOffset 52 and row 9 give 61,
     * which is not below 60, so nothing is drawn.
     */
    private static int pageOffset = 0;

    /**
     * When false, blinking elements are left out of the frame: kind-24 texts with slot 13 equal to
     * 2, and the focused shop row highlight.
     */
    private static boolean flickerState = true;

    /**
     * While true, applyListAction ignores the element list, sends input to resolveCommand and
     * reports every event as handled.
     */
    public static boolean modalOpen = false;
    /**
     * resolveMenuAction scans only while this is true and helpPage is non-zero. helpPage then
     * decides which kind-28 buttons respond: page 1 answers to slot 16 value 5, page 2 to 3 and 4,
     * page 3 to 6 and 7.
     */
    public static boolean overlayActive;
    public static int helpPage = 0;  // overlay button set (0 = none, 1-3)

    /**
     * Per-slot flag read by drawEntryList for subtype-18 rows, indexed by pageOffset plus the
     * row's slot 16 and only after that slot is checked against GameState.slotCount.
     */
    private static boolean[] flipped = new boolean[16];


    /**
     * Adjustment for the copied element drawn in shop case 22: entry 0 is added, together with
     * offsetY, to slot 1, entry 1 is added to slot 2, and entry 2 replaces the subtype in slot 7.
     */
    private static short[] itemOffsets;

    /**
     * extraValueA, extraValueB and extraValueC override the sounds of the overlay buttons in
     * resolveMenuAction when above zero. Otherwise the fixed defaults 35, 16 and 35 are played.
     */
    private static int extraValueA = 0;
    private static int extraValueB = 0;
    private static int extraValueC = 0;

    

    // Rendering functions:

    private static boolean applyItemAction(int x, int y, int width, short[] subList, int state, boolean apply) {
        // Tests one element against the pointer and returns true on a hit. Actions run only when
        // apply is true, so the same call can probe without side effects. Slot 16 chooses the
        // behaviour: values 0 to 2 are world slots, 3 is a tutorial-only entry, anything else is a
        // plain hit test. A null element returns false.
        boolean ret = true;
        if (subList == null) {
            ret = false;
        } else {
            // For values 0 to 2, slot 16 doubles as the index into GameState.slotOwned.
            switch (subList[16]) {
                case 0:
                case 1:
                case 2:
                    // An unowned slot while an effect or the tutorial is active is only
                    // selectable: selectItem decides the hit, and the worlds are not opened or
                    // bought here.
                    if (!GameState.slotOwned[subList[16]] && (anyEffectActive() || GameState.tutorialMode)) {
                        if (selectItem(x, y, width, subList, state, true, false)) {
                            if (apply) {
                                GameState.playSound(24, 1);
                            }
                            return ret;
                        }
                        break;
                    }
                    // A hit returns true even when apply is false, so callers can ask whether the
                    // pointer is over this element without triggering anything.
                    if (checkEntityHit(x, y, width, subList, state, true)) {
                        if (apply) {
                            currentLevel = subList[16];
                            if (GameState.slotOwned[currentLevel]) {
                                // An owned slot opens its world directly; the click sound plays
                                // only when the device flag allows it.
                                openWorld(2, 13338, true);
                                if (DeviceFlags.useClickSound) {
                                    GameState.playSound(23, 1);
                                }
                                return ret;
                            }
                            // An unowned slot outside the tutorial stores its number one-based, so
                            // slot 2 becomes pendingSlot 3. It then resets the slot data, pushes
                            // state 18 and switches to state 5.
                            if (!GameState.tutorialMode && !anyEffectActive()) {
                                GameState.pendingSlot = currentLevel + 1;
                                GameState.resetSlotData();
                                GameState.pushState(18);
                                GameState.setState(5, true);
                                if (DeviceFlags.useClickSound) {
                                    GameState.playSound(23, 1);
                                }
                                return ret;
                            }
                        }
                        return ret;
                    }
                    break;
                case 3:
                    // Value 3 reacts only in tutorial mode or while an effect is active; otherwise
                    // it reports no hit at once, without a hit test.
                    if (!GameState.tutorialMode && !anyEffectActive()) {
                        return false;
                    }
                    if (checkEntityHit(x, y, width, subList, state, true)) {
                        if (apply) {
                            currentLevel = subList[16];
                            GameState.setState(19, true);
                            GameState.playSound(16, 1);
                        }
                        return ret;
                    }
                    break;
                default:
                    if (checkEntityHit(x, y, width, subList, state, true)) {
                        return ret;
                    }
                    break;
            }
            // Reached only when the chosen branch found no hit, so the result becomes false.
            ret = false;
        }
        return ret;
    }

    /**
     * Routes one pointer event to the element list and returns whether something took it. doAction
     * false only asks whether an element would react. Kinds 23, 20 and 24 are delegated to their
     * own hit tests, kind 27 to checkEntityHit. Only subtype-4 kind-28 elements are handled here.
     * A null list returns false before the modal check.
     */
    private static boolean applyListAction(int x, int y, int width, short[][] list, int subMode, boolean doAction) {
        if (list == null) {
            return false;
        }
        if (modalOpen) {
            // Of resolveCommand's results only 2 acts: it marks the tutorial as waiting and
            // returns to the current state. Every other result still counts as handled.
            switch (resolveCommand(36, y, width, subMode, doAction)) {
                case 2:
                    GameState.tutorialWaiting = true;
                    GameState.returnToState(GameState.currentState);
                    break;
            }
            return true;
        }
        // Topmost elements are tested first
        int idx = list.length-1;
        while (idx >= 0) {
            switch (list[idx][0]) {
                case 23:
                    if (checkItemHit(x, y, width, list[idx], subMode)) {
                        return true;
                    }
                    break;
                case 20:
                    if (checkTouch(x, y, width, list[idx], subMode)) {
                        return true;
                    }
                    break;
                case 24:
                    if (handleTouchEntity(x, y, width, list[idx], subMode)) {
                        return true;
                    }
                    break;
                case 27:
                	// A kind-27 element with slot 5 equal to 38 and subtype 7 does more than a hit
                	// test: when acting, it re-enters the current state and plays sound 16.
                	if ((list[idx][5] == 38) && (list[idx][7] == 7)) {
                		if (checkEntityHit(x, y, width, list[idx], subMode, true)) {
                			if (!doAction) {
                			    return true;
                			}
                			GameState.setState(GameState.currentState, false);
                            GameState.playSound(16, 1);
                            return true;
                		}
                		break;
                    }
                    if (checkEntityHit(x, y, width, list[idx], subMode, false)) {
                        return true;
                    }
                    break;
                case 28:
                    // y is shifted by offsetY because these elements are drawn shifted by the same
                    // amount in the shop list.
                    if (list[idx][7] == 4 && checkEntityHit(x, y + offsetY, width, list[idx], subMode, true)) {
                        if (!doAction) {
                            return true;
                        }
                        // With firstPass set, the hit anchors at x and stops the blinking focus.
                        // Otherwise the current state is pushed so the popup, opened in state 25,
                        // sits on top of it.
                        if (firstPass) {
                            GameState.setState(GameState.currentState, false);
                            setAnchor(x, list[idx], dialogId, currentItemIndex);
                            autoFlicker = false;
                            focusIndex = -1;
                        } else {
                        	GameState.pushState(GameState.currentState);
                            GameState.setState(25, true);
                            GameState.getPurchasePopup().open(currentItemIndex, -1, -1, CityMap.storeFlags[focusIndex2] == 1);
                        	GameState.playSound(35, 1);
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
            idx--;
        }
        return false;
    }

    /**
     * Handles input for the help overlay drawn from command table entry 64. Return values: 0 means
     * nothing, 1 a hit found while only probing, 2 to 6 a button pressed with doAction set. Kinds
     * 23, 24 and 27 return 1 only when doAction is true; a probe hit on them ends the scan with 0.
     * Probe hits on kind-28 buttons return 1. The x, y and width arguments are not used by this
     * code.
     */
    public static int resolveMenuAction(int x, int y, int width, int state, boolean doAction) {
        boolean result = false;
        short[][] list = commandTable[64];
        if (list != null && overlayActive && helpPage != 0) {
            // Reset here so the latching done by checkItemHit in sub-mode 3 reflects only this
            // scan.
            actionFlag = false;
            int j = list.length-1;
            // The label lets a hit inside the switch end the whole downward scan rather than just
            // the switch.
            scan:
            while (j >= 0) {
                switch (list[j][0]) {
                    case 23:
                        result = checkItemHit(64, 0, 0, list[j], state);
                        if (result) {
                            if (doAction) {
                                return 1;
                            }
                            break scan;
                        }
                        break;
                    case 24:
                        if (handleTouchEntity(64, 0, 0, list[j], state)) {
                            if (doAction) {
                                return 1;
                            }
                            break scan;
                        }
                        break;
                    case 27:
                        result = checkEntityHit(64, 0, 0, list[j], state, doAction);
                        if (result) {
                            if (doAction) {
                                return 1;
                            }
                            break scan;
                        }
                        break;
                    case 28: {
                        // Buttons are keyed by slot 16 and only count on their own helpPage. For
                        // example, on page 3 a hit on value 7 with doAction and extraValueB at 0
                        // plays sound 16 and returns 6.
                        short[] sa = list[j];
                        int action;
                        if (sa != null) {
                            switch (sa[16]) {
                                case 3:
                                    if (helpPage == 2 && checkEntityHit(64, 0, 0, sa, state, true)) {
                                        if (!doAction) {
                                            action = 1;
                                            break;
                                        }
                                        if (extraValueA > 0) {
                                            GameState.playSound(extraValueA, 1);
                                        } else {
                                            GameState.playSound(35, 1);
                                        }
                                        action = 3;
                                        break;
                                    }
                                    action = 0;
                                    break;
                                case 4:
                                    if (helpPage == 2 && checkEntityHit(64, 0, 0, sa, state, true)) {
                                        if (!doAction) {
                                            action = 1;
                                            break;
                                        }
                                        if (extraValueB > 0) {
                                            GameState.playSound(extraValueB, 1);
                                        } else {
                                            GameState.playSound(16, 1);
                                        }
                                        action = 4;
                                        break;
                                    }
                                    action = 0;
                                    break;
                                case 5:
                                    if (helpPage == 1 && checkEntityHit(64, 0, 0, sa, state, true)) {
                                        if (!doAction) {
                                            action = 1;
                                            break;
                                        }
                                        if (extraValueC > 0) {
                                            GameState.playSound(extraValueC, 1);
                                        } else {
                                            GameState.playSound(35, 1);
                                        }
                                        action = 2;
                                        break;
                                    }
                                    action = 0;
                                    break;
                                case 6:
                                    if (helpPage == 3 && checkEntityHit(64, 0, 0, sa, state, true)) {
                                        if (!doAction) {
                                            action = 1;
                                            break;
                                        }
                                        if (extraValueA > 0) {
                                            GameState.playSound(extraValueA, 1);
                                        } else {
                                            GameState.playSound(35, 1);
                                        }
                                        action = 5;
                                        break;
                                    }
                                    action = 0;
                                    break;
                                case 7:
                                    if (helpPage == 3 && checkEntityHit(64, 0, 0, sa, state, true)) {
                                        if (!doAction) {
                                            action = 1;
                                            break;
                                        }
                                        if (extraValueB > 0) {
                                            GameState.playSound(extraValueB, 1);
                                        } else {
                                            GameState.playSound(16, 1);
                                        }
                                        action = 6;
                                        break;
                                    }
                                    action = 0;
                                    break;
                                default:
                                    action = 0;
                                    break;
                            }
                        } else {
                            action = 0;
                        }
                        // A non-zero action ends the scan at once; zero moves on to the next
                        // element below.
                        if (action != 0) {
                            return action;
                        }
                        break;
                    }
                    default:
                        break;
                }
                j--;
            }
        }
        // Also returned when the list is null, the overlay is inactive or helpPage is 0.
        return 0;
    }

    /**
     * Pointer test for kind-23 elements. The second and third arguments are added to slots 1 and 2
     * of the element, slots 5 and 6 give the rectangle size, and the first argument is only passed
     * to isBlockedByFocus. Only elements whose slot 10 is 1 can be hit.
     */
    private static boolean checkItemHit(int state, int x, int width, short[] subFlags, int subMode) {
    	boolean result = false;
        if (subFlags != null) {
            if (!isBlockedByFocus(2, state, subFlags)) {
                if (subFlags[10] == 1) {
                    result = GLLib.isPointerInRect(subFlags[1] + x,
                            subFlags[2] + width, subFlags[5], subFlags[6]);
                    // Sub-mode 3 never reports a hit: it only latches actionFlag once any element
                    // matched. Sub-mode 0 reports a hit only while GameState.touchState is
                    // non-zero.
                    switch (subMode) {
                        case 3:
                            actionFlag = actionFlag ? actionFlag : result;
                            return false;
                        default:
                            if (subMode != 0 || GameState.touchState != 0) {
                                return result;
                            }
                            return false;
                    }
                }
                return false;
            }
            return false;
        }
        return result;
    }

    /**
     * Gives the subtype in slot 7 for kinds 27 and 28, and -1 for other kinds or a null element.
     */
    private static int getItemSubtype(short[] itemState) {
    	int sub = -1;
        if (itemState != null) {
            switch (itemState[0]) {
                case 27:
                    sub = itemState[7];
                    break;
                case 28:
                    sub = itemState[7];
                    break;
            }
        }
        return sub;
    }

    /**
     * Scratch copies let an element be drawn with changed slots without altering the layout table.
     * Each copy only holds elements up to its own length.
     */
    private static short[] buffInfo = new short[18];
    private static short[] scratchBuf = new short[25];

    /**
     * Draws a list of 60 paged entries with ten rows shown from pageOffset. Inside the nested
     * switches, continue moves on to the next element, while break falls through to the plain
     * paintPanel at the end. So an arrow that should not appear is still drawn as an ordinary
     * panel.
     */
    private static void drawItemList(Graphics g, int subMode, int state,
    		int subState, short[][] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                switch (list[i][0]) {
                    case 23:
                        paintImage(g, subMode, state, subState, list[i]);
                        break;
                    case 24:
                        drawGuiText(g, subMode, state, subState, list[i], null);
                        break;
                    case 27: {
                        short[] itemState = list[i];
                        if (itemState != null) {
                            switch (itemState[5]) {
                                case 5:
                                    switch (itemState[7]) {
                                        case 1:
                                            if (itemState[16] == 0) {
                                                // The first row opens a 380 by 168 clip at the list
                                                // origin, so scrolled rows are cut at the list frame
                                                // until the reset further down.
                                                GLLib.setClip(g, LayoutOffsets.listClipX, LayoutOffsets.listClipY, 380, 168);
                                            }
                                            paintPanel(g, subMode, heldKey + state, subState, itemState);
                                            continue;
                                        case 12:
                                            if (pageOffset + itemState[16] < 60) {
                                                paintPanel(g, subMode, heldKey + state, subState, itemState);
                                            }
                                            continue;
                                        default:
                                            paintPanel(g, subMode, state, subState, itemState);
                                            continue;
                                    }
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
                                case 35: {
                                    // Example: slot 13 gives sprite 13 / 4 + 21 = 24, frame 13 % 4
                                    // = 1.
                                    int slot = pageOffset + itemState[16];
                                    if (slot < 60) {
                                        // four frames per sprite, starting at sprite 21
                                        drawGuiSprite(g, subMode, state + heldKey, subState, itemState, (slot / 4) + 21, slot % 4, -1);
                                    }
                                    continue;
                                }
                                case 38:
                                    switch (itemState[7]) {
                                        case 10:
                                            if (pageOffset > 0) {
                                                drawGuiSpriteIndex(g, subMode, state, subState, itemState, 8);
                                                continue;
                                            }
                                            break;
                                        case 11:
                                            // Ten rows are visible, so the forward arrow shows
                                            // only while more entries follow the visible page;
                                            // pageOffset 50 gives 60, and the arrow is not shown.
                                            if (pageOffset + 10 < 60) {
                                                drawGuiSpriteIndex(g, subMode, state, subState, itemState, 9);
                                                continue;
                                            }
                                            break;
                                        default:
                                            paintPanel(g, subMode, state, subState, itemState);
                                            continue;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            paintPanel(g, subMode, state, subState, itemState);
                        }
                        break;
                    }
                    case 28:
                        // Subtype-21 markers are drawn only for existing entries. The one with row
                        // index 11 widens the clip back to the full screen, which ends the clipped
                        // list region.
                        if (21 == list[i][7]) {
                            if (pageOffset + list[i][16] < 60) {
                                paintRect(g, subMode, heldKey + state, subState, list[i]);
                            }
                            if (list[i][16] == 11) {
                                GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws one element of the shop screen, chosen by slot 5 (group) and slot 7 (subtype). Rows
     * use firstColumn plus slot 16 as the index into shopItems[currentPage]. Some rows are drawn
     * shifted by offsetY, and several only appear when the item, the current page or the offer
     * state allows. A null element draws nothing.
     */
    private static void drawShopElement(Graphics g, int subMode, int state, int subState, short[] item) {
        if (item != null) {
            switch (item[5]) {
                case 1:
                    // Subtype 29 stays hidden until the feature is unlocked. For non-premium
                    // players subtype 2 is replaced by sprite 12.
                    if (item[7] == 29 && !GameState.isFeatureUnlocked()) {
                        return;
                    }
                    if (!GameState.isPremium && 2 == item[7]) {
                        drawGuiSpriteIndex(g, subMode, state, subState, item, 12);
                        return;
                    }
                    paintPanel(g, subMode, state, subState, item);
                    return;
                case 4:
                    switch (item[7]) {
                        case -1:
                            if (item[8] >= 0) {
                                switch (item[8]) {
                                    case 0: {
                                        int index = firstColumn + item[16];
                                        if (index < shopItemCounts[currentPage]) {
                                            // The item's sprite is chosen by its group plus 53. If
                                            // that cache entry is not loaded yet, the plain panel
                                            // is drawn in its place.
                                            int spriteIndex = itemSpriteGroup(shopItems[currentPage][index]) + 53;
                                            if (spriteCache[spriteIndex][0] == null) {
                                                paintPanel(g, subMode, offsetY + state, subState, item);
                                                return;
                                            }
                                            drawGuiSprite(g, subMode, state + offsetY, subState, item, spriteIndex, 0, -1);
                                        }
                                        return;
                                    }
                                    default:
                                        return;
                                }
                            }
                            return;
                        case 0: {
                            // The first row sets the clip. Screens wider than 1024 use the larger
                            // 576 by 330 area, others 384 by 178.
                            if (item[16] == 0) {
                                if (GameConfig.screenWidth > 1024) {
                                    GLLib.setClip(g, LayoutOffsets.shopClipXLarge, LayoutOffsets.shopClipYLarge, 576, 330);
                                } else {
                                    GLLib.setClip(g, LayoutOffsets.shopClipX, LayoutOffsets.shopClipY, 384, 178);
                                }
                            }
                            int index = firstColumn + item[16];
                            if (index < shopItemCounts[currentPage]) {
                                // Items whose attribute for the current city (cityIndex plus 6) is
                                // zero get the plain panel; others are drawn as frame 28.
                                if (CityMap.getItemAttribute(shopItems[currentPage][index], GameState.cityIndex + 6) == 0) {
                                    paintPanel(g, subMode, offsetY + state, subState, item);
                                    return;
                                }
                                drawGuiSprite(g, subMode, state + offsetY, subState, item, -1, 28, 1);
                            }
                            return;
                        }
                        case 2:
                            if (firstColumn + item[16] == selectedIndex) {
                                paintPanel(g, subMode, offsetY + state, subState, item);
                            }
                            return;
                        case 3: {
                            int index = firstColumn + item[16];
                            // Rows are skipped for certain item ids on pages 0, 4 and 5, for
                            // positions past the page count, and for the selected row. In menu 16
                            // the panel is drawn with the disabled palette and render mode 9 is
                            // set afterwards.
                            if (currentPage == 0 && CityMap.getItemAttribute(shopItems[currentPage][index], 33) == 0
                                    || currentPage == 4 && shopItems[currentPage][index] == 300
                                    || currentPage == 5 && (shopItems[currentPage][index] == 700 || shopItems[currentPage][index] == 701)
                                    || index >= shopItemCounts[currentPage]
                                    || index == selectedIndex) {
                                return;
                            }
                            if (GameState.currentMenu == 16) {
                                setDisabledPalette();
                            }
                            paintPanel(g, subMode, offsetY + state, subState, item);
                            if (GameState.currentMenu == 16) {
                                GLLib.setRenderMode(9);
                            }
                            return;
                        }
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // Page tabs: the active one is drawn raised
                            if (currentPage == item[16]) {
                                drawGuiSpriteIndex(g, subMode, state, subState - 15, item, item[7] + 8);
                                if (item[7] == 10 && GameState.hasNotification() && !GameState.tutorialMode) {
                                    SpriteEntry entry = spriteCache[47][0];
                                    (entry == null ? GameState.loadSprite(49) : entry).getSprite().paintFrame(g, 56, item[1], item[2], 0);
                                }
                                return;
                            }
                            // While the tutorial waits, one tab is hidden at step 9 (subtype 6)
                            // and another at step 24 (subtype 5).
                            if (GameState.tutorialMode && GameState.tutorialWaiting
                                    && (GameState.tutorialStep == 9 && item[7] == 6 || GameState.tutorialStep == 24 && item[7] == 5)) {
                                return;
                            }
                            paintPanel(g, subMode, state, subState, item);
                            if (item[7] == 10 && GameState.hasNotification() && !GameState.tutorialMode) {
                                SpriteEntry entry = spriteCache[47][0];
                                (entry == null ? GameState.loadSprite(49) : entry).getSprite().paintFrame(g, 56, item[1], item[2] + 15, 0);
                            }
                            return;
                        case 21:
                            return;
                        case 22:
                            // Any exception in this branch, such as a row index past the page's
                            // items, just skips the element.
                            try {
                                int index = firstColumn + item[16];
                                if (index != selectedIndex && currentPage == 0
                                        && CityMap.getItemAttribute(shopItems[currentPage][index], 33) != 0
                                        && isItemUnlocked(shopItems[currentPage][index])) {
                                    // Drawn from a copy so the offsets and the substituted subtype
                                    // from itemOffsets do not change the stored layout element.
                                    GLLib.arraycopy(item, 0, buffInfo, 0, item.length);
                                    buffInfo[1] += offsetY + itemOffsets[0];
                                    buffInfo[2] += itemOffsets[1];
                                    buffInfo[7] = itemOffsets[2];
                                    paintPanel(g, subMode, state, subState, buffInfo);
                                }
                                return;
                            } catch (Exception ex) {
                                return;
                            }
                        case 26: {
                            int index = firstColumn + item[16];
                            // Item 703 never gets this overlay. On page 5, items 700 and 701 get
                            // it only once CityMap reports the expansion unlocked.
                            if (shopItems[currentPage][index] != 703 && index < shopItemCounts[currentPage]
                                    && (currentPage != 5 || (CityMap.isExpansionUnlocked()
                                    || shopItems[currentPage][index] != 700 && shopItems[currentPage][index] != 701)
                                    && (shopItems[currentPage][index] != 703 || !GameState.specialOfferTaken))) {
                                if (CityMap.getItemAttribute(shopItems[currentPage][index], GameState.cityIndex + 6) == 0) {
                                    paintPanel(g, subMode, offsetY + state, subState, item);
                                    return;
                                }
                                drawGuiSpriteIndex(g, subMode, state + offsetY, subState, item, 27);
                            }
                            return;
                        }
                        case 41: {
                            int index = firstColumn + item[16];
                            // The focused row blinks: it is drawn only on frames where
                            // flickerState is true.
                            if (autoFlicker && flickerState && index == focusIndex) {
                                paintPanel(g, subMode, state, subState, item);
                            }
                            return;
                        }
                        case 42:
                            try {
                                int index = firstColumn + item[16];
                                if (selectedIndex != index && index < shopItemCounts[currentPage]
                                        && !isItemUnlocked(shopItems[currentPage][index])) {
                                    // Locked rows get the plain panel for premium players outside
                                    // page 3, and sprite 31 otherwise.
                                    if (GameState.isPremium && currentPage != 3) {
                                        paintPanel(g, subMode, offsetY + state, subState, item);
                                    } else {
                                        drawGuiSpriteIndex(g, subMode, state + offsetY, subState, item, 31);
                                    }
                                }
                                // the last visible item resets the clip
                                int lastRow = GameConfig.screenWidth > 1024 ? 13 : 4;
                                if (item[16] == lastRow) {
                                    GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                }
                                return;
                            } catch (Exception ex) {
                                return;
                            }
                        default:
                            paintPanel(g, subMode, state, subState, item);
                            return;
                    }
                case 38:
                    switch (item[7]) {
                        case 10:
                            if (firstColumn > 0) {
                                drawGuiSpriteIndex(g, subMode, state, subState, item, 8);
                                return;
                            }
                            break;
                        case 11:
                            // Twelve columns are visible on screens wider than 1024 and four
                            // otherwise. With 7 items and firstColumn 3 on a small screen, 3 + 4 =
                            // 7 is not below 7, so no forward arrow.
                            if ((GameConfig.screenWidth > 1024 ? 12 : 4) + firstColumn < shopItemCounts[currentPage]) {
                                drawGuiSpriteIndex(g, subMode, state, subState, item, 9);
                                return;
                            }
                            break;
                        case 87: {
                            int index = firstColumn + item[16];
                            // The offer badge falls through to the final paintPanel only for item
                            // 703 while the offer is untaken, available, unexpired and has a
                            // non-empty id; otherwise nothing is drawn.
                            if (shopItems[currentPage][index] == 703 && !GameState.specialOfferTaken && GameState.isOfferAvailable()
                                    && GameState.offerExpiry > 0L && GameState.offerId != null
                                    && !GameState.offerId.equals("")) {
                                break;
                            }
                            return;
                        }
                        default:
                            paintPanel(g, subMode, state, subState, item);
                            return;
                    }
                    break;
                case 47:
                    // Group 47 draws only subtype 54, and only under the same offer conditions
                    // minus the expiry check; every other group-47 element is skipped.
                    if (item[7] == 54) {
                        int index = firstColumn + item[16];
                        if (shopItems[currentPage][index] == 703 && !GameState.specialOfferTaken && GameState.isOfferAvailable()
                                && GameState.offerId != null && !GameState.offerId.equals("")) {
                            break;
                        }
                    }
                    return;
                default:
                    break;
            }
            paintPanel(g, subMode, state, subState, item);
        }
    }

    /**
     * Writes x and y into the first two entries of p.
     */
    private static void setPoint(int[] p, int x, int y) {
        p[0] = x;
        p[1] = y;
    }

    /**
     * Draws a list of GameState.slotCount slots, ten rows at a time from pageOffset, with heldKey
     * added to the third drawing argument for scrolled rows. As in drawItemList, continue goes to
     * the next element and break falls through to the final paintPanel.
     */
    private static void drawEntryList(Graphics g, int state, int subState, int mode, short[][] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                switch (list[i][0]) {
                    case 23:
                        paintImage(g, state, subState, mode, list[i]);
                        break;
                    case 24:
                        // Texts with slot 13 equal to 2 show currentValue in place of their
                        // parameter and disappear on frames where flickerState is false.
                        if (2 == list[i][13]) {
                            if (flickerState) {
                                drawGuiText(g, state, subState, mode, list[i], GLLib.replaceParam(GameState.getString(list[i][11]), String.valueOf(currentValue)));
                            }
                            break;
                        }
                        drawGuiText(g, state, subState, mode, list[i], null);
                        break;
                    case 25: {
                        // Each label shows the value of slot pageOffset plus its row index,
                        // formatted by GameState.formatNumber. The row with index 11 restores the
                        // full-screen clip after the list.
                        int slot = pageOffset + list[i][13];
                        if (slot < GameState.slotCount) {
                            drawLabel(g, state, subState + heldKey, mode, list[i], GameState.formatNumber(GameState.getSlotValue(slot), 3));
                        }
                        if (list[i][13] == 11) {
                            GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        }
                        break;
                    }
                    case 27: {
                        short[] itemState = list[i];
                        if (itemState != null) {
                            switch (itemState[5]) {
                                case 5:
                                    switch (itemState[7]) {
                                        case 1:
                                            // The first row opens a 380 by 172 clip at the slot
                                            // list origin.
                                            if (itemState[16] == 0) {
                                                GLLib.setClip(g, LayoutOffsets.slotListClipX, LayoutOffsets.slotListClipY, 380, 172);
                                            }
                                            paintPanel(g, state, heldKey + subState, mode, itemState);
                                            continue;
                                        case 2:
                                            // Rows past the last slot are drawn with sprite 4
                                            // instead of the normal panel.
                                            if (pageOffset + itemState[16] < GameState.slotCount) {
                                                paintPanel(g, state, heldKey + subState, mode, itemState);
                                                continue;
                                            }
                                            drawGuiSpriteIndex(g, state, subState + heldKey, mode, itemState, 4);
                                            continue;
                                        case 6:
                                        case 7:
                                            paintPanel(g, state, heldKey + subState, mode, itemState);
                                            continue;
                                        case 18: {
                                            int slot = pageOffset + itemState[16];
                                            // The slot is checked against slotCount before flipped
                                            // is read.
                                            if (slot < GameState.slotCount && flipped[slot]) {
                                                paintPanel(g, state, heldKey + subState, mode, itemState);
                                            }
                                            continue;
                                        }
                                        default:
                                            paintPanel(g, state, subState, mode, itemState);
                                            continue;
                                    }
                                case 6: {
                                    int slot = pageOffset + itemState[16];
                                    if (slot < GameState.slotCount) {
                                        drawGuiSpriteIndex(g, state, subState + heldKey, mode, itemState, slot);
                                    }
                                    continue;
                                }
                                case 38:
                                    switch (itemState[7]) {
                                        case 10:
                                            if (pageOffset > 0) {
                                                drawGuiSpriteIndex(g, state, subState, mode, itemState, 8);
                                                continue;
                                            }
                                            break;
                                        case 11:
                                            // This list scrolls through 16 entries with ten
                                            // visible, so the forward arrow shows only while
                                            // pageOffset is below 6.
                                            if (pageOffset + 10 < 16) {
                                                drawGuiSpriteIndex(g, state, subState, mode, itemState, 9);
                                                continue;
                                            }
                                            break;
                                        default:
                                            paintPanel(g, state, subState, mode, itemState);
                                            continue;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            paintPanel(g, state, subState, mode, itemState);
                        }
                        break;
                    }
                    case 28:
                        try {
                            if (list[i][7] == 19) {
                                // The comparison uses currentValue, not the row, so either every
                                // subtype-19 marker is drawn unchanged or every one is drawn from
                                // the modified copy.
                                if (currentValue == GameState.selectedSlot) {
                                    paintRect(g, state, subState, mode, list[i]);
                                    break;
                                }
                                // other entries are drawn with frame 20
                                GLLib.arraycopy(list[i], 0, scratchBuf, 0, list[i].length);
                                scratchBuf[7] = 20;
                                // The copy also sets slot 21 to 2. Going through scratchBuf leaves
                                // the layout element unchanged.
                                scratchBuf[21] = 2;
                                paintRect(g, state, subState, mode, scratchBuf);
                            }
                            break;
                        } catch (Exception ex) {
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }
}
