package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

/**
 * Panels are short[][] entry tables. Paint methods go front to back and touch methods back to
 * front, so the entry painted last gets the touch first.
 */
public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    /**
     * Row tables are indexed [panel][row][field]. Field 0 is the entry type, field 5 the sprite
     * index (loaded only below 53), and field 6 the instance slot filled in by createSprites.
     */
    private static short[][][] actionTable = null;
    /**
     * Sprite instances by [sprite index][slot]; createSprites hands out up to 20 slots per sprite
     * index.
     */
    private static AnimatedSprite[][] cells = null;
    /**
     * Number of loaded rows that reference each sprite index.
     */
    private static short[] imageRefCounts = null;
    /**
     * Next free instance slot per sprite index, capped at 20.
     */
    private static short[] cachedImageCounts = null;

    public static int lastSelectedType = -1;
    static int pageIndex;
    private static boolean specialTouched;
    public static boolean popupActive;
    private static int textPadding;

    // Creates the sprites of a panel; with a start row other than -1 at most 10 are created per call
    public static boolean createSprites(int panelId, int spriteParam, int startRow) {
        boolean ok = false;
        // A panel without a row table has nothing to load and counts as finished.
        if (actionTable[panelId] == null) {
            return true;
        }
        int row = (startRow == -1) ? 0 : startRow;
        int created = 0;
        int S_MAX_CREATED_TIME_EACH_FRAME = 10;
        GLLib.prepareLoading();
        while (row < actionTable[panelId].length) {
            switch (actionTable[panelId][row][0]) {
                case 27:
                    if (actionTable[panelId][row][5] < 53) {
                    	// A negative field 8 puts the row on instance 0 of its sprite index, and
                    	// no animation is set here.
                    	if(actionTable[panelId][row][8] < 0){
                    		actionTable[panelId][row][6] = 0;
                    		if (cells[actionTable[panelId][row][5]][0] == null) {
                                cells[actionTable[panelId][row][5]][0] = GameState.createSprite(actionTable[panelId][row][0], actionTable[panelId][row][5], spriteParam);
                                created++;
                            }
                    	}else if (cachedImageCounts[actionTable[panelId][row][5]] < 20) {
                    		// A row with a non-negative field 8 takes the next free instance slot
                    		// of its sprite index and keeps it in field 6. There are at most 20
                    		// slots per sprite index, counted across every call.
                    		actionTable[panelId][row][6] = cachedImageCounts[actionTable[panelId][row][5]]++;
                    		if (cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] == null) {
                                cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] = GameState.createSprite(actionTable[panelId][row][0], actionTable[panelId][row][5], spriteParam);
                                // A negative field 7 starts the animation given by field 8 on the
                                // new sprite.
                                if (actionTable[panelId][row][7] < 0) {
                                    cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]].setAnimation(actionTable[panelId][row][8], -1);
                                }
                                created++;
                            }
                        } else {
                            GLLib.debugPrint(new StringBuffer("s_playerCreatedCnt[").append(actionTable[panelId][row][5]).append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
                        }
                    	// Counted even when the 20-slot cap was hit and no slot was assigned.
                    	imageRefCounts[actionTable[panelId][row][5]]++;
                    }
                    break;
                case 28:
                	if(actionTable[panelId][row][5] < 53) {
                		if(actionTable[panelId][row][8] < 0){
                			actionTable[panelId][row][6] = 0;
                			if(cells[actionTable[panelId][row][5]][0] == null){
                				// Type 28 rows are built as type 27, so both kinds share the same
                				// cells and counters.
                				cells[actionTable[panelId][row][5]][0] = GameState.createSprite(27, actionTable[panelId][row][5], spriteParam);
                				created++;
                			}
                		}else if(cachedImageCounts[actionTable[panelId][row][5]] < 20) {
                            actionTable[panelId][row][6] = cachedImageCounts[actionTable[panelId][row][5]]++;
                            if(cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] == null) {
                                 cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] = GameState.createSprite(27, actionTable[panelId][row][5], spriteParam);
                                 if(actionTable[panelId][row][7] < 0) {
                                	 cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]].setAnimation(actionTable[panelId][row][8], -1);
                                 }
                                 created++;
                            }
                        } else{
                            GLLib.debugPrint(new StringBuffer("s_playerCreatedCnt[").append(actionTable[panelId][row][5]).append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
                        }
                		imageRefCounts[actionTable[panelId][row][5]]++;
                	}
                	break;
                default:
                    break;
            }
            // A full load (startRow -1) never stops early. Each row creates at most one sprite, so
            // an incremental call stops right after the tenth creation and returns false.
            if ((startRow == -1) || (created < S_MAX_CREATED_TIME_EACH_FRAME)) {
                row++;
            } else {
                // Resume from the next row, since this row is already done; the caller passes
                // spriteLoadIndex back as startRow. If the budget runs out on the last row, the
                // index equals the row count, and the next call only finishes up and returns true.
                GameState.spriteLoadIndex = row + 1;
                break;
            }
        }

        // Only a pass that reached the end resets spriteLoadIndex and reports completion.
        if (row == actionTable[panelId].length) {
            GameState.spriteLoadIndex = 0;
            ok = true;
        }
        
        return ok;
    }

    private static boolean touchSpecialPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled = true;
        if (entries == null) {
            handled = false;
        } else {
            // Walk back to front so the topmost entry is tested first.
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 27:
                    case 28: {
                        short visibility = entries[i][17];
                        short action = entries[i][16];
                        // Visibility-1 entries on the normal layer act as navigation. Actions 3000
                        // and 3002 go back, 3001 leaves the menu for menu 28 and returns to the
                        // saved state, and any other action just consumes the touch.
                        if (visibility == 1 && !GameState.isSpecialLayer) {
                            if (touchObjectAt(panelId, x, y, entries[i], event, true)) {
                                if (apply) {
                                    if (action != 3000 && action != 3002) {
                                        if (action == 3001) {
                                            GameState.leaveMenu();
                                            GameState.setMenu(28);
                                            GameState.setState(GameState.returnState, false);
                                        }
                                        return handled;
                                    }
                                    GameState.handleBackAction();
                                }
                                return handled;
                            }
                            break;
                        }
                        // Outside the visibility-1 case, only action 1000 ends an applied touch.
                        // With apply set, a hit on any other action keeps the search going to
                        // entries below. Without apply, any hit is reported.
                        if (touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (apply) {
                                if (action == 1000) {
                                    specialTouched = true;
                                    if (GameState.isSpecialLayer) {
                                        applySpecialAction(true);
                                    }
                                    return handled;
                                }
                                break;
                            }
                            return handled;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Nothing was hit
            if (GameState.playMode == 2 && !specialTouched && (GameState.menuType == 0 || GameState.menuType == 2) && event == 0 && GameState.touchState == 1) {
                GameState.onEmptyTouch();
            }
            handled = false;
        }
        return handled;
    }

    public static void openPanel(int panelId, int x, int y) {
        showPanel(panelId, x, y, -1, -1, null);
    }

    private static void paintEntries(Graphics g, int panelId, int slotWidth, int slotHeight, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 21:
                        drawResponsiveAction(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    case 22:
                        drawWrappedBox(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    case 23:
                        drawInfoBox(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    case 24:
                        drawTextItem(g, panelId, slotWidth, slotHeight, entries[i], null);
                        break;
                    case 27:
                        paintEntry(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchLayerPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled = true;
        if (entries == null) {
            handled = false;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 27:
                    case 28:
                        // Only hits that reach a return end the search. With apply set, action
                        // 1000 and the visibility-1 navigation actions run and then let lower
                        // entries be tested. If nothing returns, the result is false.
                        if (touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (apply) {
                                if (entries[i][16] == 1000) {
                                    if (GameState.isSpecialLayer) {
                                        applySpecialAction(true);
                                    }
                                    break;
                                }
                                if (entries[i][17] == 1 && !GameState.isSpecialLayer) {
                                    if (apply) {
                                        if (entries[i][16] != 3000 && entries[i][16] != 3002) {
                                            if (entries[i][16] == 3001) {
                                                GameState.leaveMenu();
                                                GameState.setMenu(28);
                                                GameState.setState(GameState.returnState, false);
                                            }
                                            break;
                                        }
                                        GameState.handleBackAction();
                                        break;
                                    }
                                    return handled;
                                }
                                // On the special layer, actions 10 to 14 pick a slot; for example,
                                // action 12 selects slot 2. Any other action still consumes the
                                // touch.
                                if (GameState.isSpecialLayer && entries[i][17] != 1) {
                                    if (apply) {
                                        switch (entries[i][16]) {
                                            case 10:
                                            case 11:
                                            case 12:
                                            case 13:
                                            case 14:
                                                GameState.selectedSlot = entries[i][16] - 10;
                                                return handled;
                                            default:
                                                return handled;
                                        }
                                    }
                                    return handled;
                                }
                                break;
                            }
                            return handled;
                        }
                        break;
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    private static void paintGamePanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Each entry type keeps its visibility flag in a different field: 11 for type 21,
                // 12 for types 22 and 23, 14 for types 24 and 25, and 17 for types 27 and 28.
                switch (entries[i][0]) {
                    case 21:
                        // Visibility 1: normal layer only, 2: special layer only
                        if (entries[i][11] == 1 && GameState.isSpecialLayer || entries[i][11] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawResponsiveAction(g, panelId, x, y, entries[i]);
                        break;
                    case 22:
                        if (entries[i][12] == 1 && GameState.isSpecialLayer || entries[i][12] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawWrappedBox(g, panelId, x, y, entries[i]);
                        break;
                    case 23:
                        if (entries[i][12] == 1 && GameState.isSpecialLayer || entries[i][12] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawInfoBox(g, panelId, x, y, entries[i]);
                        break;
                    case 24:
                        if (entries[i][14] == 1 && GameState.isSpecialLayer || entries[i][14] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        switch (entries[i][13]) {
                            case 0:
                                if (GameState.showLabel) {
                                    // Menu type 1 shows the entry's own text id; all other menu
                                    // types use the fixed label text.
                                    String text = GameState.getText(1 == GameState.menuType ? (int) entries[i][11] : 12301);
                                    drawTextItem(g, panelId, adjustX(GameState.labelOffsetX + x), y + GameState.labelOffsetY, entries[i], text);
                                }
                                continue;
                            default:
                                drawTextItem(g, panelId, x, y, entries[i], null);
                                continue;
                        }
                    case 25: {
                        if (entries[i][14] == 1 && GameState.isSpecialLayer || entries[i][14] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        // Shows the collected count, padded through padNumber with width 2,
                        // against a fixed total of 85.
                        StringBuffer buffer = new StringBuffer().append(GameState.padNumber(GameState.collectedCount, 2))
                                .append(new StringBuffer("/").append(String.valueOf(85)).toString());
                        drawTextItem(g, panelId, x, y, entries[i], buffer.toString());
                        break;
                    }
                    case 27:
                        // Action 1000 entries are also hidden outside the special layer, the only
                        // layer where touching them applies the special action.
                        if (entries[i][17] == 1 && GameState.isSpecialLayer || entries[i][17] == 2 && !GameState.isSpecialLayer || entries[i][16] == 1000 && !GameState.isSpecialLayer) {
                            break;
                        }
                        paintEntry(g, panelId, x, y, entries[i]);
                        break;
                    case 28:
                        if (entries[i][17] == 1 && GameState.isSpecialLayer || entries[i][17] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        paintButtonEntry(g, panelId, x, y, entries[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchGamePanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled;
        if (entries == null) {
            handled = false;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 20:
                        if (touchArea(panelId, x, y, entries[i], event)) {
                            // Area, box and text entries swallow any touch inside them, whether or
                            // not it is applied, and do nothing else.
                            return !apply ? true : true;
                        }
                        break;
                    case 22:
                        if (touchWrappedBox(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 23:
                        if (touchInfoBox(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 24:
                        if (touchObject(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 27:
                        // Type 27 entries other than sprite indices 53 and 1 react only on the
                        // special layer and are not hit-tested at all otherwise. Only kinds 26 to
                        // 30 in field 7 select the item named by field 16.
                        if (entries[i][5] != 53 && entries[i][5] != 1) {
                            if (GameState.isSpecialLayer && touchObjectAt(panelId, x, y, entries[i], event, true)) {
                                if (!apply) {
                                    return true;
                                }
                                switch (entries[i][7]) {
                                    case 26:
                                    case 27:
                                    case 28:
                                    case 29:
                                    case 30:
                                        GameState.selectItem(entries[i][16]);
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                            break;
                        }
                        // Sprite indices 53 and 1 respond only when field 7 equals 5, and apply
                        // the special action only on the special layer.
                        if (entries[i][7] == 5 && touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (!apply) {
                                return true;
                            }
                            if (GameState.isSpecialLayer) {
                                applySpecialAction(true);
                            }
                            return true;
                        }
                        break;
                    case 28:
                        // Type 28 buttons respond only when marked visible on the normal layer.
                        if (entries[i][17] == 1 && !GameState.isSpecialLayer && touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (!apply) {
                                return true;
                            }
                            if (entries[i][16] != 3000 && entries[i][16] != 3002) {
                                if (entries[i][16] == 3001) {
                                    GameState.leaveMenu();
                                    GameState.setMenu(28);
                                    GameState.setState(GameState.returnState, false);
                                }
                            } else {
                                GameState.handleBackAction();
                            }
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    private static void paintDialogPanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 23:
                        drawInfoBox(g, panelId, x, y, entries[i]);
                        break;
                    case 24: {
                        short[] entry = entries[i];
                        if (entry != null) {
                            // Only text kinds 0 to 6 are drawn. Any exception thrown while drawing
                            // one is discarded, so the rest of the panel still paints.
                            try {
                                switch (entry[13]) {
                                    case 0:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 1:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 2:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 3:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 4:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 5:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 6:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ignored) {}
                        }
                        break;
                    }
                    case 27:
                        paintEntry(g, panelId, x, y, entries[i]);
                        break;
                    case 28: {
                        short action = entries[i][16];
                        // Action 7 is hidden when continue is unavailable or blocked, and action 8
                        // when no restore is available.
                        if (action == 7 ? !GameState.continueAvailable || GameState.continueBlocked : action == 8 && !GameState.restoreAvailable) {
                            break;
                        }
                        paintButtonEntry(g, panelId, x, y, entries[i]);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchDialogPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled;
        if (entries == null) {
            handled = false;
        } else if (popupActive) {
            switch (handlePopupTouch(36, x, y, event, apply)) {
                case 3:
                    switch (lastSelectedType) {
                        // Option 6 restarts the current level; in mode 28 the score penalty is
                        // applied first.
                        case 6:
                            GameState.popupShown = false;
                            if (GameState.currentMode == 28 && GameState.player != null) {
                                // Integer penalty, truncated toward zero: a score of 999 at 15
                                // percent loses 149 and keeps 850.
                                GameState.player.score -= GameState.player.score * GameState.getPenaltyPercent() / 100;
                                GameState.player.scoreChanged = true;
                            }
                            GameState.loadLevel(GameState.currentLevel);
                            GameState.resetState();
                            GloftLBCR.stateChanged = true;
                            GameState.startGame();
                            GLLib.resetInput();
                            GameState.setState(-1, true);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    // Result 4 only clears popupShown; popupActive is not changed here.
                    GameState.popupShown = false;
                    break;
                default:
                    break;
            }
            handled = true;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 23:
                        if (touchInfoBox(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 24:
                        if (touchObject(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 27:
                    case 28:
                        if (handleSpriteTouch(panelId, x, y, entries[i], event, apply)) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    private static void paintListPanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            // Entry 10 must exist. Its fields 1, 2, 5 and 6 give the clip rectangle and it keys
            // the scroll state, so a list panel needs at least 11 entries.
            short[] listArea = entries[10];
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 21:
                        drawResponsiveAction(g, panelId, x, y, entries[i]);
                        break;
                    case 22:
                        drawWrappedBox(g, panelId, x, y, entries[i]);
                        break;
                    case 23:
                        drawInfoBox(g, panelId, x, y, entries[i]);
                        break;
                    case 24: {
                        int pageCount = getPageCount();
                        if (entries[i][14] == 1) {
                            // Scrolled content, clipped to the list area, on the first page only
                            if (pageIndex == 0) {
                                GLLib.setClip(listArea[1], listArea[2], listArea[5], listArea[6]);
                                drawTextItem(g, panelId, x, y + getScrollOffset(listArea), entries[i], null);
                                // The clip goes back to full screen so later entries are not cut
                                // to the list area.
                                GLLib.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            }
                            break;
                        }
                        switch (entries[i][13]) {
                            case 1: {
                                // Page 0 uses field 11 plus 44, and later pages step by two. For
                                // example, field 11 = 100 gives 144 on page 0 and 104 on page 3.
                                // Shift binds looser than minus, so this is (page - 1) * 2.
                                int textId = pageIndex == 0 ? entries[i][11] + 42 + 2 : (pageIndex - 1 << 1) + entries[i][11];
                                // A copy is patched so the shared table keeps its base text id for
                                // the next frame.
                                short[] copy = new short[entries[i].length];
                                System.arraycopy(entries[i], 0, copy, 0, copy.length);
                                copy[11] = (short) textId;
                                drawTextItem(g, panelId, x, y, copy, null);
                                continue;
                            }
                            case 2: {
                                int textId = -1;
                                // Page 0 has no text for this kind (id -1). Page 21 picks its text
                                // from the GAME-SHOP property and promoActive.
                                if (pageIndex != 0) {
                                    textId = (pageIndex - 1 << 1) + entries[i][11];
                                    if (pageIndex == 21) {
                                        textId = GloftLBCR.instance.getProperty("GAME-SHOP").equals("googleplay")
                                                ? GameState.promoActive ? 17463 : 17460 : GameState.promoActive ? 17451 : 17449;
                                    }
                                }
                                short[] copy = new short[entries[i].length];
                                System.arraycopy(entries[i], 0, copy, 0, copy.length);
                                copy[11] = (short) textId;
                                if (entries[i][13] == 2) {
                                    if (GameState.shopCategory == 15 || GameState.shopCategory == 17 || GameState.shopCategory == 16) {
                                        // Padding is set only around the next draw and cleared
                                        // right after, so no other text sees it.
                                        textPadding = 4;
                                    }
                                    drawTextItemFromSource(g, panelId, x, y, copy, null, entries[i], 100, false);
                                    textPadding = 0;
                                    continue;
                                }
                                drawTextItem(g, panelId, x, y, copy, null);
                                continue;
                            }
                            case 3:
                                drawTextItem(g, panelId, x, y, entries[i],
                                        new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString());
                                continue;
                            default:
                                drawTextItem(g, panelId, x, y, entries[i], null);
                                continue;
                        }
                    }
                    case 27:
                        // Field 17 = 1 entries scroll with the list and are painted only on page
                        // 0. A value of 2 hides the entry on page 0, and action 10 needs
                        // bonusUnlocked.
                        if (entries[i][17] == 1) {
                            if (pageIndex == 0) {
                                GLLib.setClip(listArea[1], listArea[2], listArea[5], listArea[6]);
                                paintEntry(g, panelId, x, getScrollOffset(listArea) + y, entries[i]);
                                GLLib.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            }
                            break;
                        }
                        if (entries[i][17] == 2 && pageIndex == 0 || !GameState.bonusUnlocked && entries[i][16] == 10) {
                            break;
                        }
                        // Array positions matter here. Entry 5 is drawn paired with entry 6 using
                        // the list's scroll state, so reordering the table changes what is drawn.
                        // Nothing is drawn for the pair if no ScrollInfo is found.
                        switch (i) {
                            case 5: {
                                ScrollInfo info = (ScrollInfo) findWrapper(listArea);
                                if (info != null) {
                                    drawPairedEntry(g, panelId, x, y, entries[i], entries[6], 38, 81, info.position, info.visible, info.total);
                                }
                                continue;
                            }
                            case 6:
                                // Drawn together with entry 5
                                continue;
                            default:
                                paintEntry(g, panelId, x, y, entries[i]);
                                continue;
                        }
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchListPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        int maxSpeed = 15;
        boolean handled = true;
        // Drag tracking runs before the null check, so it updates even for a panel without
        // entries.
        if (event == 1) {
            GameState.isDragging = true;
            GameState.dragStartTime = GLLib.frameCounter;
        }
        if (event == 0 && GameState.touchState == 0) {
            GameState.isDragging = false;
        }
        if (event == 3) {
            // Every 6 frames of drag count as one speed unit, capped at 15 from above only: a
            // difference of 60 gives 10, and 120 gives 15.
            int speed = (GameState.dragStartTime - GLLib.frameCounter) / 6;
            GameState.setScrollSpeed(15 >= speed ? speed : maxSpeed);
        }
        if (entries == null) {
            handled = false;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 27:
                    case 28: {
                        short[] entry = entries[i];
                        int hit;
                        if (entry != null) {
                            switch (entry[16]) {
                                case 0:
                                case 2:
                                    if (touchObjectAt(panelId, x, y, entry, event, true)) {
                                        if (!apply) {
                                            hit = 1;
                                            break;
                                        }
                                        // Actions 0 and 2 remember their value, then switch to
                                        // state 18 with selection 0 and start transition 16. Any
                                        // other hit just consumes the touch.
                                        lastSelectedType = entry[16];
                                        GameState.setState(18, true);
                                        GameState.setSelection(0);
                                        GameState.startTransition(16, 1);
                                        hit = 1;
                                        break;
                                    }
                                    hit = 0;
                                    break;
                                default:
                                    if (touchObjectAt(panelId, x, y, entry, event, true)) {
                                        hit = !apply ? 1 : 1;
                                        break;
                                    }
                                    hit = 0;
                                    break;
                            }
                        } else {
                            hit = 0;
                        }
                        if (hit != 0) {
                            return handled;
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

    private static void paintScrollTextPanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 21:
                        drawResponsiveAction(g, panelId, x, y, entries[i]);
                        break;
                    case 22:
                        drawWrappedBox(g, panelId, x, y, entries[i]);
                        break;
                    case 23:
                        drawInfoBox(g, panelId, x, y, entries[i]);
                        break;
                    case 24:
                        switch (entries[i][13]) {
                            case 1: {
                                GLLib.setClip(entries[i][1], entries[i][2], entries[i][5], entries[i][6]);
                                String text = GameState.getText(entries[i][11]);
                                // Text starts one box height below the box top and moves up as
                                // scrollY grows; the score is substituted into it.
                                drawTextItem(g, panelId, x, entries[i][6] + y - GameState.scrollY, entries[i], GLLib.formatText(text, String.valueOf(GameState.scoreValue)));
                                // Scroll limit is computed once from the font
                                if (GameState.lineHeight == -1) {
                                    FontSprite font = GameState.sprites[entries[i][7]];
                                    GameState.lineHeight = FontSprite.lineMetrics[0];
                                    // The limit is the line count times 1.5 line heights plus the
                                    // box height. For example, 20 lines of height 16 in a 200-high
                                    // box give 480 + 200 = 680. A lineHeight of -1 marks the limit
                                    // as not yet computed.
                                    GameState.scrollLimit = font.getLineCount() * GameState.lineHeight * 3 / 2 + entries[i][6];
                                }
                                GLLib.setGraphicsClip(GLLib.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                continue;
                            }
                            default:
                                drawTextItem(g, panelId, x, y, entries[i], null);
                                continue;
                        }
                    case 27:
                        // The action-4 entry stays hidden until the current level is above 0.
                        if (4 == entries[i][16] && GameState.currentLevel <= 0) {
                            break;
                        }
                        paintEntry(g, panelId, x, y, entries[i]);
                        break;
                    case 28:
                        // Only the action-0 button is drawn on this panel.
                        if (entries[i][16] == 0) {
                            paintButtonEntry(g, panelId, x, y, entries[i]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
