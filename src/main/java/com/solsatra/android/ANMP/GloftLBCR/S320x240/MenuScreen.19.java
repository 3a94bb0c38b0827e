/*
 * Lays out, draws and hit-tests menu screens built from element records, each a short array whose
 * first entry picks its kind (codes 20 to 28) and whose other entries hold position, size, colour,
 * text ids, actions and visibility rules. The draw passes walk an element list from first to last,
 * while the touch handlers walk it from last to first, so the element painted on top is offered a
 * touch first and the first hit returns true. A shared scrolling list (baseIndex, itemIds,
 * itemCount, selectedIndex) links the list slots to the up and down buttons. While overlayActive
 * is set, the touch handlers that check it send every touch to one handler instead. Quest buttons
 * read, pay and confirm through QuestManager and change screens through GameState.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * Per group row, the element ids whose texts getElementText looks up; row i is read only up to
     * elementCounts[i] entries.
     */
    private static short[][] elementIds;
    private static short[] elementCounts;
    /**
     * Per group row, the offset that getElementText adds to 9216 and to the element's position in
     * its row to form a text id.
     */
    private static short[] elementBases;
    /**
     * While non-zero, the list's up and down buttons ignore touches, and processInput returns
     * false for event 2 before any element is tested.
     */
    public static int actionLock;
    /**
     * When scrollPos exceeds scrollLimit during event 3, list slots are hit-tested with the last
     * checkHitFull flag false instead of true.
     */
    private static int scrollPos;
    private static int scrollLimit;
    /**
     * Distance one press of the down button passes to scrollItems; the up button passes its
     * negation.
     */
    private static int itemStep;
    /**
     * Element records indexed as [group][element][field]; freeGroup nulls a group's row and
     * moveElement edits fields 1 and 2.
     */
    private static short[][][] frameData = null;
    /**
     * Item position shown in the first list slot; a slot element's field 16 is added to it to find
     * which item the slot holds.
     */
    private static int baseIndex;
    /**
     * Added to touchX before a list slot is hit-tested; the buttons and the default slot actions
     * use the raw touch position.
     */
    private static int listOffsetY;
    /**
     * List position currently marked, or -1 for none; a slot holding it cannot be opened, and
     * scrolling or event 3 clears it.
     */
    public static int selectedIndex = -1;
    /**
     * Number of valid positions in itemIds; slots at or past it do not respond to opening.
     */
    private static int itemCount;
    /**
     * Position of the last slot opened from the list, -1 until one has been.
     */
    private static int lastHitIndex;
    /**
     * Item id for each list position, -1 where the position is empty.
     */
    private static int[] itemIds;
    /**
     * Keys matched against an element id divided by 100 to choose which row of elementIds
     * getElementText searches.
     */
    public static int[] groupKeys;
    /**
     * While true, processInput, checkTouch and checkKeyEvent pass every touch to getTouchAction
     * with id 36 and report it handled, so no element of the screen sees it.
     */
    public static boolean overlayActive;

    static {
        // Start state: list at its first position, no items counted and no slot hit yet.
        baseIndex = 0;
        listOffsetY = 0;
        itemCount = 0;
        lastHitIndex = -1;
        itemIds = null;
    }

    /**
     * Touch handler for the item list screen, returning true once some element takes the touch and
     * false if none does. The actions guarded by consume (sounds, marking, opening items,
     * scrolling) run only when it is true; with consume false a hit is still reported.
     */
    private static boolean processInput(int groupId, int touchX, int touchY, short[][] elements, int event, boolean consume) {
        if (elements == null) {
            return false;
        }
        if (overlayActive) {
            getTouchAction(36, touchX, touchY, event, consume);
            return true;
        }
        // Unless touch checks are disabled, handleTouchEvent sees the event first: for event 0 its
        // success ends processing, and for event 2 a non-zero actionLock rejects the touch.
        if (!GameState.touchCheckDisabled) {
            boolean handled = handleTouchEvent(event);
            switch (event) {
                case 0:
                    if (handled) {
                        return true;
                    }
                    break;

                case 2:
                    if (actionLock != 0) {
                        return false;
                    }
                    break;
            }
        }
        // Event 3 drops any marked position before the elements are tested, so the slot checks
        // below no longer exclude it.
        if (event == 3 && selectedIndex >= 0) {
            selectedIndex = -1;
        }
        // Walking down from the last element tests the element drawn last, and so on top, first.
        int i = elements.length - 1;
        while (i >= 0) {
            switch (elements[i][0]) {
                case 23:
                    if (checkRectHit(groupId, touchX, touchY, elements[i], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (checkHit2(groupId, touchX, touchY, elements[i], event)) {
                        return true;
                    }
                    break;

                case 27: {
                    short[] element = elements[i];
                    boolean hit = false;
                    if (element != null) {
                        // Field 5 is the widget kind and field 7 its action; kind 4 covers list
                        // slots and kind 38 the buttons.
                        switch (element[5]) {
                            case 4:
                                // list slots, shifted by the current scroll position
                                switch (element[7]) {
                                    case 2:
                                        // Action 2 responds only in the slot holding the marked
                                        // position; every other such slot has field 11 reset to 0.
                                        // A consumed hit clears the mark and plays sound 23.
                                        if (baseIndex + element[16] != selectedIndex) {
                                            element[11] = 0;
                                        } else if (checkHitFull(groupId, touchX + listOffsetY, touchY, element, event, true)) {
                                            if (consume) {
                                                selectedIndex = -1;
                                                GameState.playSound(23, 1);
                                            }
                                            hit = true;
                                        }
                                        break;

                                    case 3: {
                                        int slot = baseIndex + element[16];
                                        // Action 3 opens the item in this slot unless the slot is
                                        // the marked one, its position is empty or it lies at or
                                        // past itemCount.
                                        if (slot != selectedIndex && itemIds[slot] != -1 && slot < itemCount) {
                                            int category = getItemCategory(itemIds[slot]);
                                            // Category 0 items whose attribute 33 is zero, and the
                                            // category 4 item with id 300, do not respond: the
                                            // break leaves the touch unclaimed, so lower elements
                                            // are still tried.
                                            if (category == 0 && BitUtil.getItemAttribute(itemIds[slot], 33) == 0
                                                    || category == 4 && itemIds[slot] == 300) {
                                                break;
                                            }
                                            // For event 3 while scrollPos is beyond scrollLimit,
                                            // checkHitFull gets false as its last flag; in every
                                            // other case it gets true.
                                            if (event == 3 && scrollPos > scrollLimit
                                                    ? checkHitFull(groupId, touchX + listOffsetY, touchY, element, event, false)
                                                    : checkHitFull(groupId, touchX + listOffsetY, touchY, element, event, true)) {
                                                // The slot is recorded before enterMode receives the
                                                // item's category and id, and finishItemSelection
                                                // runs after it.
                                                if (consume && itemIds[slot] != -1) {
                                                    lastHitIndex = slot;
                                                    enterMode(false, category, itemIds[slot]);
                                                    finishItemSelection();
                                                }
                                                hit = true;
                                            }
                                        }
                                        break;
                                    }

                                    // Action 29 shows the slot's item in the item viewer: the
                                    // current state is saved as the return state before switching
                                    // to state 25, and a BitUtil.slotFlags entry of 1 for the slot
                                    // sets the viewer's last argument.
                                    case 29: {
                                        int slot = baseIndex + element[16];
                                        if (slot != selectedIndex && slot < itemCount && (event == 3 && scrollPos > scrollLimit
                                                ? checkHitFull(groupId, touchX + listOffsetY, touchY, element, event, false)
                                                : checkHitFull(groupId, touchX + listOffsetY, touchY, element, event, true))) {
                                            if (consume && itemIds[slot] != -1) {
                                                if (slot != selectedIndex) {
                                                    selectedIndex = -1;
                                                }
                                                lastHitIndex = slot;
                                                GameState.setReturnState(GameState.currentState);
                                                GameState.setState(25, true);
                                                GameState.getItemViewer().showItem(itemIds[slot], -1, -1, BitUtil.slotFlags[slot] == 1);
                                                GameState.playSound(23, 1);
                                            }
                                            hit = true;
                                        }
                                        break;
                                    }

                                    // Other slot actions are hit-tested at the raw touch position,
                                    // without the listOffsetY shift, and only claim the touch.
                                    default:
                                        if (checkHitFull(groupId, touchX, touchY, element, event, true)) {
                                            hit = true;
                                        }
                                        break;
                                }
                                break;

                            case 38:
                                switch (element[7]) {
                                    // Action 7 saves the current state as the return state, then
                                    // switches to state 25 with sound 16.
                                    case 7:
                                        if (checkHitFull(groupId, touchX, touchY, element, event, true)) {
                                            if (consume) {
                                                GameState.setReturnState(GameState.currentState);
                                                GameState.setState(25, true);
                                                GameState.playSound(16, 1);
                                            }
                                            hit = true;
                                        }
                                        break;

                                    case 10:
                                        // Up button: while baseIndex is above 0 it scrolls back by
                                        // itemStep and clears the mark; at the top it is
                                        // hit-tested through checkHitWithFlags instead and, when
                                        // consumed, only plays sound 24. While actionLock is set
                                        // neither path runs and the touch goes on to lower
                                        // elements.
                                        if (actionLock == 0) {
                                            if (baseIndex > 0) {
                                                if (checkHitFull(groupId, touchX, touchY, element, event, true)) {
                                                    if (consume) {
                                                        scrollItems(-itemStep);
                                                        selectedIndex = -1;
                                                        GameState.playSound(23, 1);
                                                    }
                                                    hit = true;
                                                }
                                            } else if (checkHitWithFlags(groupId, touchX, touchY, element, event, true, false)) {
                                                if (consume) {
                                                    GameState.playSound(24, 1);
                                                }
                                                hit = true;
                                            }
                                        }
                                        break;

                                    case 11:
                                        if (actionLock == 0) {
                                            // Down button: the constant 8 is taken as the number
                                            // of slots past baseIndex, so it scrolls only while an
                                            // item lies beyond them. Example: itemCount 12 with
                                            // baseIndex 4 gives 12 < 12 false, so sound 24 plays;
                                            // with baseIndex 0, 8 < 12 holds and
                                            // scrollItems(itemStep) runs.
                                            if (baseIndex + 8 < itemCount) {
                                                if (checkHitFull(groupId, touchX, touchY, element, event, true)) {
                                                    if (consume) {
                                                        scrollItems(itemStep);
                                                        selectedIndex = -1;
                                                        GameState.playSound(23, 1);
                                                    }
                                                    hit = true;
                                                }
                                            } else if (checkHitWithFlags(groupId, touchX, touchY, element, event, true, false)) {
                                                if (consume) {
                                                    GameState.playSound(24, 1);
                                                }
                                                hit = true;
                                            }
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    if (hit) {
                        return true;
                    }
                    break;
                }
            }
            i--;
        }
        return false;
    }

    /**
     * Shifts one element's x (field 1) and y (field 2) by the offsets, logging both values before
     * and after. The sums are cast back to short, so results outside the short range wrap;
     * frameData[groupId] must be loaded.
     */
    public static void moveElement(int groupId, int idx, int offX, int offY) {
        GLLib.log(new StringBuffer().append("-------------------------GUI_MoveElementPos beforeX = ").append(frameData[groupId][idx][1]).toString());
        GLLib.log(new StringBuffer().append("-------------------------GUI_MoveElementPos beforeY = ").append(frameData[groupId][idx][2]).toString());
        short[] sArr = frameData[groupId][idx];
        sArr[1] = (short) (sArr[1] + offX);
        sArr = frameData[groupId][idx];
        sArr[2] = (short) (sArr[2] + offY);
        GLLib.log(new StringBuffer().append("-------------------------GUI_MoveElementPos afterX = ").append(frameData[groupId][idx][1]).toString());
        GLLib.log(new StringBuffer().append("-------------------------GUI_MoveElementPos afterY = ").append(frameData[groupId][idx][2]).toString());
    }

    /**
     * Filled rectangle for kind 23: colour from fields 7 to 9, corner at fields 1 and 2 plus the
     * offsets, width and height from fields 5 and 6. isEntryBlocked with mode 1 can suppress it.
     */
    private static void drawRect(Graphics g, int groupId, int offsetX, int offsetY, short[] element) {
        if (element != null && !isEntryBlocked(1, groupId, element)) {
            GLLib.setColor(element[7], element[8], element[9]);
            GLLib.fillRect(g, element[1] + offsetX, element[2] + offsetY, element[5], element[6]);
        }
    }

    /**
     * Draws first to last, so later elements cover earlier ones; kinds other than 23, 24, 27 and
     * 28 are skipped.
     */
    private static void drawElements(Graphics g, int groupId, int offsetX, int offsetY, short[][] elements) {
        if (elements != null) {
            int i = 0;
            while (i < elements.length) {
                switch (elements[i][0]) {
                    case 23:
                        drawRect(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 24:
                        // Text 12303 shows the status text, and text 12310 a pending count: with a
                        // count of 0, string 12311 is drawn instead, otherwise string 12310 is
                        // formatted with the count as a decimal string, e.g. "3". Any other text
                        // is drawn with a null override.
                        if (elements[i][11] == 12303) {
                            drawTextItem(g, groupId, offsetX, offsetY, elements[i], GameState.getStatusText());
                            break;
                        } else if (elements[i][11] != 12310) {
                            drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                            break;
                        } else {
                            int giNum = GameState.getPendingCount();
                            if (giNum == 0) {
                                drawTextItem(g, groupId, offsetX, offsetY, elements[i], GameState.getString(12311));
                                break;
                            } else {
                                String szTips = GameState.getString(12310);
                                drawTextItem(g, groupId, offsetX, offsetY, elements[i], GLLib.formatString(szTips, String.valueOf(giNum)));
                                break;
                            }
                        }

                    case 27:
                        drawWidget(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 28:
                        drawSprite2(g, groupId, offsetX, offsetY, elements[i]);
                        break;
                }
                i++;
            }
        }
    }

    /**
     * Touch handler in which only kinds 27 and 28 respond, top element first. A consumed hit with
     * action 4 starts the current quest with sound 35, and every consumed hit clears
     * GameState.actionPending.
     */
    private static boolean checkAction(int groupId, int touchX, int touchY, short[][] elements, int event, boolean consume) {
        if (elements == null) {
            return false;
        }
        int i = elements.length - 1;
        while (i >= 0) {
            switch (elements[i][0]) {
                case 27:
                case 28:
                    if (checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                        if (consume) {
                            if (elements[i][7] == 4) {
                                QuestManager.startCurrentQuest();
                                GameState.playSound(35, 1);
                            }
                            GameState.actionPending = false;
                        }
                        return true;
                    }
                    break;
            }
            i--;
        }
        return false;
    }

    /**
     * Passes the three trailing int arguments of showPrompt as -1 and its last argument as null.
     */
    public static void showElement(int groupId, int elementId, int delayMs, int textId) {
        showPrompt(groupId, elementId, delayMs, textId, -1, -1, -1, null);
    }

    /**
     * Kind 27 widgets go through drawSprite with its three extra int parameters at -1.
     */
    private static void drawWidget(Graphics g, int groupId, int offsetX, int offsetY, short[] element) {
        drawSprite(g, groupId, offsetX, offsetY, element, -1, -1, -1);
    }

    /**
     * Draw pass with layout visibility: a field value of 1 hides an element in the alternate
     * layout and 2 hides it in the normal one; the field is 12 for rectangles, 14 for texts and 17
     * for widgets and sprites.
     */
    private static void drawLayer3(Graphics g, int groupId, int offsetX, int offsetY, short[][] elements) {
        if (elements != null) {
            int i = 0;
            while (i < elements.length) {
                switch (elements[i][0]) {
                    case 23:
                        if ((elements[i][12] != 1 || !GameState.altLayout) && (elements[i][12] != 2 || GameState.altLayout)) {
                            drawRect(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        }
                        break;

                    case 24:
                        // Text 12298 appears only in the normal layout and blinks: frameCounter /
                        // 8 % 2 flips every eight frames, so it is drawn for frames 8 to 15 and
                        // hidden for 0 to 7 and 16 to 23. Text 12302 shows counterValue.
                        if ((elements[i][14] != 1 || !GameState.altLayout) && (elements[i][14] != 2 || GameState.altLayout) && (elements[i][11] != 12298 || (!GameState.altLayout && GameState.frameCounter / 8 % 2 != 0))) {
                            if (elements[i][11] != 12302) {
                                drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                                break;
                            } else {
                                drawTextItem(g, groupId, offsetX, offsetY, elements[i], String.valueOf(GameState.counterValue));
                                break;
                            }
                        } else {
                            break;
                        }

                    case 27:
                        // A widget whose field 16 is 1000 appears only in the alternate layout.
                        if ((elements[i][17] != 1 || !GameState.altLayout) && (elements[i][17] != 2 || GameState.altLayout) && (elements[i][16] != 1000 || GameState.altLayout)) {
                            drawWidget(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        }
                        break;

                    case 28:
                        if ((elements[i][17] != 1 || !GameState.altLayout) && (elements[i][17] != 2 || GameState.altLayout)) {
                            drawSprite2(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        } else {
                            break;
                        }
                }
                i++;
            }
        }
    }

    /**
     * Touch handler for quest screens, trying elements top first and returning true once one takes
     * the touch. The quest read throughout is QuestManager.currentQuest, whose field 31 holds the
     * cost and field 9 the step limit.
     */
    private static boolean checkTouch(int groupId, int touchX, int touchY, short[][] elements, int event, boolean consume) {
        if (elements == null) {
            return false;
        }
        // With the overlay up, a result of 3 from getTouchAction pays the quest's cost and
        // confirms with onCheckOk(false); any touch is reported handled either way.
        if (overlayActive) {
            if (getTouchAction(36, touchX, touchY, event, consume) == 3) {
                QuestManager.debugPreClear(QuestManager.currentQuest);
                GameState.requestPayment(QuestManager.quests[QuestManager.currentQuest][31]);
                QuestManager.onCheckOk(false);
            }
            return true;
        }
        int i = elements.length - 1;
        while (i >= 0) {
            switch (elements[i][0]) {
                case 20:
                    // Kind 20 claims a touch only when probing with consume false; with consume
                    // true the search goes on to lower elements.
                    if (checkHit(groupId, touchX, touchY, elements[i], event) && !consume) {
                        return true;
                    }
                    break;

                case 27:
                case 28: {
                    short action = elements[i][7];
                    short kind = elements[i][5];
                    // the pay button is inactive when the quest costs nothing or is in state 5
                    if (kind == 38 && action == 37 && (QuestManager.quests[QuestManager.currentQuest][31] <= 0 || QuestManager.quests[QuestManager.currentQuest][1] == 5)) {
                        break;
                    }
                    // Buttons: action 7 confirms with onCheckOk(false) and sound 16, action 37
                    // pays the cost. When the amount of resource currencyType covers it, the quest
                    // is pre-cleared, paid and confirmed; otherwise only requestPayment is called.
                    // Sound 23 follows only when ScreenFlags.multiSession is set.
                    if (kind == 38) {
                        if (checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                            if (!consume) {
                                return true;
                            }
                            if (action == 7) {
                                QuestManager.onCheckOk(false);
                                GameState.playSound(16, 1);
                            } else if (action == 37) {
                                if (GameState.getResourceAmount(GameState.currencyType) >= QuestManager.quests[QuestManager.currentQuest][31]) {
                                    QuestManager.debugPreClear(QuestManager.currentQuest);
                                    GameState.requestPayment(QuestManager.quests[QuestManager.currentQuest][31]);
                                    QuestManager.onCheckOk(false);
                                    if (ScreenFlags.multiSession) {
                                        GameState.playSound(23, 1);
                                    }
                                } else {
                                    GameState.requestPayment(QuestManager.quests[QuestManager.currentQuest][31]);
                                    if (ScreenFlags.multiSession) {
                                        GameState.playSound(23, 1);
                                    }
                                }
                            }
                            return true;
                        }
                        break;
                    }
                    // Kind 8 with action 0 or 1 is a quest step: field 16 is the step number,
                    // getTargetId maps it to a target, and a target of -2 makes the element ignore
                    // touches.
                    if (kind == 8 && (action == 0 || action == 1)) {
                        short questStep = elements[i][16];
                        int targetLevel = QuestManager.getTargetId(QuestManager.currentQuest, questStep);
                        if (targetLevel != -2 && checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                            if (!consume) {
                                return true;
                            }
                            // A step at or past quest field 9 returns false even though it was
                            // hit, so no lower element is tried.
                            if (QuestManager.quests[QuestManager.currentQuest][9] <= questStep) {
                                return false;
                            }
                            // The target's hundreds form the first loadLevel argument: target 305
                            // loads with 3 and 305. Target -1 passes -1 / 100, which Java
                            // truncates to 0, with -1. Both leave the menu; other negative targets
                            // claim the touch without further action.
                            if (targetLevel >= 0) {
                                QuestManager.onCheckOk(true);
                                GameState.playSound(23, 1);
                                loadLevel(targetLevel / 100, targetLevel, true);
                                GameState.inMenu = false;
                            } else if (targetLevel == -1) {
                                QuestManager.onCheckOk(true);
                                GameState.playSound(23, 1);
                                loadLevel(targetLevel / 100, -1, true);
                                GameState.inMenu = false;
                            }
                            return true;
                        }
                    }
                    break;
                }
            }
            i--;
        }
        return false;
    }

    /**
     * Forwards groupId, elementId and delayMs to showPromptText with 0 as its fourth argument;
     * textId is not among the arguments passed on.
     */
    public static void showElementDefault(int groupId, int elementId, int delayMs, int textId) {
        showPromptText(groupId, elementId, delayMs, 0, -1, null);
    }

    /**
     * Kind 28 goes through drawSpriteLabeled with three -1 parameters and a null label.
     */
    private static void drawSprite2(Graphics g, int groupId, int x, int y, short[] element) {
        drawSpriteLabeled(g, groupId, x, y, element, -1, -1, -1, null);
    }

    /**
     * Draw pass for kinds 21 to 24 and 27, first to last, with no layout visibility filtering.
     */
    private static void drawItems6(Graphics g, int groupId, int offsetX, int offsetY, short[][] elements) {
        if (elements != null) {
            int i = 0;
            while (i < elements.length) {
                switch (elements[i][0]) {
                    case 21:
                        drawRectangle(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 22:
                        drawFrame(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 23:
                        drawRect(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 24:
                        drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                        break;

                    case 27:
                        drawWidget(g, groupId, offsetX, offsetY, elements[i]);
                        break;
                }
                i++;
            }
        }
    }

    /**
     * Touch handler that tests the overlay before the null list, so the overlay takes touches even
     * on a screen with no elements.
     */
    private static boolean checkKeyEvent(int groupId, int touchX, int touchY, short[][] elements, int event, boolean consume) {
        if (overlayActive) {
            getTouchAction(36, touchX, touchY, event, consume);
            return true;
        } else if (elements == null) {
            return false;
        } else {
            int i = elements.length - 1;
            while (i >= 0) {
                switch (elements[i][0]) {
                    case 27:
                    case 28:
                        // The element at position 10 in the list is skipped while
                        // GameState.extraButtonHidden is set.
                        if ((i != 10 || !GameState.extraButtonHidden) && checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                            if (consume) {
                                short eventId = elements[i][7];
                                // Action 4 ends the current quest with sound 35.
                                if (eventId == 4) {
                                    QuestManager.endCurrentQuest();
                                    GameState.playSound(35, 1);
                                }
                                // Action 59 acts only when progressStage is 0 or at least 13: it
                                // opens the service if available and access 1 is granted, shows
                                // the access prompt if not granted, and shows message 13437 if
                                // unavailable. A hit on kind 27 or 28 returns true in every case.
                                if (eventId == 59 && (GameState.progressStage >= 13 || GameState.progressStage == 0)) {
                                    GameState.playSound(23, 1);
                                    if (GameState.isServiceAvailable()) {
                                        if (GameState.hasAccess(1)) {
                                            GameState.openService();
                                        } else {
                                            GameState.showAccessPrompt();
                                        }
                                    } else {
                                        showMessage(1, 13437, true);
                                    }
                                }
                            }
                            return true;
                        }
                        break;
                }
                i--;
            }
            return false;
        }
    }

    /**
     * Full draw pass with layout visibility (field 11 for kind 21, 12 for 22 and 23, 14 for 24 and
     * 25, 17 for 27 and 28); kind 24 texts are further split by the subtype in field 13.
     */
    private static void drawVisible(Graphics g, int groupId, int offsetX, int offsetY, short[][] elements) {
        if (elements != null) {
            int i = 0;
            while (i < elements.length) {
                switch (elements[i][0]) {
                    case 21:
                        if ((elements[i][11] != 1 || !GameState.altLayout) && (elements[i][11] != 2 || GameState.altLayout)) {
                            drawRectangle(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        }
                        break;

                    case 22:
                        if ((elements[i][12] != 1 || !GameState.altLayout) && (elements[i][12] != 2 || GameState.altLayout)) {
                            drawFrame(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        } else {
                            break;
                        }

                    case 23:
                        if ((elements[i][12] != 1 || !GameState.altLayout) && (elements[i][12] != 2 || GameState.altLayout)) {
                            drawRect(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        }
                        break;

                    case 24:
                        if ((elements[i][14] != 1 || !GameState.altLayout) && (elements[i][14] != 2 || GameState.altLayout)) {
                            switch (elements[i][13]) {
                                case 0:
                                    // Subtype 0 blinks in the normal layout, drawn on even
                                    // eight-frame phases such as frames 0 to 7 and 16 to 23.
                                    if (!GameState.altLayout && GameState.frameCounter / 8 % 2 == 0) {
                                        drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                                        break;
                                    }
                                    break;

                                case 10:
                                    // Subtype 10 draws the text once for each popup entry whose
                                    // field 0 is 1, at the position getEntryPosition returns for
                                    // entry field 1 with flag true, moved down by entry field 2;
                                    // only x goes through toLogicalX.
                                    if (GameState.altLayout && GameState.popupEntries != null) {
                                        for (int j = 0; j < GameState.popupEntries.length; j++) {
                                            if (GameState.popupEntries[j] != null && GameState.popupEntries[j][0] == 1) {
                                                int[] newPos = GameState.getEntryPosition(GameState.popupEntries[j][1], true);
                                                drawTextItem(g, groupId, toLogicalX(newPos[0] + offsetX), newPos[1] + GameState.popupEntries[j][2] + offsetY, elements[i], null);
                                            }
                                        }
                                        break;
                                    }
                                    break;

                                case 11:
                                    // Subtype 11 does the same for entries of type 2 with flag
                                    // false, passing both coordinates through toLogicalX and
                                    // toLogicalY.
                                    if (GameState.altLayout && GameState.popupEntries != null) {
                                        for (int i2 = 0; i2 < GameState.popupEntries.length; i2++) {
                                            if (GameState.popupEntries[i2] != null && GameState.popupEntries[i2][0] == 2) {
                                                int[] newPos2 = GameState.getEntryPosition(GameState.popupEntries[i2][1], false);
                                                drawTextItem(g, groupId, toLogicalX(newPos2[0] + offsetX), toLogicalY(newPos2[1] + GameState.popupEntries[i2][2] + offsetY), elements[i], null);
                                            }
                                        }
                                        break;
                                    }
                                    break;

                                case 12:
                                    // Subtype 12 blinks in the alternate layout, on the same
                                    // phases as subtype 0.
                                    if (GameState.altLayout && GameState.frameCounter / 8 % 2 == 0) {
                                        drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                                        break;
                                    }
                                    break;

                                case 13:
                                    // Subtype 13 handles entries of type 3 and draws the string
                                    // for field 11 followed by " -1".
                                    if (GameState.altLayout && GameState.popupEntries != null) {
                                        for (int i4 = 0; i4 < GameState.popupEntries.length; i4++) {
                                            if (GameState.popupEntries[i4] != null && GameState.popupEntries[i4][0] == 3) {
                                                int[] newPos3 = GameState.getEntryPosition(GameState.popupEntries[i4][1], false);
                                                drawTextItem(g, groupId, toLogicalX(newPos3[0] + offsetX), toLogicalY(newPos3[1] + GameState.popupEntries[i4][2] + offsetY), elements[i], new StringBuffer().append(GameState.getString(elements[i][11])).append(" -1").toString());
                                            }
                                        }
                                        break;
                                    }
                                    break;

                                // Any other subtype is drawn once at the plain offsets.
                                default:
                                    drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                                    break;
                            }
                        }
                        break;

                    case 25:
                        // Kind 25 shows counterValue as decimal text.
                        if ((elements[i][14] != 1 || !GameState.altLayout) && (elements[i][14] != 2 || GameState.altLayout)) {
                            drawText(g, groupId, offsetX, offsetY, elements[i], new StringBuffer().append(GameState.counterValue).toString());
                            break;
                        }
                        break;

                    case 27:
                        if ((elements[i][17] != 1 || !GameState.altLayout) && (elements[i][17] != 2 || GameState.altLayout) && (elements[i][16] != 1000 || GameState.altLayout)) {
                            drawWidget(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        }
                        break;

                    case 28:
                        if ((elements[i][17] != 1 || !GameState.altLayout) && (elements[i][17] != 2 || GameState.altLayout)) {
                            drawSprite2(g, groupId, offsetX, offsetY, elements[i]);
                            break;
                        } else {
                            break;
                        }
                }
                i++;
            }
        }
    }

    /**
     * Touch handler where kinds 23 and 24 use their own hit checks and kind 27 only claims the
     * touch. A consumed kind 28 hit with action 4 reports group, kind and field 17 to
     * onElementAction and plays sound 35.
     */
    private static boolean checkPointer(int groupId, int touchX, int touchY, short[][] elements, int event, boolean consume) {
        if (elements == null) {
            return false;
        }
        int i = elements.length - 1;
        while (i >= 0) {
            switch (elements[i][0]) {
                case 23:
                    if (checkRectHit(groupId, touchX, touchY, elements[i], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (checkHit2(groupId, touchX, touchY, elements[i], event)) {
                        return true;
                    }
                    break;

                case 27:
                    if (checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                        return true;
                    }
                    break;

                case 28:
                    if (checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                        if (consume && elements[i][7] == 4) {
                            GameState.onElementAction(groupId, elements[i][0], elements[i][17]);
                            GameState.playSound(35, 1);
                        }
                        return true;
                    }
                    break;
            }
            i--;
        }
        return false;
    }

    /**
     * Releases a group's element records, first unloading its assets when asked. Afterwards
     * frameData[groupId] is null, so drawing or moving its elements needs the group loaded again,
     * and freeing it a second time throws NullPointerException.
     */
    public static void freeGroup(int groupId, boolean unloadAssets) {
        if (unloadAssets) {
            unloadGroupAssets(groupId);
        }
        for (int i = 0; i < frameData[groupId].length; i++) {
            if (frameData[groupId][i] != null) {
                frameData[groupId][i] = null;
            }
            frameData[groupId][i] = null;
        }
        frameData[groupId] = null;
    }

    /**
     * Draws kinds 21 to 24 and 27 first to last with no layout visibility filtering.
     */
    private static void drawAll(Graphics g, int groupId, int offsetX, int offsetY, short[][] elements) {
        if (elements != null) {
            int i = 0;
            while (i < elements.length) {
                switch (elements[i][0]) {
                    case 21:
                        drawRectangle(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 22:
                        drawFrame(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 23:
                        drawRect(g, groupId, offsetX, offsetY, elements[i]);
                        break;

                    case 24:
                        drawTextItem(g, groupId, offsetX, offsetY, elements[i], null);
                        break;

                    case 27:
                        drawWidget(g, groupId, offsetX, offsetY, elements[i]);
                        break;
                }
                i++;
            }
        }
    }

    /**
     * Touch handler where kinds 23 and 24 use their own hit checks and kind 27 responds only while
     * GameState.optionFlags[8] is 1; a hit is only reported.
     */
    private static boolean checkItem(int groupId, int touchX, int touchY, short[][] elements, int event, boolean consume) {
        if (elements == null) {
            return false;
        }
        int i = elements.length - 1;
        while (i >= 0) {
            switch (elements[i][0]) {
                case 23:
                    if (checkRectHit(groupId, touchX, touchY, elements[i], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (checkHit2(groupId, touchX, touchY, elements[i], event)) {
                        return true;
                    }
                    break;

                case 27:
                    if (GameState.optionFlags[8] == 1 && checkHitFull(groupId, touchX, touchY, elements[i], event, true)) {
                        return true;
                    }
                    break;
            }
            i--;
        }
        return false;
    }

    /**
     * Text for an element id whose hundreds give its group key. Example: id 1203 gives key 12; if
     * that row has 1203 at position 2 and base 40, text 9216 + 40 + 2 = 9258 is fetched. Without a
     * match, text 9216 is used. groupKeys must be set, and arg10 is passed through.
     */
    public static String getElementText(int groupId, boolean arg10) {
        int targetGroupId = groupId / 100;
        int i = 0;
        while (i < MenuScreen.groupKeys.length) {
            if (targetGroupId == MenuScreen.groupKeys[i]) {
                int j = 0;
                while (true) {
                    if (j >= MenuScreen.elementCounts[i]) {
                        break;
                    }
                    if (groupId == MenuScreen.elementIds[i][j]) {
                        return GameState.getTextById(MenuScreen.elementBases[i] + 9216 + j, arg10);
                    }
                    j++;
                }
            }
            i++;
        }
        return GameState.getTextById(9216, arg10);
    }
}
