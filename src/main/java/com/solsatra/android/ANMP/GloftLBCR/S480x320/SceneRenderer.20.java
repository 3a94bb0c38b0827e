/*
 * Draws screen layouts that are given as arrays of short values, and hit-tests touches against the
 * same arrays. Column 0 of each entry holds a kind code such as 21 to 28, and each draw method
 * hands the entry to the painter for that kind. Every draw method walks the entries front to back,
 * and every hit method walks them back to front, so the entry painted last, which sits on top,
 * wins a touch. Drawing filters many entries by the shared GameState.altLayout flag and by blink,
 * popup, result and slot state. The hit methods call checkEntityHit and similar tests, then act on
 * the entry's action columns. Static lookup tables map string ids to text, and commandTable holds
 * per-layer entries that can be adjusted or released.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.ad;

/**
 * Every member is static, so the class keeps no instance state; the modal flag and the tables
 * below are shared by all callers.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * Together with itemIds, itemCounts and groupBases this forms parallel tables indexed by group
     * g. groupIds[g] is a string id divided by 100, itemIds[g] lists the ids in that group,
     * itemCounts[g] is how many of them lookupText scans, and groupBases[g] is the group's start
     * past 9216 in the string table.
     */
    public static int[] groupIds;
    private static short[][] itemIds;
    private static short[] itemCounts;
    private static short[] groupBases;
    /**
     * While true, triggerAction and handleMenuAction3 ignore their entries and pass the touch to
     * handleKey with key 36, still reporting it as consumed.
     */
    public static boolean modalOpen;
    /**
     * Indexed as [layer][entry][column]. It starts null, so it must be filled before releaseLayer
     * or adjustLayerValue run, and releaseLayer leaves the released layer slot null.
     */
    private static short[][][] commandTable = null;

    /**
     * Returns true when a touch lands on any kind 27 or 28 entry, whether or not activate is set
     * and whether or not column 7 holds a known action, so a hit always stops the search at the
     * topmost matching entry. Only with activate does column 7 choose an action: 4 completes the
     * quest and plays sound 35, and 59 runs the stage gate below.
     */
    private static boolean triggerAction(int screenId, int x, int y, short[][] entities, int event, boolean activate) {
        boolean result = true;
        // The modal check comes before the null test, so modal input is consumed even when no
        // entries are passed.
        if (modalOpen) {
            handleKey(36, x, y, event, activate);
            return result;
        }
        if (entities == null) {
            return false;
        }
        for (int i = entities.length - 1; i >= 0; i--) {
            switch (entities[i][0]) {
                case 27:
                case 28:
                    // entry 10 is ignored while the buttons are locked
                    if (i == 10 && GameState.buttonLocked || !checkEntityHit(screenId, x, y, entities[i], event, true)) {
                        break;
                    }
                    if (activate) {
                        short actionA = entities[i][7];
                        if (actionA == 4) {
                            QuestManager.completeQuest();
                            GameState.playSound(35, 1);
                        }
                        // Action 59 applies only on stage 0 or on stage 13 and above; with
                        // stageIndex 5, for example, the hit does nothing except return true.
                        // Otherwise sound 23 plays and one of three paths runs: if not ready,
                        // openWorld(1, 13437, true); if ready but option 1 is missing, the prompt
                        // is shown; otherwise play continues from the menu.
                        if (actionA == 59 && (GameState.stageIndex >= 13 || GameState.stageIndex == 0)) {
                            GameState.playSound(23, 1);
                            if (!GameState.isReady()) {
                                openWorld(1, 13437, true);
                            } else if (!GameState.hasOption(1)) {
                                GameState.showPrompt();
                            } else {
                                GameState.continueFromMenu();
                            }
                        }
                    }
                    return result;
                default:
                    break;
            }
        }
        // Reached only when no kind 27 or 28 entry was hit, or when there are no entries.
        result = false;
        return result;
    }

    /**
     * Uses a visibility column for each kind, all following the 1/2 rule noted at kind 21: column
     * 11 for kind 21, column 12 for kinds 22 and 23, column 14 for kinds 24 and 25, and column 17
     * for kinds 27 and 28. Kind 24 also branches on its subtype in column 13, either to blink or
     * to draw once per matching popup.
     */
    private static void drawLayerItems(ad g, int screenId, int x, int y, short[][] entities) {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                switch (entities[i][0]) {
                    case 21:
                        // visibility flag: 1 hides the entry in the alternate layout, 2 shows it only there
                        if (entities[i][11] == 1 && GameState.altLayout || entities[i][11] == 2 && !GameState.altLayout) {
                            break;
                        }
                        drawSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 22:
                        if (entities[i][12] == 1 && GameState.altLayout || entities[i][12] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 23:
                        if (entities[i][12] == 1 && GameState.altLayout || entities[i][12] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintImage(g, screenId, x, y, entities[i]);
                        break;
                    case 24:
                        if (entities[i][14] == 1 && GameState.altLayout || entities[i][14] == 2 && !GameState.altLayout) {
                            break;
                        }
                        switch (entities[i][13]) {
                            case 0:
                                // Blinks on frameCounter. Dividing by 8 and taking mod 2 gives 0
                                // for frames 0 to 7 and 1 for frames 8 to 15, so the text shows
                                // for 8 frames and hides for 8. Subtype 0 blinks only outside the
                                // alternate layout.
                                if (!GameState.altLayout && GameState.frameCounter / 8 % 2 == 0) {
                                    drawGuiText(g, screenId, x, y, entities[i], null);
                                }
                                // This continue resumes the outer for loop, not the inner switch.
                                // Every subtype branch ends this way, so kind 24 never falls
                                // through into the kind 25 case.
                                continue;
                            case 10:
                                if (GameState.altLayout && GameState.popups != null) {
                                    for (int d = 0; d < GameState.popups.length; d++) {
                                        // Element 0 of each popup is its kind, element 1 is a
                                        // value passed to getPopupPosition, and element 2 is a
                                        // vertical offset added to the result. Subtype 10 draws
                                        // one copy per kind 1 popup, and only its x coordinate
                                        // goes through offsetX.
                                        if (GameState.popups[d] != null && GameState.popups[d][0] == 1) {
                                            int[] dmgPos = GameState.getPopupPosition(GameState.popups[d][1], true);
                                            drawGuiText(g, screenId, offsetX(dmgPos[0] + x), dmgPos[1] + GameState.popups[d][2] + y, entities[i], null);
                                        }
                                    }
                                }
                                continue;
                            case 11:
                                if (GameState.altLayout && GameState.popups != null) {
                                    for (int cd = 0; cd < GameState.popups.length; cd++) {
                                        if (GameState.popups[cd] != null && GameState.popups[cd][0] == 2) {
                                            // Subtype 11 does the same for kind 2 popups, but
                                            // calls getPopupPosition with false and passes both
                                            // coordinates through offsetX and offsetY.
                                            int[] moneyPos = GameState.getPopupPosition(GameState.popups[cd][1], false);
                                            drawGuiText(g, screenId, offsetX(moneyPos[0] + x), offsetY(moneyPos[1] + GameState.popups[cd][2] + y), entities[i], null);
                                        }
                                    }
                                }
                                continue;
                            case 12:
                                if (GameState.altLayout && GameState.frameCounter / 8 % 2 == 0) {
                                    drawGuiText(g, screenId, x, y, entities[i], null);
                                }
                                continue;
                            case 13:
                                if (GameState.altLayout && GameState.popups != null) {
                                    for (int h = 0; h < GameState.popups.length; h++) {
                                        if (GameState.popups[h] != null && GameState.popups[h][0] == 3) {
                                            int[] hp = GameState.getPopupPosition(GameState.popups[h][1], false);
                                            // Subtype 13 does the same for kind 3 popups and
                                            // replaces the text with the label chosen by column
                                            // 11, followed by " -1".
                                            drawGuiText(g, screenId, offsetX(hp[0] + x), offsetY(hp[1] + GameState.popups[h][2] + y), entities[i],
                                                    new StringBuffer().append(GameState.getLabel(entities[i][11])).append(" -1").toString());
                                        }
                                    }
                                }
                                continue;
                            default:
                                drawGuiText(g, screenId, x, y, entities[i], null);
                                continue;
                        }
                    case 25:
                        if (entities[i][14] == 1 && GameState.altLayout || entities[i][14] == 2 && !GameState.altLayout) {
                            break;
                        }
                        // Shows GameState.progress as plain decimal text, without the formatNumber
                        // call that drawLabeledLayer makes.
                        drawLabel(g, screenId, x, y, entities[i], new StringBuffer().append(GameState.progress).toString());
                        break;
                    case 27:
                        // Besides the column 17 rule, a panel whose column 16 is 1000 appears only
                        // in the alternate layout.
                        if (entities[i][17] == 1 && GameState.altLayout || entities[i][17] == 2 && !GameState.altLayout || entities[i][16] == 1000 && !GameState.altLayout) {
                            break;
                        }
                        paintPanel(g, screenId, x, y, entities[i]);
                        break;
                    case 28:
                        if (entities[i][17] == 1 && GameState.altLayout || entities[i][17] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintRect(g, screenId, x, y, entities[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hit-tests kinds 23, 24, 27 and 28, topmost first, and returns true at the first entry whose
     * test succeeds; entries below it are not tested. Kinds 23 and 24 go to checkItemHit and
     * handleTouchEntity. Only kind 28 acts itself, and only when activate is set and column 7 is
     * 4: it reports the press to GameState with the entry's kind and column 17.
     */
    private static boolean checkCollision(int screenId, int x, int y, short[][] entities, int event, boolean activate) {
        boolean z = true;
        if (entities == null) {
            return false;
        }
        for (int i = entities.length - 1; i >= 0; i--) {
            switch (entities[i][0]) {
                case 23:
                    if (checkItemHit(screenId, x, y, entities[i], event)) {
                        return z;
                    }
                    break;
                case 24:
                    if (handleTouchEntity(screenId, x, y, entities[i], event)) {
                        return z;
                    }
                    break;
                case 27:
                    if (checkEntityHit(screenId, x, y, entities[i], event, true)) {
                        return z;
                    }
                    break;
                case 28:
                    if (checkEntityHit(screenId, x, y, entities[i], event, true)) {
                        if (activate && entities[i][7] == 4) {
                            GameState.onButtonPressed(screenId, entities[i][0], entities[i][17]);
                            GameState.playSound(35, 1);
                        }
                        return z;
                    }
                    break;
                default:
                    break;
            }
        }
        z = false;
        return z;
    }

    /**
     * Clears every entry of commandTable[layerId] and then the layer slot itself; when flag is
     * set, releaseLevelSprites(layerId) runs first. commandTable and the layer must be non-null on
     * entry, because the loop reads the layer's length.
     */
    public static void releaseLayer(int layerId, boolean flag) {
        if (flag) {
            releaseLevelSprites(layerId);
        }
        for (int k = 0; k < commandTable[layerId].length; k++) {
            if (commandTable[layerId][k] != null) {
                commandTable[layerId][k] = null;
            }
            commandTable[layerId][k] = null;
        }
        commandTable[layerId] = null;
    }

    /**
     * Draws kinds 21, 22, 23, 24 and 27 with no layout, blink or popup filtering; kinds 25 and 28
     * are skipped.
     */
    private static void drawLayerBasic(ad g, int screenId, int x, int y, short[][] entities) {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                switch (entities[i][0]) {
                    case 21:
                        drawSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 22:
                        paintSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 23:
                        paintImage(g, screenId, x, y, entities[i]);
                        break;
                    case 24:
                        drawGuiText(g, screenId, x, y, entities[i], null);
                        break;
                    case 27:
                        paintPanel(g, screenId, x, y, entities[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does the same topmost-first search as checkCollision but leaves out kind 28, and a kind 27
     * panel counts only when options[8] is 1.
     */
    private static boolean checkCollisionBasic(int screenId, int x, int y, short[][] entities, int event, boolean activate) {
        boolean z = true;
        if (entities == null) {
            return false;
        }
        for (int i = entities.length - 1; i >= 0; i--) {
            switch (entities[i][0]) {
                case 23:
                    if (checkItemHit(screenId, x, y, entities[i], event)) {
                        return z;
                    }
                    break;
                case 24:
                    if (handleTouchEntity(screenId, x, y, entities[i], event)) {
                        return z;
                    }
                    break;
                case 27:
                    // The && short-circuits, so checkEntityHit is not called for panels at all
                    // while options[8] is not 1.
                    if (GameState.options[8] == 1 && checkEntityHit(screenId, x, y, entities[i], event, true)) {
                        return z;
                    }
                    break;
                default:
                    break;
            }
        }
        z = false;
        return z;
    }

    /**
     * Maps a string id to text by its hundreds. The id divided by 100 is matched against groupIds,
     * the id is then searched in that group's itemIds, and its position k selects the string. For
     * example, id 1234 gives group key 12; if groupIds[2] is 12 and itemIds[2][3] is 1234, the
     * result is getString(groupBases[2] + 9216 + 3, flag).
     */
    public static String lookupText(int stringId, boolean flag) {
        int groupOffset = stringId / 100;
        int g = 0;
        while (g < groupIds.length) {
            if (groupOffset == groupIds[g]) {
                // Only the first itemCounts[g] ids are searched. If none matches, the outer loop
                // goes on, so a later group with the same key is still tried.
                for (int k = 0; k < itemCounts[g]; k++) {
                    if (stringId == itemIds[g][k]) {
                        return GameState.getString(groupBases[g] + 9216 + k, flag);
                    }
                }
            }
            g++;
        }
        // Fallback when no group holds the id, including when groupIds is empty.
        return GameState.getString(9216, flag);
    }

    /**
     * Draws with the same visibility columns as drawLayerItems, but kind 24 has its own popup
     * subtypes, kind 25 formats its number differently, and some kind 27 panels are left out by
     * column 16.
     */
    private static void drawLabeledLayer(ad g, int screenId, int x, int y, short[][] entities) {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                switch (entities[i][0]) {
                    case 21:
                        if (entities[i][11] == 1 && GameState.altLayout || entities[i][11] == 2 && !GameState.altLayout) {
                            break;
                        }
                        drawSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 22:
                        if (entities[i][12] == 1 && GameState.altLayout || entities[i][12] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 23:
                        if (entities[i][12] == 1 && GameState.altLayout || entities[i][12] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintImage(g, screenId, x, y, entities[i]);
                        break;
                    case 24:
                        if (entities[i][14] == 1 && GameState.altLayout || entities[i][14] == 2 && !GameState.altLayout) {
                            break;
                        }
                        switch (entities[i][13]) {
                            case 0:
                                if (!GameState.altLayout && GameState.frameCounter / 8 % 2 == 0) {
                                    drawGuiText(g, screenId, x, y, entities[i], null);
                                }
                                continue;
                            case 1:
                                if (GameState.altLayout && GameState.popups != null) {
                                    for (int j = 0; j < GameState.popups.length; j++) {
                                        if (GameState.popups[j] != null && GameState.popups[j][0] == 2) {
                                            // Subtype 1 draws one copy per kind 2 popup at the
                                            // popup's element 1, and at element 2 plus 230, each
                                            // shifted by x and y; neither coordinate goes through
                                            // offsetX or offsetY.
                                            drawGuiText(g, screenId, GameState.popups[j][1] + x, GameState.popups[j][2] + 230 + y, entities[i], null);
                                        }
                                    }
                                }
                                continue;
                            case 2:
                                if (GameState.altLayout && GameState.popups != null) {
                                    for (int d = 0; d < GameState.popups.length; d++) {
                                        if (GameState.popups[d] != null) {
                                            if (GameState.popups[d][0] == 0) {
                                                // Subtype 2 labels kind 0 popups "+2" and kind 1
                                                // popups "-1", and draws nothing for other popup
                                                // kinds; only x goes through offsetX.
                                                drawGuiText(g, screenId, offsetX(GameState.popups[d][1] + x), GameState.popups[d][2] + 230 + y, entities[i], "+2");
                                            } else if (GameState.popups[d][0] == 1) {
                                                drawGuiText(g, screenId, offsetX(GameState.popups[d][1] + x), GameState.popups[d][2] + 230 + y, entities[i], "-1");
                                            }
                                        }
                                    }
                                }
                                continue;
                            default:
                                drawGuiText(g, screenId, x, y, entities[i], null);
                                continue;
                        }
                    case 25:
                        {
                            if (entities[i][14] == 1 && GameState.altLayout || entities[i][14] == 2 && !GameState.altLayout) {
                                break;
                            }
                            // The progress value goes through GameState.formatNumber with argument
                            // 2 before it is drawn.
                            StringBuffer buffer = new StringBuffer().append(GameState.formatNumber(GameState.progress, 2));
                            drawLabel(g, screenId, x, y, entities[i], buffer.toString());
                            break;
                        }
                    case 27:
                        if (entities[i][17] == 1 && GameState.altLayout || entities[i][17] == 2 && !GameState.altLayout || entities[i][16] == 1000 && !GameState.altLayout) {
                            break;
                        }
                        // Panels whose column 16 is 10 to 14 are never drawn in this method; every
                        // other value is painted normally.
                        switch (entities[i][16]) {
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                continue;
                            default:
                                paintPanel(g, screenId, x, y, entities[i]);
                                continue;
                        }
                    case 28:
                        if (entities[i][17] == 1 && GameState.altLayout || entities[i][17] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintRect(g, screenId, x, y, entities[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does the same topmost-first search over kinds 27 and 28 as triggerAction, but a hit without
     * activate returns true at once, while with activate an unmatched action keeps searching.
     * Action 4 resumes according to resumeAction. Action 59 runs the same stage gate as
     * triggerAction but continues from pause.
     */
    private static boolean handleMenuAction3(int screenId, int x, int y, short[][] entities, int event, boolean activate) {
        boolean z = true;
        if (modalOpen) {
            handleKey(36, x, y, event, activate);
            return z;
        }
        if (entities == null) {
            return false;
        }
        for (int i = entities.length - 1; i >= 0; i--) {
            switch (entities[i][0]) {
                case 27:
                case 28:
                    // entry 7 is ignored while the buttons are locked
                    if (i == 7 && GameState.buttonLocked || !checkEntityHit(screenId, x, y, entities[i], event, true)) {
                        break;
                    }
                    if (activate) {
                        short action = entities[i][7];
                        if (action == 4) {
                            // The saved state is restored and sound 35 plays before the branch, so
                            // every resume path starts from savedState.
                            GameState.applyState(GameState.savedState);
                            GameState.playSound(35, 1);
                            switch (GameState.resumeAction) {
                                case 0:
                                    {
                                        boolean forward;
                                        // Resume mode 0 goes forward to state 34 when the session
                                        // is not over and the current level's status is 5, and
                                        // first sets elapsedSeconds from elapsedMillis; 65400 ms,
                                        // for example, gives 65. If returnState is 26, both the
                                        // forward step and the update are skipped, and control
                                        // falls to returnState.
                                        if (!GameState.sessionOver && GameState.getLevelStatus(GameState.currentLevel) == 5) {
                                            if (GameState.returnState != 26) {
                                                GameState.elapsedSeconds = (int) (GameState.elapsedMillis / 1000L);
                                            }
                                            forward = true;
                                        } else {
                                            forward = false;
                                        }
                                        if (forward && GameState.returnState != 26) {
                                            GameState.setState(34, true);
                                            return z;
                                        }
                                        // Reached when the session is over, when the level's
                                        // status is not 5, or when returnState is 26.
                                        GameState.setState(GameState.returnState, false);
                                        return z;
                                    }
                                case 1:
                                    // Modes 1 and 2 set resumeAction back to 0 after acting, so
                                    // the next resume takes the mode 0 path unless something sets
                                    // it again.
                                    resetScreen(true);
                                    GameState.resumeAction = 0;
                                    return z;
                                case 2:
                                    GameState.restart(true);
                                    GameState.resumeAction = 0;
                                    return z;
                                default:
                                    return z;
                            }
                        }
                        if (action == 59 && (GameState.stageIndex >= 13 || GameState.stageIndex == 0)) {
                            GameState.playSound(23, 1);
                            if (!GameState.isReady()) {
                                openWorld(1, 13437, true);
                            } else if (!GameState.hasOption(1)) {
                                GameState.showPrompt();
                            } else {
                                GameState.continueFromPause();
                            }
                            return z;
                        }
                        // no action matched: keep searching the entries below
                        break;
                    }
                    return z;
                default:
                    break;
            }
        }
        z = false;
        return z;
    }

    /**
     * Adds delta to column 2 of the entry in layer 1 of commandTable. The compound += narrows the
     * sum back to short and wraps: 32767 plus 1 stores -32768, and a delta of 70000 is first cast
     * to 4464.
     */
    private static void adjustLayerValue(int screenId, int entryIndex, int delta) {
        commandTable[1][entryIndex][2] += (short) delta;
    }

    /**
     * Sets render mode 0 and clips to the full GameConfig screen before drawing, so clipping left
     * over from earlier drawing cannot cut off these entries. The entries are then drawn
     * unfiltered, and only kinds 21, 22, 23, 24 and 27 are drawn.
     */
    private static void drawScene(ad g, int screenId, int x, int y, short[][] entities) {
        GLLib.setRenderMode(0);
        GLLib.setClip(0.0f, 0.0f, GameConfig.screenWidth, GameConfig.screenHeight);
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                switch (entities[i][0]) {
                    case 21:
                        drawSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 22:
                        paintSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 23:
                        paintImage(g, screenId, x, y, entities[i]);
                        break;
                    case 24:
                        drawGuiText(g, screenId, x, y, entities[i], null);
                        break;
                    case 27:
                        paintPanel(g, screenId, x, y, entities[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tests only kind 28 entries. A hit without activate returns true at once. With activate, the
     * entry acts only when column 5 is 38 and column 7 is 4, playing sound 35 and confirming the
     * selection; otherwise the search goes on to the entries below.
     */
    private static boolean handleSpecialAction(int screenId, int x, int y, short[][] entities, int event, boolean activate) {
        boolean z = true;
        if (entities == null) {
            return false;
        }
        for (int i = entities.length - 1; i >= 0; i--) {
            switch (entities[i][0]) {
                case 28:
                    if (checkEntityHit(screenId, x, y, entities[i], event, true)) {
                        if (activate) {
                            short action = entities[i][5];
                            short targetActionC = entities[i][7];
                            if (action == 38 && targetActionC == 4) {
                                GameState.playSound(35, 1);
                                GameState.confirmSelection();
                                return z;
                            }
                            // no action matched: keep searching the entries below
                            break;
                        }
                        return z;
                    }
                    break;
                default:
                    break;
            }
        }
        z = false;
        return z;
    }

    /**
     * Draws with the same visibility columns as drawLayerItems, without kind 25. Kind 24 text and
     * kind 27 panels depend on the result, the phase, the countdown and the slots rather than on
     * popups.
     */
    private static void drawHud(ad g, int screenId, int x, int y, short[][] entities) {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                switch (entities[i][0]) {
                    case 21:
                        if (entities[i][11] == 1 && GameState.altLayout || entities[i][11] == 2 && !GameState.altLayout) {
                            break;
                        }
                        drawSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 22:
                        if (entities[i][12] == 1 && GameState.altLayout || entities[i][12] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintSprite(g, screenId, x, y, entities[i]);
                        break;
                    case 23:
                        if (entities[i][12] == 1 && GameState.altLayout || entities[i][12] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintImage(g, screenId, x, y, entities[i]);
                        break;
                    case 24:
                        if (entities[i][14] == 1 && GameState.altLayout || entities[i][14] == 2 && !GameState.altLayout) {
                            break;
                        }
                        switch (entities[i][13]) {
                            case 0:
                                // Subtype 0 blinks only until a result is shown; subtype 1 shows
                                // leftScore and rightScore as "a : b" only after that.
                                if (!GameState.resultShown && GameState.frameCounter / 8 % 2 == 0) {
                                    drawGuiText(g, screenId, x, y, entities[i], null);
                                }
                                continue;
                            case 1:
                                if (GameState.resultShown) {
                                    String score = new StringBuffer().append(GameState.leftScore).append(" : ").append(GameState.rightScore).toString();
                                    drawGuiText(g, screenId, x, y, entities[i], score);
                                }
                                continue;
                            case 2:
                                for (int j = 0; j < GameState.slotTypes.length; j++) {
                                    if (GameState.slotTypes[j] == 6) {
                                        // Subtypes 2, 3 and 4 draw one copy per slot whose type is
                                        // 6, 8 or 7 respectively. The copy sits at slotX plus 80
                                        // per slot index, and at slotY plus slotOffsetY plus 21;
                                        // slot 2, for example, is at slotX + 160.
                                        drawGuiText(g, screenId, offsetX(GameState.slotX + j * 80 + x), offsetY(GameState.slotY + GameState.slotOffsetY + 21 + y), entities[i], null);
                                    }
                                }
                                continue;
                            case 3:
                                for (int k = 0; k < GameState.slotTypes.length; k++) {
                                    if (GameState.slotTypes[k] == 8) {
                                        drawGuiText(g, screenId, offsetX(GameState.slotX + k * 80 + x), offsetY(GameState.slotY + GameState.slotOffsetY + 21 + y), entities[i], null);
                                    }
                                }
                                continue;
                            case 4:
                                for (int n = 0; n < GameState.slotTypes.length; n++) {
                                    if (GameState.slotTypes[n] == 7) {
                                        drawGuiText(g, screenId, offsetX(GameState.slotX + n * 80 + x), offsetY(GameState.slotY + GameState.slotOffsetY + 21 + y), entities[i], null);
                                    }
                                }
                                continue;
                            case 6:
                            case 7:
                            case 8:
                                // Subtypes 6 to 8 appear only in phase 2, and only on entries
                                // whose subtype equals selectedSlot.
                                if (GameState.phase == 2 && entities[i][13] == GameState.selectedSlot) {
                                    drawGuiText(g, screenId, x, y, entities[i], null);
                                }
                                continue;
                            case 9:
                                if (GameState.phase == 2 && GameState.frameCounter / 8 % 2 == 0) {
                                    drawGuiText(g, screenId, x, y, entities[i], null);
                                }
                                continue;
                            case 10:
                                // The countdown is shown divided by 20: 45 shows "2" and 25 shows
                                // "1". At 10 or below nothing is drawn, so values 11 to 19 show
                                // "0".
                                if (GameState.countdown > 10) {
                                    drawGuiText(g, screenId, x, y, entities[i], new StringBuffer().append(GameState.countdown / 20).toString());
                                }
                                continue;
                            default:
                                // Any other subtype appears once a result is shown, or at any time
                                // when column 14 is 1; the earlier visibility check already limits
                                // that case to the normal layout.
                                if (!GameState.resultShown && entities[i][14] != 1) {
                                    continue;
                                }
                                drawGuiText(g, screenId, x, y, entities[i], null);
                                continue;
                        }
                    case 27:
                        if (entities[i][17] == 1 && GameState.altLayout || entities[i][17] == 2 && !GameState.altLayout || entities[i][16] == 1000 && !GameState.altLayout) {
                            break;
                        }
                        // Panels whose column 16 is 2, 3 or 4 repeat over slots of type 6, 8 or 7,
                        // at the same positions as the matching text subtypes.
                        switch (entities[i][16]) {
                            case 2:
                                for (int j2 = 0; j2 < GameState.slotTypes.length; j2++) {
                                    if (GameState.slotTypes[j2] == 6) {
                                        paintPanel(g, screenId, offsetX(GameState.slotX + j2 * 80 + x), offsetY(GameState.slotY + GameState.slotOffsetY + 21 + y), entities[i]);
                                    }
                                }
                                continue;
                            case 3:
                                for (int k2 = 0; k2 < GameState.slotTypes.length; k2++) {
                                    if (GameState.slotTypes[k2] == 8) {
                                        paintPanel(g, screenId, offsetX(GameState.slotX + k2 * 80 + x), offsetY(GameState.slotY + GameState.slotOffsetY + 21 + y), entities[i]);
                                    }
                                }
                                continue;
                            case 4:
                                for (int n2 = 0; n2 < GameState.slotTypes.length; n2++) {
                                    if (GameState.slotTypes[n2] == 7) {
                                        paintPanel(g, screenId, offsetX(GameState.slotX + n2 * 80 + x), offsetY(GameState.slotY + GameState.slotOffsetY + 21 + y), entities[i]);
                                    }
                                }
                                continue;
                            default:
                                paintPanel(g, screenId, x, y, entities[i]);
                                continue;
                        }
                    case 28:
                        // Kind 28 rectangles follow only the column 17 rule, without the column 16
                        // test that panels get.
                        if (entities[i][17] == 1 && GameState.altLayout || entities[i][17] == 2 && !GameState.altLayout) {
                            break;
                        }
                        paintRect(g, screenId, x, y, entities[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
