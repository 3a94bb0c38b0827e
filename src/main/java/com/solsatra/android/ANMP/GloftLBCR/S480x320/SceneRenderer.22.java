/*
 * Draws and handles touch input for menu screens whose layout is given as rows of shorts, one row
 * per item. Column 0 of a row picks its kind (23 image, 24 text, 27 panel, 28 rect), and later
 * columns carry a subtype, an id and text ids. Each screen has a paint method that walks its rows
 * forward and an input method that walks them backward, so items painted last, which lie on top,
 * are tested first. Static fields hold the shared menu state, and the modal flag routes all input
 * to handleMenuCode instead of the rows. Input handlers change that state, play a sound and move
 * the game on through GameState.setState, and the paint methods read the same state and GameState
 * flags to decide what to show.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.ad;

//
// Scene rendering and menu logic
//

public final class SceneRenderer implements DeviceFlags, LayoutOffsets {

    /**
     * Id of the last menu entry acted on, copied from column 16 of the touched row, and -1 until
     * one is chosen. The save-slot handlers read values 0 to 2 as a slot index and use slot number
     * currentLevel + 1.
     */
    public static int currentLevel = -1;
    /**
     * Set when a slot is cleared through handleSlotClearInput; while set, drawMenuItems hides rows
     * with id 4.
     */
    public static boolean isMuted = false;

    /**
     * GameState.currentTime recorded by setGridMode when gridMode actually changes.
     */
    private static long lastChangeTime;

    /**
     * While nonzero, handleItemAction ignores the list arrows and refuses input of selType 2.
     */
    public static int scrollState;

    private static boolean isBusy;
    private static boolean menuBusy;

    /**
     * When set, the input handlers pass the event to handleMenuCode and report it as consumed, so
     * rows beneath the dialog receive no touches.
     */
    public static boolean modalOpen;

    /**
     * Zero keeps drawSelectionItems from drawing anything; 1 shows buttons of subtype 4, and any
     * other nonzero value shows subtypes 2 and 3 instead.
     */
    public static int autoPlayDelay;

    /**
     * Text drawn for every text row in drawSelectionItems, replacing the row's own text.
     */
    private static String currentTitle;

    /**
     * Step passed to scrollBy by the list arrows, negated for the up arrow.
     */
    private static int scrollStep2;

    /**
     * Position stepped by the navigation arrows in handleMenuNavigation; the modulo keeps it
     * within 0 to getEntryCount() - 1 once it starts in that range.
     */
    static int cursorIndex;
    /**
     * First visible entry of a 15-entry list; a row's column 17 plus this value gives the entry
     * index it shows.
     */
    private static int cursorIndex2;
    /**
     * Vertical offset added to y before list entries are hit-tested.
     */
    private static int scaleY;

    /**
     * Changed in this code only by setGridMode, which also records the change time.
     */
    static boolean gridMode;
    /**
     * Entry index consumed last in handleItemAction, stored before the move to state 31.
     */
    static int currentItem;

    /**
     * Returns true when the event is consumed. Rows of kinds 27 and 28 both go to
     * checkSpriteAction; images and text use their own hit tests.
     */
    private static boolean checkMenuTouch(int x, int y, int clip, short[][] items, int selType, boolean hitTest) {
        if (items == null) {
            return false;
        }
        if (modalOpen) {
            // Dialog result 3 starts a session in slot currentLevel + 1 and result 2 moves to
            // state 25, both with 18 as the return state and only for levels 0 to 2. Every result,
            // including ones not listed, consumes the event.
            int dialogResult = handleMenuCode(36, y, clip, selType, hitTest);
            switch (dialogResult) {
                case 3:
                    switch (currentLevel) {
                        case 0:
                        case 1:
                        case 2:
                            GameState.resetSession();
                            GameState.setReturnState(18);
                            // Both branches pick the same slot and state; only an unused slot is
                            // saved before state 5. For example level 1 with slot index 1 unused
                            // sets currentSlot to 2, saves, then enters state 5.
                            if (GameState.slotUsed[currentLevel]) {
                                GameState.currentSlot = currentLevel + 1;
                                GameState.setState(5, true);
                            } else {
                                GameState.currentSlot = currentLevel + 1;
                                GameState.saveGame();
                                GameState.setState(5, true);
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (currentLevel) {
                        case 0:
                        case 1:
                        case 2:
                            GameState.setReturnState(18);
                            GameState.setState(25, true);
                            break;
                    }
                    break;
            }
            return true;
        }
        // Walks from the last row down so the topmost painted item takes the touch first; the
        // first row that reports a hit ends the scan.
        int i = items.length - 1;
        while (i >= 0) {
            switch (items[i][0]) {
                case 23: {
                    if (checkItemHit(x, y, clip, items[i], selType))
                        return true;
                    break;
                }
                case 24: {
                    if (handleTouchEntity(x, y, clip, items[i], selType))
                        return true;
                    break;
                }
                case 27: {
                    if (checkSpriteAction(x, y, clip, items[i], selType, hitTest))
                        return true;
                    break;
                }
                case 28: {
                    if (checkSpriteAction(x, y, clip, items[i], selType, hitTest))
                        return true;
                    break;
                }
            }
            --i;
        }
        return false;
    }

    /**
     * Same row dispatch as checkMenuTouch, but rows of kinds 27 and 28 go to checkSlotAction.
     * Dialog result 3 clears slot currentLevel + 1 and sets isMuted only when clearSlot reports
     * success; any other result is just consumed.
     */
    private static boolean handleSlotClearInput(int x, int y, int clip, short[][] items, int selType, boolean hitTest) {
        if (items == null) {
            return false;
        }
        if (modalOpen) {
            switch (handleMenuCode(36, y, clip, selType, hitTest)) {
                case 3:
                    switch (currentLevel) {
                        case 0:
                        case 1:
                        case 2:
                            if (GameState.clearSlot(currentLevel + 1)) {
                                isMuted = true;
                            }
                            break;
                    }
                    break;
            }
            return true;
        }
        for (int i = items.length - 1; i >= 0; i--) {
            switch (items[i][0]) {
                case 23: {
                    if (checkItemHit(x, y, clip, items[i], selType))
                        return true;
                    break;
                }
                case 24: {
                    if (handleTouchEntity(x, y, clip, items[i], selType))
                        return true;
                    break;
                }
                case 27: {
                    if (checkSlotAction(x, y, clip, items[i], selType, hitTest))
                        return true;
                    break;
                }
                case 28: {
                    if (checkSlotAction(x, y, clip, items[i], selType, hitTest))
                        return true;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Paints every row in order, so later rows cover earlier ones. Rect rows are chosen by their
     * id in column 16.
     */
    private static void paintIcons(ad g, int x, int y, int clip, short[][] items) {
        if (items == null) return;

        int i = 0;
        while (i < items.length) {
            switch (items[i][0]) {
                case 23: {
                    paintImage(g, x, y, clip, items[i]);
                    break;
                }
                case 24: {
                    drawGuiText(g, x, y, clip, items[i], null);
                    break;
                }
                case 27: {
                    // Both branches call paintPanel, so every panel row is painted whatever its
                    // subtype.
                    if (items[i][5] == 37) {
                        paintPanel(g, x, y, clip, items[i]);
                        break;
                    }
                    paintPanel(g, x, y, clip, items[i]);
                    break;
                }
                case 28: {
                    switch (items[i][16]) {
                        // Ids 0 and 1 draw nothing on this screen.
                        case 0:
                        case 1:
                            break;
                        case 7: {
                            // The option row is hidden unless the device supports the option;
                            // while the option is off it shows text 13414 in place of the plain
                            // rect.
                            if (!GameState.optionSupported)
                                break;
                            if (!GameState.optionEnabled) {
                                String lockText = GameState.getText(13414);
                                drawGuiSpriteLabel(g, x, y, clip, items[i], -1, 23, -1, lockText);
                            } else {
                                paintRect(g, x, y, clip, items[i]);
                            }
                            break;
                        }
                        case 3: {
                            paintRect(g, x, y, clip, items[i]);
                            break;
                        }
                        case 8: {
                            paintRect(g, x, y, clip, items[i]);
                            break;
                        }
                        case 99: {
                            // The bonus row is hidden while storyProgress is negative or 1 through
                            // 12: 5 hides it, while 0 or 13 shows it. Once bonus 1 is owned, text
                            // 14370 replaces the plain rect.
                            if (GameState.storyProgress < 13 && GameState.storyProgress != 0)
                                break;
                            if (GameState.hasBonus(1)) {
                                String bonusLabel = GameState.getText(14370);
                                drawGuiSpriteLabel(g, x, y, clip, items[i], -1, -1, -1, bonusLabel);
                            } else {
                                paintRect(g, x, y, clip, items[i]);
                            }
                            break;
                        }
                        default:
                            paintRect(g, x, y, clip, items[i]);
                    }
                    break;
                }
            }
            ++i;
        }
        return;
    }

    /**
     * Paints the slot menu in row order; rect rows depend on their id in column 16 and on the slot
     * data in GameState.
     */
    private static void drawMenuItems(ad g, int x, int y, int clip, short[][] items) {
        if (items != null) {
            int i = 0;
            while (i < items.length) {
                switch (items[i][0]) {
                    case 24: {
                        drawGuiText(g, x, y, clip, items[i], null);
                        break;
                    }
                    case 23: {
                        paintImage(g, x, y, clip, items[i]);
                        break;
                    }
                    case 28: {
                        switch (items[i][16]) {
                            case 4: {
                                if (isMuted)
                                    break;

                                paintRect(g, x, y, clip, items[i]);
                                break;
                            }
                            case 0:
                            case 1:
                            // Column 16 indexes slotUsed and slotProgress, so these ids must stay
                            // within 0 to 2. A used slot formats its text (id in column 24) with
                            // the progress number; an unused slot shows text 13321.
                            case 2: {
                                if (GameState.slotUsed[items[i][16]]) {
                                    drawGuiSpriteLabel(g, x, y, clip, items[i], 41, 0, -1, GLLib.formatText(GameState.getText(items[i][24]), String.valueOf(GameState.slotProgress[items[i][16]])));
                                    break;
                                }
                                String label = GameState.getText(13321);
                                drawGuiSpriteLabel(g, x, y, clip, items[i], -1, -1, -1, label);
                                break;
                            }
                            default: {
                                // With both isMuted terms, this reduces to isMuted && currentSlot
                                // <= 0: while isMuted is set, currentSlot 0 skips the row and
                                // currentSlot 2 draws it; with isMuted clear the row always draws.
                                if (isMuted && (GameState.currentSlot <= 0 || !isMuted))
                                    break;

                                paintRect(g, x, y, clip, items[i]);
                            }
                        }
                        break;
                    }
                    case 27: {
                        // Panels of subtype 37 always draw; others with id 4 are hidden once
                        // isMuted is set.
                        if (items[i][5] == 37) {
                            paintPanel(g, x, y, clip, items[i]);
                            break;
                        } else {
                            if (4 == items[i][16] && isMuted)
                                break;
                            paintPanel(g, x, y, clip, items[i]);
                        }
                    }
                }
                ++i;
            }
        }
        return;
    }

    /**
     * Paints the panel screen; items with ids 3 to 5 are shown normally only with fullVersion or
     * an active effect, and otherwise carry lock texts. Only text rows whose column 13 is 4 or 5
     * are drawn at all.
     */
    private static void drawPanelItems2(ad g, int x, int y, int clip, short[][] items) {
        if (items != null) {
            int i = 0;
            while (i < items.length) {
                switch (items[i][0]) {
                    case 24: {
                        try {
                            switch (items[i][13]) {
                                case 4: {
                                    // Without fullVersion or an active effect, text 13324 for id 4
                                    // or 13327 for id 5 replaces the row's own text.
                                    if (GameState.fullVersion || anyEffectActive()) {
                                        drawGuiText(g, x, y, clip, items[i], null);
                                        break;
                                    }
                                    String label4 = GameState.getText(13324);
                                    drawGuiText(g, x, y, clip, items[i], label4);
                                    break;
                                }
                                case 5: {
                                    if (GameState.fullVersion || anyEffectActive()) {
                                        drawGuiText(g, x, y, clip, items[i], null);
                                        break;
                                    }
                                    String label5 = GameState.getText(13327);
                                    drawGuiText(g, x, y, clip, items[i], label5);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // an item that fails to draw is skipped
                        }
                        break;
                    }
                    case 23: {
                        paintImage(g, x, y, clip, items[i]);
                        break;
                    }
                    case 28: {
                        try {
                            switch (items[i][16]) {
                                case 3: {
                                    // Id 3 is left out entirely unless fullVersion or an effect is
                                    // active; ids 4 and 5 instead fall back to their lock labels.
                                    if (!GameState.fullVersion && !anyEffectActive())
                                        break;

                                    paintRect(g, x, y, clip, items[i]);
                                    break;
                                }
                                case 4: {
                                    if (GameState.fullVersion || anyEffectActive()) {
                                        paintRect(g, x, y, clip, items[i]);
                                    } else {
                                        String label2 = GameState.getText(13324);
                                        drawGuiSpriteLabel(g, x, y, clip, items[i], -1, -1, -1, label2);
                                    }
                                    break;
                                }
                                case 5: {
                                    if (GameState.fullVersion || anyEffectActive()) {
                                        paintRect(g, x, y, clip, items[i]);
                                    } else {
                                        String label3 = GameState.getText(13327);
                                        drawGuiSpriteLabel(g, x, y, clip, items[i], -1, -1, -1, label3);
                                    }
                                    break;
                                }
                                case 0:
                                case 1:
                                case 2: {
                                    // Same slot labelling as drawMenuItems: ids 0 to 2 index
                                    // slotUsed and slotProgress.
                                    if (GameState.slotUsed[items[i][16]]) {
                                        drawGuiSpriteLabel(g, x, y, clip, items[i], 41, 0, -1, GLLib.formatText(GameState.getText(items[i][24]), String.valueOf(GameState.slotProgress[items[i][16]])));
                                        break;
                                    }
                                    String label = GameState.getText(13321);
                                    drawGuiSpriteLabel(g, x, y, clip, items[i], -1, -1, -1, label);
                                }
                            }
                        } catch (Exception e) {
                            // an item that fails to draw is skipped
                        }
                        break;
                    }
                    case 27: {
                        // Only panels of subtype 37 are drawn on this screen.
                        if (37 == items[i][5]) {
                            paintPanel(g, x, y, clip, items[i]);
                            break;
                        }
                    }
                }
                ++i;
            }
        }
        return;
    }

    /**
     * Draws the modal selection dialog over the current screen, choosing its buttons by
     * autoPlayDelay and GameState.requestPending.
     */
    private static void drawSelectionItems(ad g, int x, int y, int clip, short[][] items) {
        if (items == null) return;

        boolean activeModal = false;
        // Nothing is drawn unless the modal is open and autoPlayDelay is nonzero.
        if (modalOpen && autoPlayDelay != 0) {
            activeModal = true;
        }
        if (!activeModal) return;

        // While isBusy is set, the whole screen is dimmed first with one color; state 29 uses the
        // dim routine and every other state the overlay routine.
        if (isBusy) {
            // 1999844147 is 0x77333333: a translucent dark gray
            if (GameState.currentState == 29) {
                GLLib.setDimColor(1999844147);
                GLLib.fillDimRect(g, 0.0f, 0.0f, LayoutConstants.screenWidth, LayoutConstants.screenHeight);
            } else {
                GLLib.setOverlayColor(1999844147);
                GLLib.fillOverlayRect(g, 0.0f, 0.0f, LayoutConstants.screenWidth, LayoutConstants.screenHeight);
            }
        }
        // The background is drawn after any dim and before the dialog rows.
        if (menuBusy) {
            GameState.drawBackground();
        }

        int n = 0;
        while (n < items.length) {
            switch (items[n][0]) {
                case 24: {
                    drawGuiText(g, x, y, clip, items[n], currentTitle);
                    break;
                }
                case 27: {
                    paintPanel(g, x, y, clip, items[n]);
                    break;
                }
                case 28: {
                    // Rect buttons are chosen by column 7: subtype 4 shows only when autoPlayDelay
                    // is 1, subtypes 3 and 2 only when it is not.
                    switch (items[n][7]) {
                        case 4: {
                            if (1 == autoPlayDelay) {
                                paintRect(g, x, y, clip, items[n]);
                            }
                            break;
                        }
                        case 3: {
                            if (1 != autoPlayDelay) {
                                paintRect(g, x, y, clip, items[n]);
                            }
                            break;
                        }
                        case 2: {
                            if (1 != autoPlayDelay) {
                                // While a request is pending, the subtype-2 button shows text
                                // 14338 instead of its plain rect.
                                if (GameState.requestPending) {
                                    String pendingLabel = GameState.getText(14338);
                                    drawGuiSpriteLabel(g, x, y, clip, items[n], -1, -1, -1, pendingLabel);
                                } else {
                                    paintRect(g, x, y, clip, items[n]);
                                }
                            }
                        }
                    }
                    break;
                }
                case 23: {
                    paintImage(g, x, y, clip, items[n]);
                }
            }
            ++n;
        }
        return;
    }

    /**
     * Does nothing when the mode is unchanged, so lastChangeTime keeps the time of the real
     * change. Enabling also calls resetLayout; disabling leaves the layout as it is.
     */
    public static void setGridMode(boolean enabled) {
        if (gridMode != enabled) {
            gridMode = enabled;
            lastChangeTime = GameState.currentTime;
            if (enabled) {
                resetLayout();
            }
        }
    }

    /**
     * Text rows get handleTouchEntity, but its result is ignored; only panel rows can consume the
     * touch and end the scan. Rows of other kinds are skipped.
     */
    private static boolean handleMenuNavigation(int x, int y, int clip, short[][] items, int selType, boolean hitTest) {
        if (items == null)
            return false;
        for (int i = items.length - 1; i >= 0; i--) {
            switch (items[i][0]) {
                case 24: {
                    handleTouchEntity(x, y, clip, items[i], selType);
                    break;
                }
                case 27: {
                    short[] entry = items[i];
                    boolean handled = false;
                    if (entry != null) {
                        // Read for each panel row; it must be positive when an arrow steps, since
                        // a count of 0 makes the modulo throw ArithmeticException.
                        int itemCount = getEntryCount();
                        switch (entry[16]) {
                            case 5: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                    if (hitTest) {
                                        // Id 5 steps forward and id 4 back, wrapping around. With
                                        // 4 entries, 3 goes to 0 and 0 goes to 3; adding itemCount
                                        // before subtracting keeps the left operand nonnegative.
                                        cursorIndex = (cursorIndex + 1) % itemCount;
                                        // The pending events are reset before the sound plays,
                                        // with both steps only on a hit test, not on a probe.
                                        resetPendingEvents();
                                        GameState.playSound(23, 1);
                                    }
                                }
                                break;
                            }
                            case 4: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                    if (hitTest) {
                                        cursorIndex = (cursorIndex + itemCount - 1) % itemCount;
                                        resetPendingEvents();
                                        GameState.playSound(23, 1);
                                    }
                                }
                                break;
                            }
                            case 6: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                    if (hitTest) {
                                        // Inside this case column 16 is 6, so currentLevel becomes
                                        // 6 before state 18 is entered.
                                        currentLevel = entry[16];
                                        GameState.setState(18, true);
                                        GameState.playSound(16, 1);
                                    }
                                }
                                break;
                            }
                            default:
                                // Any other id consumes the touch without acting.
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                }
                        }
                    }
                    if (handled)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the scrolling item list: arrow rows move cursorIndex2, and entry rows map to one of
     * 15 entries. A call with hitTest false only reports whether a row would take the touch.
     */
    private static boolean handleItemAction(int x, int y, int clip, short[][] items, int selType, boolean hitTest) {
        int i;
        if (items == null) {
            return false;
        }
        // handleDrag runs for every event before any row is tested. For selType 0 a drag consumes
        // the event; for selType 2 input is refused while scrolling.
        boolean dragged = handleDrag(selType);
        switch (selType) {
            case 0:
                if (dragged) {
                    return true;
                }
                break;
            case 2:
                if (scrollState != 0) {
                    return false;
                }
                break;
        }
        for (i = items.length - 1; i >= 0; --i) {
            short actionType;
            switch (items[i][0]) {
                case 27: {
                    actionType = items[i][5];
                    short actionSub = items[i][7];
                    // Subtype 38 rows are navigation buttons chosen by column 7: 7 moves to state
                    // 25 with the current state as return state, 10 is up and 11 is down.
                    if (actionType == 38) {
                        if (actionSub == 7) {
                            if (touchButton(x, y, clip, items[i], selType, true)) {
                                // On a probe, returns true without acting; with hitTest the action
                                // runs and the scan goes on to lower rows.
                                if (!hitTest) return true;
                                GameState.playSound(16, 1);
                                GameState.setReturnState(GameState.currentState);
                                GameState.setState(25, true);
                            }
                        } else if (actionSub == 10) {
                            if (scrollState == 0) {
                                // The up arrow scrolls while cursorIndex2 is above 0; at the top,
                                // a touch only goes through selectItem and plays sound 24.
                                if (cursorIndex2 > 0) {
                                    if (touchButton(x, y, clip, items[i], selType, true)) {
                                        if (!hitTest) return true;
                                        GameState.playSound(23, 1);
                                        scrollBy(-scrollStep2);
                                        return true;
                                    }
                                } else if (selectItem(x, y, clip, items[i], selType, true, false)) {
                                    if (!hitTest) return true;
                                    GameState.playSound(24, 1);
                                    return true;
                                }
                            }
                        } else if (actionSub == 11 && scrollState == 0) {
                            // The down arrow scrolls while three more entries fit below:
                            // cursorIndex2 11 gives 14, which is under 15, so it scrolls; 12 gives
                            // 15, so selectItem runs instead.
                            if (cursorIndex2 + 3 < 15) {
                                if (touchButton(x, y, clip, items[i], selType, true)) {
                                    if (!hitTest) return true;
                                    GameState.playSound(23, 1);
                                    scrollBy(scrollStep2);
                                    return true;
                                }
                            } else if (selectItem(x, y, clip, items[i], selType, true, false)) {
                                if (!hitTest) return true;
                                GameState.playSound(24, 1);
                                return true;
                            }
                        }
                        break;
                    }
                    // Subtype 20 rows with column 7 equal to 5 are list entries. Entry k is column
                    // 17 plus cursorIndex2, so a row at offset 2 with cursorIndex2 4 maps to entry
                    // 6; k outside 0 to 14 is skipped.
                    if (actionType == 20) {
                        if (items[i][7] != 5) break;
                        int k = items[i][17] + cursorIndex2;
                        if (k < 0 || k >= 15) break;
                        // A consumable entry is consumed on touch, stored in currentItem and
                        // followed by state 31. Other entries only go through selectItem with
                        // sound 24.
                        if (ItemSlots.canConsume(k)) {
                            if (touchButton(x, y + scaleY, clip, items[i], selType, true)) {
                                if (!hitTest) return true;
                                ItemSlots.consume(k);
                                currentItem = k;
                                GameState.setState(31, true);
                                GameState.playSound(36, 1);
                                return true;
                            }
                            break;
                        }
                        if (selectItem(x, y + scaleY, clip, items[i], selType, true, false)) {
                            if (!hitTest) return true;
                            GameState.playSound(24, 1);
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other handlers, the modal check comes before the null check, so an open modal
     * consumes the event even when items is null.
     */
    private static boolean handleActionInput(int x, int y, int clip, short[][] items, int selType, boolean hitTest) {
        if (modalOpen) {
            handleMenuCode(36, y, clip, selType, hitTest);
            return true;
        }
        if (items == null)
            return false;
        for (int i = items.length - 1; i >= 0; i--) {
            switch (items[i][0]) {
                case 23: {
                    if (checkItemHit(x, y, clip, items[i], selType))
                        return true;
                    break;
                }
                case 24: {
                    if (handleTouchEntity(x, y, clip, items[i], selType))
                        return true;
                    break;
                }
                case 27:
                case 28: {
                    short[] entry = items[i];
                    boolean handled = false;
                    if (entry != null) {
                        // The id in column 16 selects the action and is stored as currentLevel: id
                        // 2 opens state 22, id 4 opens state 18 with selection 0, and id 8 opens
                        // state 38.
                        switch (entry[16]) {
                            case 2: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                    if (hitTest) {
                                        currentLevel = entry[16];
                                        GameState.setState(22, true);
                                        GameState.playSound(23, 1);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    // For ids 3, 8 and 99, handled is set only on a probe; after
                                    // the action runs, the scan goes on to lower rows.
                                    if (!hitTest) {
                                        handled = true;
                                    } else {
                                        currentLevel = entry[16];
                                        // Id 3 queues its move to state 21 through queueAction
                                        // rather than calling setState.
                                        queueAction(21, true, true);
                                        GameState.playSound(23, 1);
                                    }
                                }
                                break;
                            }
                            case 4: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                    if (hitTest) {
                                        currentLevel = entry[16];
                                        GameState.setState(18, true);
                                        GameState.setSelection(0);
                                        GameState.playSound(16, 1);
                                    }
                                }
                                break;
                            }
                            case 8: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    if (!hitTest) {
                                        handled = true;
                                    } else {
                                        currentLevel = entry[16];
                                        GameState.setState(38, true);
                                        GameState.playSound(23, 1);
                                    }
                                }
                                break;
                            }
                            case 99: {
                                // Same storyProgress gate as in paintIcons, so a hidden bonus row
                                // takes no touches.
                                if (GameState.storyProgress < 13 && GameState.storyProgress != 0)
                                    break;
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    if (!hitTest) {
                                        handled = true;
                                    } else {
                                        GameState.playSound(23, 1);
                                        // Without the service, a message with text 13437 opens;
                                        // without bonus 1 the offer is shown; when bonus 1 is
                                        // owned it is consumed, applied and saved, in that order.
                                        if (!GameState.isServiceAvailable()) {
                                            openWorld(1, 13437, true);
                                        } else if (!GameState.hasBonus(1)) {
                                            GameState.showBonusOffer();
                                        } else {
                                            GameState.consumeBonus(1);
                                            GameState.applyBonus();
                                            GameState.saveBonus();
                                        }
                                    }
                                }
                                break;
                            }
                            case 0:
                            case 1:
                                break;
                            case 7: {
                                // Toggles the option only when the device supports it. saveGame
                                // runs right after the flip, then setOptionEnabled and
                                // optionDisabled are set to match the new value. Enabling also
                                // clears optionPending, and refreshOptions runs last.
                                if (GameState.optionSupported && touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                    if (hitTest) {
                                        currentLevel = entry[16];
                                        GameState.optionEnabled = !GameState.optionEnabled;
                                        GameState.saveGame();
                                        if (GameState.optionEnabled) {
                                            GameState.setOptionEnabled(true);
                                            GameState.optionDisabled = false;
                                            if (GameState.optionPending) {
                                                GameState.optionPending = false;
                                            }
                                        } else {
                                            GameState.setOptionEnabled(false);
                                            GameState.optionDisabled = true;
                                        }
                                        GameState.refreshOptions();
                                        GameState.playSound(23, 1);
                                    }
                                    break;
                                }
                                break;
                            }
                            // Any other id consumes the touch without acting.
                            default: {
                                if (touchButton(x, y, clip, entry, selType, true)) {
                                    handled = true;
                                }
                            }
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
