package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    private static short[][] itemIds2;
    private static short[] groupSizes;
    public static boolean[] dirtyFlags;
    public static int inputLocked;
    private static int dragDistance;
    private static int dragThreshold;
    private static int scrollStep;
    private static short[][][] actionTable = null;
    private static MediaSequencer[][] cells = null;
    private static short[] imageRefCounts = null;
    private static boolean actionFired = false;
    public static int[] cursorPos = new int[2];
    static int currentMenu = 0;
    private static int scrollOffset = 0;
    private static int rowOffsetY = 0;
    /**
     * -1 means no row is highlighted. Otherwise this is a list index, not a visible slot.
     */
    public static int currentLevel = -1;
    /**
     * Stored encoded; decode before any comparison or arithmetic.
     */
    public static int costValue = GameState.encodeValue(0);
    public static int currentSlot = -1;
    static boolean blinkEnabled = false;
    public static int lastSelectedType = -1;
    public static boolean buyPending = false;
    private static short[] drawState = new short[15];
    public static int[] groupIds;
    private static short[] menuBackground;
    static boolean active;
    static int gameOverFlag;
    private static int cooldownTimer;
    static int cameraX;
    static int cameraY;
    public static boolean menuActive;
    public static int dialogType;

    /**
     * Hits only on enabled elements (ele[10] == 1) that are not blocked. Event 3 only latches
     * actionFired and always returns false. Event 0 counts only while touchReleaseState is
     * nonzero.
     */
    private static boolean isTriggered(int menuId, int eventX, int eventY, short[] ele, int event) {
        boolean triggered = false;
        if (ele != null && !isBlocked(2, menuId, ele) && ele[10] == 1) {
            boolean hit = GLLib.isPointerInRect(ele[1] + eventX, ele[2] + eventY, ele[5], ele[6]);
            if (event == 3) {
                if (!actionFired && hit) {
                    actionFired = true;
                }
            } else if (event != 0 || GameState.touchReleaseState != 0) {
                triggered = hit;
            }
        }
        return triggered;
    }

    /**
     * The handler is chosen by ele[16]. With exec false a hit still returns true but changes
     * nothing. Returns false on null or on a miss.
     */
    private static boolean applyItemAction(int menuId, int eventX, int eventY, short[] ele, int event, boolean exec) {
        boolean handled = true;
        if (ele == null) {
            handled = false;
        } else {
            switch (ele[16]) {
                case 0:
                case 1:
                case 2:
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        if (exec) {
                            lastSelectedType = ele[16];
                            // Types 0 to 2 show a different message depending on whether that item
                            // type is already owned.
                            showMessage(2, GameState.itemOwned[lastSelectedType] ? 13328 : 13337, true);
                            if (DeviceFlags.highDetail) {
                                GameState.playSound(23, 1);
                                return handled;
                            }
                        }
                        return handled;
                    }
                    break;
                case 3:
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        if (exec) {
                            // Type 3 opens state 20 only when something is alerted. Otherwise it
                            // shows a message.
                            if (anyAlerted()) {
                                lastSelectedType = ele[16];
                                GameState.switchState(20, true);
                                GameState.playSound(23, 1);
                                return handled;
                            }
                            showMessage(1, 13335, true);
                            if (DeviceFlags.highDetail) {
                                GameState.playSound(23, 1);
                                return handled;
                            }
                        }
                        return handled;
                    }
                    break;
                case 4:
                    // Type 4 ignores all input while a purchase is pending.
                    if (buyPending) {
                        return false;
                    }
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        if (exec) {
                            lastSelectedType = ele[16];
                            GameState.switchState(18, true);
                            GameState.playSound(16, 1);
                        }
                        return handled;
                    }
                    break;
                default:
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        return handled;
                    }
                    break;
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Routes one pointer event through a menu's action list. Returns true when an element, the
     * scroll handler or the modal dialog consumed it.
     */
    private static boolean applyActionList(int menuId, int eventX, int eventY, short[][] actions, int event, boolean exec) {
        boolean handled;
        if (actions == null) {
            handled = false;
        } else if (menuActive) {
            // A modal choice dialog is open: only its buttons react
            switch (resolveModeChoice(36, eventX, eventY, event, exec)) {
                case 3:
                    {
                        if (GameState.returnPending) {
                            GameState.returnPending = false;
                            if (GameState.returnToPrevious) {
                                GameState.switchState(43, true);
                                break;
                            }
                            GameState.goToState(false, GameState.menuState);
                            break;
                        }
                        // The purchase goes through only when decoded money covers decoded cost.
                        // Otherwise the insufficient-funds flag is set and a recharge is offered
                        // for the full cost.
                        if (GameState.decodeValue(GameState.playerMoney) >= GameState.decodeValue(costValue)) {
                            // cameraY is passed to the purchase and then cleared to -1, so a
                            // second confirm cannot reuse it.
                            GameState.purchaseItem(groupIds[currentMenu], cameraY);
                            cameraY = -1;
                            // Money and cost are kept encoded, so both are decoded, subtracted,
                            // floored at 0 and re-encoded. For example, money 500 and cost 300
                            // stores the encoded 200.
                            GameState.playerMoney = GameState.encodeValue(GLLib.max(0, GameState.decodeValue(GameState.playerMoney) - GameState.decodeValue(costValue)));
                            // currentSlot must be a valid index into dirtyFlags by the time a
                            // purchase is confirmed.
                            dirtyFlags[currentSlot] = true;
                            currentLevel = -1;
                            break;
                        }
                        GameState.insufficientFunds = true;
                        GameState.showRecharge(GameState.decodeValue(costValue));
                        break;
                    }
                case 4:
                    if (GameState.returnPending) {
                        GameState.returnPending = false;
                        break;
                    }
                    if (GameState.subMenuState == 4) {
                        GameState.closeSubMenu();
                    }
                    break;
                default:
                    break;
            }
            // While the modal dialog is open, every event is reported as handled, even a miss, so
            // nothing behind the dialog reacts.
            handled = true;
        } else {
            if (!GameState.overlayMode) {
                boolean scrolled = handleScrollEvent(event);
                switch (event) {
                    case 0:
                        // A press that the scroll handler consumed is not passed on to the
                        // buttons.
                        if (scrolled) {
                            return true;
                        }
                        break;
                    case 2:
                        // Event 2 is dropped entirely while input is locked.
                        if (inputLocked != 0) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            boolean previousBlink = blinkEnabled;
            // Any event 3 first clears the selected row. A hit later in this pass may set it
            // again.
            if (event == 3 && currentLevel >= 0) {
                currentLevel = -1;
            }
            // Elements are tested from last to first, and the first hit returns. Elements later in
            // the list therefore win where rectangles overlap.
            for (int i = actions.length - 1; i >= 0; i--) {
                switch (actions[i][0]) {
                    case 23:
                        // Element types 23 and 24 return true on a hit whether or not exec is set.
                        if (checkTouch(menuId, eventX, eventY, actions[i], event)) {
                            return !exec ? true : true;
                        }
                        break;
                    case 24:
                        if (touchObject(menuId, eventX, eventY, actions[i], event)) {
                            return !exec ? true : true;
                        }
                        break;
                    case 27:
                        {
                            short[] ele = actions[i];
                            int result;
                            done: {
                                if (ele != null) {
                                    miss: switch (ele[5]) {
                                        case 1:
                                            // Type 1 buttons act only when ele[7] is 1 or 2, and
                                            // value 2 additionally requires lockRLOK.
                                            if (ele[7] != 1 && ele[7] != 2 || !GameState.lockRLOK && ele[7] == 2
                                                    || !touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                break;
                                            }
                                            if (!exec) {
                                                result = 1;
                                                break done;
                                            }
                                            // With lockRLOK set, the current menu state is saved
                                            // in tempState before leaving, but only for ele[7] ==
                                            // 1.
                                            if (GameState.lockRLOK && ele[7] == 1) {
                                                GameState.tempState = GameState.menuState;
                                            }
                                            GameState.goToState(ele[7] == 1, GameState.menuState);
                                            GameState.playSound(23, 1);
                                            result = 1;
                                            break done;
                                        case 4:
                                            switch (ele[7]) {
                                                case 0:
                                                    {
                                                        // Row index = scroll offset + the element's row
                                                        // slot. For example, offset 4 and slot 2 give list
                                                        // index 6. Indexes at or past the group size are
                                                        // ignored.
                                                        int index = scrollOffset + ele[16];
                                                        // a release after a long drag uses the loose hit test
                                                        if (index != currentLevel && index < groupSizes[currentMenu] && (event == 3 && !GameState.overlayMode && dragDistance > dragThreshold
                                                                ? touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, false)
                                                                : touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, true))) {
                                                            if (!exec) {
                                                                result = 1;
                                                                break;
                                                            }
                                                            if (index != currentLevel) {
                                                                currentLevel = -1;
                                                            }
                                                            // A locked item is only highlighted (currentLevel =
                                                            // index), never selected, unless lockRLOK is set and
                                                            // the group is not 3.
                                                            if (!isUnlocked(itemIds2[currentMenu][index]) && (!GameState.lockRLOK || currentMenu == 3)) {
                                                                currentLevel = index;
                                                                GameState.playSound(23, 1);
                                                            } else {
                                                                // Items 700 and 701 in group 5 cannot be selected
                                                                // until the store is ready. The message is shown and
                                                                // the pass continues as a miss.
                                                                if (currentMenu == 5 && (itemIds2[currentMenu][index] == 700 || itemIds2[currentMenu][index] == 701)
                                                                        && !ItemCatalog.isStoreReady()) {
                                                                    showStringById(1, 13455, true, true);
                                                                    break miss;
                                                                }
                                                                selectItem(menuId, ele, currentMenu, itemIds2[currentMenu][index]);
                                                            }
                                                            result = 1;
                                                            break;
                                                        }
                                                        break miss;
                                                    }
                                                case 2:
                                                    // These elements belong only to the highlighted row.
                                                    // On any other row their ele[11] is reset to 0 and
                                                    // they never hit.
                                                    if (scrollOffset + ele[16] != currentLevel) {
                                                        ele[11] = 0;
                                                        break miss;
                                                    }
                                                    if (touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, true)) {
                                                        if (!exec) {
                                                            result = 1;
                                                            break;
                                                        }
                                                        // Tapping the highlighted row's element again clears
                                                        // the highlight.
                                                        currentLevel = -1;
                                                        GameState.playSound(23, 1);
                                                        result = 1;
                                                        break;
                                                    }
                                                    break miss;
                                                case 3:
                                                    {
                                                        int index = scrollOffset + ele[16];
                                                        if (index != currentLevel) {
                                                            // Rows that are excluded here report no hit and stop
                                                            // the search, so elements earlier in the list are
                                                            // not tried: group 0 items with column 33 equal to
                                                            // 0, item 300 in group 4, and items 700 and 701 in
                                                            // group 5.
                                                            if (currentMenu == 0 && ItemCatalog.getField(itemIds2[currentMenu][index], 33) == 0
                                                                    || currentMenu == 4 && itemIds2[currentMenu][index] == 300 || currentMenu == 5
                                                                    && (itemIds2[currentMenu][index] == 700 || itemIds2[currentMenu][index] == 701)) {
                                                                result = 0;
                                                                break;
                                                            }
                                                            if (index < groupSizes[currentMenu]) {
                                                                // Menu state 16 uses processSlot for these rows
                                                                // instead of the equip/highlight logic.
                                                                if (GameState.menuState != 16) {
                                                                    if (event == 3 && !GameState.overlayMode && dragDistance > dragThreshold
                                                                            ? touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, false)
                                                                            : touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, true)) {
                                                                        if (!exec) {
                                                                            result = 1;
                                                                            break;
                                                                        }
                                                                        // Unlocked items outside group 5 are equipped
                                                                        // immediately. Locked items, and every group 5 item,
                                                                        // are highlighted instead.
                                                                        if (isUnlocked(itemIds2[currentMenu][index]) && currentMenu != 5) {
                                                                            equipItem(true, currentMenu, itemIds2[currentMenu][index]);
                                                                            refreshEquipment();
                                                                        } else {
                                                                            currentLevel = index;
                                                                            GameState.playSound(23, 1);
                                                                        }
                                                                        result = 1;
                                                                        break;
                                                                    }
                                                                } else if (processSlot(menuId, eventX + rowOffsetY, eventY, ele, event, true, false)) {
                                                                    if (!exec) {
                                                                        result = 1;
                                                                        break;
                                                                    }
                                                                    GameState.playSound(24, 1);
                                                                    result = 1;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        break miss;
                                                    }
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                case 10:
                                                case 11:
                                                case 12:
                                                    // tab buttons: switch to another item group
                                                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                        if (!exec) {
                                                            result = 1;
                                                            break;
                                                        }
                                                        // Switching groups resets the scroll offset and
                                                        // selection and rebuilds the grid. Re-tapping the
                                                        // current tab skips all of this.
                                                        if (currentMenu != ele[16]) {
                                                            currentMenu = ele[16];
                                                            scrollOffset = 0;
                                                            // The blink is enabled only when the chosen group
                                                            // equals cameraX.
                                                            if (currentMenu != cameraX) {
                                                                blinkEnabled = false;
                                                            } else {
                                                                blinkEnabled = true;
                                                            }
                                                            // Screens wider than 1024 use a 12-item grid, others
                                                            // a 4-item grid. These must match the page sizes
                                                            // used by the scroll buttons below.
                                                            if (GameConfig.screenWidth > 1024) {
                                                                setupScrollGrid(LayoutCoordinates.GRID_X_LARGE, LayoutCoordinates.GRID_Y_LARGE, 960, 550, 1, 1, groupSizes[currentMenu], 2, 12, 160);
                                                            } else {
                                                                setupScrollGrid(LayoutCoordinates.GRID_X_SMALL, LayoutCoordinates.GRID_Y_SMALL, 640, 275, 1, 1, groupSizes[currentMenu], 1, 4, 160);
                                                            }
                                                            currentLevel = -1;
                                                            if (GameState.hintVisible) {
                                                                hideHint();
                                                            }
                                                            refreshList(true);
                                                            if (!GameState.overlayMode) {
                                                                GameState.listScrollState = 1;
                                                                GameState.listScrollY = GameState.listScrollTopY;
                                                            }
                                                            GameState.playSound(23, 1);
                                                            // Setting cooldownTimer to -10000 is tied to the
                                                            // group switch.
                                                            cooldownTimer = -10000;
                                                        }
                                                        // In menu state 16, tabs with ele[7] 5 or 6 notify
                                                        // GameState even when the tab was already current.
                                                        if (GameState.menuState == 16 && (ele[7] == 5 || ele[7] == 6)) {
                                                            GameState.onTabSelected(menuId, ele[0], ele[17]);
                                                        }
                                                        result = 1;
                                                        break;
                                                    }
                                                    break miss;
                                                default:
                                                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                        result = !exec ? 1 : 1;
                                                        break;
                                                    }
                                                    break miss;
                                            }
                                            break done;
                                        case 38:
                                            switch (ele[7]) {
                                                case 7:
                                                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                        if (!exec) {
                                                            result = 1;
                                                            break;
                                                        }
                                                        closePanel();
                                                        GameState.playSound(16, 1);
                                                        result = 1;
                                                        break;
                                                    }
                                                    break miss;
                                                case 10:
                                                    // scroll back one page
                                                    if (inputLocked == 0) {
                                                        // Paging back is offered only when not at the top.
                                                        // At offset 0 the element falls through to
                                                        // processSlot instead.
                                                        if (scrollOffset > 0) {
                                                            if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                                if (!exec) {
                                                                    result = 1;
                                                                    break;
                                                                }
                                                                if (GameConfig.screenWidth > 1024) {
                                                                    // On large screens one page is 6 scroll steps,
                                                                    // otherwise a single step.
                                                                    scrollBy(scrollStep * -6);
                                                                } else {
                                                                    scrollBy(-scrollStep);
                                                                }
                                                                currentLevel = -1;
                                                                GameState.playSound(23, 1);
                                                                result = 1;
                                                                break;
                                                            }
                                                        } else if (processSlot(menuId, eventX, eventY, ele, event, true, false)) {
                                                            if (!exec) {
                                                                result = 1;
                                                                break;
                                                            }
                                                            GameState.playSound(24, 1);
                                                            result = 1;
                                                            break;
                                                        }
                                                    }
                                                    break miss;
                                                case 11:
                                                    // scroll forward one page
                                                    if (inputLocked == 0) {
                                                        int pageSize = 4;
                                                        if (GameConfig.screenWidth > 1024) {
                                                            pageSize = 12;
                                                        }
                                                        // Paging forward needs items beyond the visible
                                                        // page. With 10 items, offset 4 and page size 4, 8 <
                                                        // 10 allows another page. With offset 6 it does not.
                                                        if (pageSize + scrollOffset < groupSizes[currentMenu]) {
                                                            if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                                if (!exec) {
                                                                    result = 1;
                                                                    break;
                                                                }
                                                                if (GameConfig.screenWidth > 1024) {
                                                                    scrollBy(scrollStep * 6);
                                                                } else {
                                                                    scrollBy(scrollStep);
                                                                }
                                                                currentLevel = -1;
                                                                GameState.playSound(23, 1);
                                                                result = 1;
                                                                break;
                                                            }
                                                        } else if (processSlot(menuId, eventX, eventY, ele, event, true, false)) {
                                                            if (!exec) {
                                                                result = 1;
                                                                break;
                                                            }
                                                            GameState.playSound(24, 1);
                                                            result = 1;
                                                            break;
                                                        }
                                                    }
                                                    break miss;
                                                default:
                                                    break miss;
                                            }
                                            break done;
                                        default:
                                            break;
                                    }
                                }
                                result = 0;
                            }
                            if (result != 0) {
                                return true;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Loads sprite cells lazily; only column 0 is used, and variant is ignored. The reference
     * count rises once per index, on first load only. Indexes outside 0..190 return null.
     */
    public static MediaSequencer getCachedSprite(int index, int variant) {
        MediaSequencer sprite;
        if (index >= 0 && index < 191) {
            if (cells[index][0] == null) {
                cells[index][0] = GameState.loadSequencer(27, index, 1);
                imageRefCounts[index]++;
            }
            sprite = cells[index][0];
        } else {
            sprite = null;
        }
        return sprite;
    }

    /**
     * Only the cursor, current group and the active and game-over flags are reset. Scroll offset,
     * selection and cached sprites are kept.
     */
    public static void resetState() {
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        currentMenu = 0;
        active = false;
        gameOverFlag = 0;
    }

    // Returns 0 when nothing was hit, 1 for a hit without executing, else the chosen dialog option
    public static int resolveModeChoice(int menuId, int eventX, int eventY, int event, boolean exec) {
        // The dialog always reads action list 36. It responds only while menuActive is set and
        // dialogType is nonzero.
        short[][] actions = actionTable[36];
        if (actions != null && menuActive && dialogType != 0) {
            // Clears the release latch so a stale event-3 touch cannot carry into the dialog.
            actionFired = false;
            for (int i = actions.length - 1; i >= 0; i--) {
                switch (actions[i][0]) {
                    case 23:
                        if (checkTouch(36, eventX, eventY, actions[i], event)) {
                            return !exec ? 1 : 1;
                        }
                        break;
                    case 24:
                        if (touchObject(36, eventX, eventY, actions[i], event)) {
                            return !exec ? 1 : 1;
                        }
                        break;
                    case 27:
                        if (touchObjectAt(36, eventX, eventY, actions[i], event, exec)) {
                            return !exec ? 1 : 1;
                        }
                        break;
                    case 28:
                        {
                            short[] ele = actions[i];
                            int result;
                            if (ele != null) {
                                switch (ele[7]) {
                                    case 2:
                                        // Confirm (ele[7] 2) and cancel (ele[7] 3) exist only for
                                        // two-button dialogs (dialogType != 1). OK (ele[7] 4)
                                        // exists only for dialogType 1.
                                        if (1 != dialogType && touchObjectAt(36, eventX, eventY, ele, event, true)) {
                                            if (!exec) {
                                                result = 1;
                                                break;
                                            }
                                            closeModeDialog();
                                            GameState.playSound(35, 1);
                                            result = 3;
                                            break;
                                        }
                                        result = 0;
                                        break;
                                    case 3:
                                        if (1 != dialogType && touchObjectAt(36, eventX, eventY, ele, event, true)) {
                                            if (!exec) {
                                                result = 1;
                                                break;
                                            }
                                            closeModeDialog();
                                            GameState.playSound(16, 1);
                                            result = 4;
                                            break;
                                        }
                                        result = 0;
                                        break;
                                    case 4:
                                        if (1 == dialogType && touchObjectAt(36, eventX, eventY, ele, event, true)) {
                                            if (!exec) {
                                                result = 1;
                                                break;
                                            }
                                            closeModeDialog();
                                            GameState.playSound(35, 1);
                                            result = 2;
                                            break;
                                        }
                                        result = 0;
                                        break;
                                    default:
                                        result = 0;
                                        break;
                                }
                            } else {
                                result = 0;
                            }
                            if (result != 0) {
                                return result;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Types 27 and 28 keep their target id in ele[5]. Any other type, or null, gives -1.
     */
    private static int getTargetId(short[] ele) {
        short targetId = -1;
        if (ele != null) {
            switch (ele[0]) {
                case 27:
                    targetId = ele[5];
                    break;
                case 28:
                    targetId = ele[5];
                    break;
                default:
                    break;
            }
        }
        return targetId;
    }

    // Pointer position along a slider track, as a percentage clamped to 0..100
    private static int getSliderPercent(short[] ele, int percent) {
        int maxPercent = 100;
        int clamped = 0;
        // With ele[11] == 0 or a null element, the caller's percent is returned unchanged.
        if (ele != null && ele[11] != 0) {
            FrameData frames = cells[ele[5]][0].getFrameData();
            short base = ele[7];
            int leftIndex = base + 1;
            int rightIndex = base + 4;
            int trackStart = frames.valueAt(leftIndex) + ele[1];
            int middle = frames.valueAt(base + 2);
            int right = frames.valueAt(rightIndex);
            // The track length is the full frame extent minus the left cap, middle, right cap and
            // right extent.
            int trackLength = frames.valueAt(base) - frames.valueAt(leftIndex) - middle - right - frames.extentAt(rightIndex);
            // For example, a pointer 50 px past the track start on a 200 px track gives 25.
            // Results below 0 become 0, and above 100 become 100.
            int value = (int) ((float) (GLLib.getPointerX() - trackStart) / trackLength * 100.0F);
            if (value >= 0) {
                clamped = value;
            }
            percent = clamped <= 100 ? clamped : maxPercent;
        }
        return percent;
    }

    public static void showNotice(int msgId, int btnYes, int btnNo, int listId, int msgColor) {
        showTextOverlayAt(13433, 13434, 14338, 14350, 4, -1, -1, null);
    }

    /**
     * ele[11] selects which value is drawn for this element.
     */
    private static void drawMenuItem(javax.microedition.lcdui.ad g, int menuId, int offsetX, int offsetY, short[] ele) {
        if (ele != null) {
            try {
                switch (ele[11]) {
                    case 0:
                        {
                            int coins = GameState.decodeValue(GameState.playerCoin);
                            // Coins are capped at 9999999 and money at 999999 for display.
                            drawLabel(g, menuId, offsetX, offsetY, ele, GLLib.formatNumber(coins > 9999999 ? 9999999 : coins, GameState.language));
                            break;
                        }
                    case 1:
                        {
                            int money = GameState.decodeValue(GameState.playerMoney);
                            drawLabel(g, menuId, offsetX, offsetY, ele, GLLib.formatNumber(money > 999999 ? 999999 : money, GameState.language));
                            break;
                        }
                    case 2:
                        drawLabel(g, menuId, offsetX, offsetY, ele, GLLib.formatNumber(GameState.decodeValue(GameState.playerGold), GameState.language));
                        break;
                    case 3:
                        {
                            int scroll = scrollOffset;
                            int index = ele[13] + scroll;
                            if (index < groupSizes[currentMenu]) {
                                // Price and flag columns are offset by GameState.priceColumn: the
                                // price is at +10, the flag at +6.
                                int price = ItemCatalog.getField(itemIds2[currentMenu][index], GameState.priceColumn + 10);
                                if (ItemCatalog.getField(itemIds2[currentMenu][index], GameState.priceColumn + 6) == 0) {
                                    // With a zero flag the plain price is shown, except group 5,
                                    // which shows the primary store price and only once the store
                                    // is ready.
                                    if (currentMenu != 5) {
                                        drawLabel(g, menuId, offsetX + rowOffsetY, offsetY, ele, GLLib.formatNumber(price, GameState.language));
                                        break;
                                    }
                                    if (ItemCatalog.isStoreReady()) {
                                        int storePrice = GameState.decodeValue(StorePrices.primaryPrices[GameState.storeIndex]);
                                        drawLabel(g, menuId, offsetX + rowOffsetY, offsetY, ele, GLLib.formatNumber(storePrice, GameState.language));
                                    }
                                    break;
                                }
                                if (itemIds2[currentMenu][index] == 701 && !ItemCatalog.isStoreReady()) {
                                    break;
                                }
                                // drawState holds 15 entries, so ele must not be longer than that.
                                // The copy lets style slot 8 be overridden without changing ele.
                                GLLib.arraycopy(ele, 0, drawState, 0, ele.length);
                                drawState[8] = 3;
                                // Item 703 shows no price, and item 701 shows the secondary store
                                // price.
                                if (itemIds2[currentMenu][index] != 703) {
                                    int shownPrice = itemIds2[currentMenu][index] == 701 ? GameState.decodeValue(StorePrices.secondaryPrices[GameState.storeIndex]) : price;
                                    drawLabel(g, menuId, offsetX + rowOffsetY, offsetY, drawState, GLLib.formatNumber(shownPrice, GameState.language));
                                }
                            }
                            break;
                        }
                    case 4:
                        {
                            int index = scrollOffset + ele[13];
                            // The count badge is drawn only in group 0, on unlocked items whose
                            // column 33 is nonzero and which are not the highlighted row.
                            if (index != currentLevel && currentMenu == 0 && ItemCatalog.getField(itemIds2[currentMenu][index], 33) != 0 && isUnlocked(itemIds2[currentMenu][index]) && index < groupSizes[currentMenu]) {
                                GLLib.arraycopy(ele, 0, drawState, 0, ele.length);
                                drawState[1] += rowOffsetY + menuBackground[0];
                                drawState[2] += menuBackground[1];
                                // Copies menuBackground[2..7] over drawState[5..10], after the
                                // badge offset from menuBackground[0..1] is added to the position.
                                GLLib.arraycopy(menuBackground, 2, drawState, 5, 6);
                                int count = ItemCatalog.getField(itemIds2[currentMenu][index], 31);
                                drawLabel(g, menuId, offsetX, offsetY, drawState, GLLib.formatNumber(count, GameState.language));
                            }
                            break;
                        }
                    case 5:
                        {
                            int index = scrollOffset + ele[13];
                            // The overlay is drawn only on the highlighted row, and never for
                            // items 700 and 701 in group 5.
                            if (index == currentLevel && index < groupSizes[currentMenu] && (5 != currentMenu || itemIds2[currentMenu][index] != 700 && itemIds2[currentMenu][index] != 701)) {
                                switch (currentMenu) {
                                    case 0:
                                        if (ItemCatalog.getField(itemIds2[currentMenu][index], 33) != 0 && !isUnlocked(itemIds2[currentMenu][index])) {
                                            drawItemOverlay(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        }
                                        break;
                                    case 4:
                                        if (itemIds2[currentMenu][index] != 300 && !isUnlocked(itemIds2[currentMenu][index])) {
                                            drawItemOverlay(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        }
                                        break;
                                    case 5:
                                        drawItemOverlay(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        break;
                                    default:
                                        if (!isUnlocked(itemIds2[currentMenu][index])) {
                                            drawItemOverlay(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        }
                                        break;
                                }
                            }
                            break;
                        }
                    case 6:
                        {
                            int index = scrollOffset + ele[13];
                            if (itemIds2[currentMenu][index] == 703 && !GameState.offlineMode) {
                                // The profile id is shown only when the profile is ready and the
                                // id is non-empty. Otherwise a placeholder text or the unlock name
                                // is used.
                                if (GameState.isProfileReady() && GameState.unlockID != null && !GameState.unlockID.equals("")) {
                                    String profileId = GameState.unlockID;
                                    drawWrappedLabel(g, menuId, offsetX, offsetY, ele, profileId, true);
                                    drawCounterAligned(g, 0, profileId, ele, true, 22);
                                    break;
                                }
                                drawWrappedLabel(g, menuId, offsetX, offsetY, ele,
                                        !GameState.isProfileReady() ? GameState.getText(13443) : GameState.unlockName != null && !GameState.unlockName.equals("") ? GameState.unlockName : GameState.getText(13487),
                                        true);
                            }
                            break;
                        }
                    case 7:
                    case 9:
                    case 10:
                        {
                            int index = scrollOffset + ele[13];
                            // These fields appear only for item 703 while online, with a ready
                            // profile and a non-empty unlock id.
                            if (itemIds2[currentMenu][index] == 703 && !GameState.offlineMode && GameState.isProfileReady() && GameState.unlockID != null && !GameState.unlockID.equals("")) {
                                if (ele[11] == 7) {
                                    drawWrappedLabel(g, menuId, offsetX, offsetY, ele, GameState.unlockName, true);
                                    break;
                                }
                                if (ele[11] == 10) {
                                    drawLabel(g, menuId, offsetX, offsetY, ele, GameState.accuUnlock);
                                    break;
                                }
                                // the percent sign's position depends on the language
                                drawLabel(g, menuId, offsetX, offsetY, ele,
                                        GameState.language == 17 ? new StringBuffer("%").append(GameState.formatLocalized(GameState.unlockPercent)).toString()
                                        : GameState.language == 11 ? GameState.formatLocalized(GameState.unlockPercent)
                                        : new StringBuffer().append(GameState.unlockPercent).append("%").toString());
                            }
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception e) {}
        }
    }

    private static void drawLabel2(javax.microedition.lcdui.ad g, int menuId, int offsetX, int offsetY, short[] ele, String text) {
        drawTextBlock(g, menuId, offsetX, offsetY, ele, text, null, 100, false);
    }
}
