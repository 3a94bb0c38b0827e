package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * Static helpers that draw and hit-test layout rows. Each row is a short[] whose column 0 gives
 * the element kind (21 to 28), and whose column 16 holds the action id read by the touch handlers.
 */
public final class ElementPanel
    implements DeviceFlags, LayoutCoordinates {

    private static int dropTarget  = -1;
    public static boolean pendingBuyPrompt   = false;
    public static int menuState = -1;

    private static int countValue       = -1;
    public static boolean initialized           = false;
    static int itemIndex      = 0;
    private static int cooldownTimer    = 0;
    private static boolean pendingDialogDismiss = false;
    static int bossPhase;

    /**
     * Draws the rows from first to last, so later rows paint over earlier ones. A null list draws
     * nothing, and kinds other than 21 to 25, 27 and 28 are skipped.
     */
    private static void loadBindPose(javax.microedition.lcdui.ad g, int flag, int base, int arg3, short[][] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            switch (list[i][0]) {
                case 21:
                    drawHitBox(g, flag, base, arg3, list[i]);
                    break;
                case 22:
                    drawIconEntry(g, flag, base, arg3, list[i]);
                    break;
                case 23:
                    drawTextEntry(g, flag, base, arg3, list[i]);
                    break;
                case 24:
                    drawTextItem(g, flag, base, arg3, list[i], null);
                    break;
                case 25: {
                    // When column 13 is zero, the row shows the reward amounts of item row
                    // itemIndex. Otherwise it shows that item's own string.
                    if (list[i][13] == 0) {
                        // Columns 0x0a to 0x0c of the item row are the three reward amounts.
                        // itemIndex must be a valid row of the item table.
                        int v0 = FloatingItem.itemTable.entries[itemIndex][0x0a];
                        int v1 = FloatingItem.itemTable.entries[itemIndex][0x0b];
                        int v2 = FloatingItem.itemTable.entries[itemIndex][0x0c];
                        // The third amount is treated as zero unless the extra reward is enabled,
                        // which hides its slot.
                        if (!GameState.extraRewardEnabled) v2 = 0;
                        int cnt = 0;
                        int[] val = new int[3];
                        // Only positive amounts are packed into val, in column order, so
                        // val[0..cnt-1] holds what is shown. If all three are zero or less, cnt
                        // stays 0 and nothing is drawn.
                        if (v0 > 0) {
                            val[cnt] = v0;
                            cnt++;
                        }
                        if (v1 > 0) {
                            val[cnt] = v1;
                            cnt++;
                        }
                        if (v2 > 0) {
                            val[cnt] = v2;
                            cnt++;
                        }
                        // entries are spread around the center depending on how many are shown
                        if (cnt == 1) {
                            drawLabel(g, flag, base, arg3, list[i], "+ " + val[0]);
                        } else if (cnt == 2) {
                            drawLabel(g, flag, base - 50, arg3, list[i], "+ " + val[0]);
                            drawLabel(g, flag, base + 50, arg3, list[i], "+ " + val[1]);
                        } else if (cnt == 3) {
                            drawLabel(g, flag, base - 100, arg3, list[i], "+ " + val[0]);
                            drawLabel(g, flag, base, arg3, list[i], "+ " + val[1]);
                            drawLabel(g, flag, base + 100, arg3, list[i], "+ " + val[2]);
                        }
                    } else {
                        // Item strings start at id 0x3c00, one per item index. For example, item 3
                        // reads id 0x3c03.
                        String num = GameState.getString(0x3c00 + itemIndex);
                        drawLabel(g, flag, base, arg3, list[i], num);
                    }
                    break;
                }
                case 27: {
                    // Icons are chosen with the same filter and order as the amounts in kind 25.
                    // Icon n lands at the same x offset as amount n, so each icon sits above or
                    // beside its number.
                    if (list[i][5] == 38 && list[i][7] == 46) {
                        int v0 = FloatingItem.itemTable.entries[itemIndex][0x0a];
                        int v1 = FloatingItem.itemTable.entries[itemIndex][0x0b];
                        int v2 = FloatingItem.itemTable.entries[itemIndex][0x0c];
                        if (!GameState.extraRewardEnabled) v2 = 0;
                        int cnt = 0;
                        int[] anim = new int[3];
                        if (v0 > 0) {
                            anim[cnt] = 48;
                            cnt++;
                        }
                        if (v1 > 0) {
                            anim[cnt] = 46;
                            cnt++;
                        }
                        if (v2 > 0) {
                            anim[cnt] = 47;
                            cnt++;
                        }
                        if (cnt == 1) {
                            drawValueAt(g, flag, base, arg3, list[i], anim[0]);
                        } else if (cnt == 2) {
                            drawValueAt(g, flag, base - 50, arg3, list[i], anim[0]);
                            drawValueAt(g, flag, base + 50, arg3, list[i], anim[1]);
                        } else if (cnt == 3) {
                            drawValueAt(g, flag, base - 100, arg3, list[i], anim[0]);
                            drawValueAt(g, flag, base, arg3, list[i], anim[1]);
                            drawValueAt(g, flag, base + 100, arg3, list[i], anim[2]);
                        }
                    } else if (list[i][5] == 38 && list[i][7] == 25) {
                        int v0 = FloatingItem.itemTable.entries[itemIndex][0x0a];
                        int v1 = FloatingItem.itemTable.entries[itemIndex][0x0b];
                        int v2 = FloatingItem.itemTable.entries[itemIndex][0x0c];
                        if (!GameState.extraRewardEnabled) v2 = 0;
                        int cnt = 0;
                        int[] anim = new int[3];
                        if (v0 > 0) {
                            anim[cnt] = 48;
                            cnt++;
                        }
                        if (v1 > 0) {
                            anim[cnt] = 46;
                            cnt++;
                        }
                        if (v2 > 0) {
                            anim[cnt] = 47;
                            cnt++;
                        }
                        if (cnt == 1) {
                            drawSpriteFrame(g, flag, base, arg3, list[i], 38, 25, -1);
                        } else if (cnt == 2) {
                            drawSpriteFrame(g, flag, base - 50, arg3, list[i], 38, 25, -1);
                            drawSpriteFrame(g, flag, base + 50, arg3, list[i], 38, 25, -1);
                        } else if (cnt == 3) {
                            drawSpriteFrame(g, flag, base - 100, arg3, list[i], 38, 25, -1);
                            drawSpriteFrame(g, flag, base, arg3, list[i], 38, 25, -1);
                            drawSpriteFrame(g, flag, base + 100, arg3, list[i], 38, 25, -1);
                        }
                    } else {
                        drawCountEntry(g, flag, base, arg3, list[i]);
                    }
                    break;
                }
                case 28:
                    drawStatusEntry(g, flag, base, arg3, list[i]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while pause is locked. Otherwise it silences channels 0 to 4 inclusive and
     * moves to state 18.
     */
    public static void pauseGame(boolean showPrompt) {
        if (GameState.pauseLocked) return;
        GameState.prepareForPause();
        for (int ch = 0; ch <= 4; ch++) {
            GLLib.log("Stop Chanel " + ch);
            GameState.stopChannel(ch);
        }
        if (showPrompt) {
            // The pause sound is played after the channels are stopped, so it is not cut off by
            // the loop above.
            GameState.playSound(0x17, 1);
        }
        // A failure to allow sleep is ignored so that pausing still completes.
        try {
            GloftLBCR.midlet.openUrl("MIDlet://allowSleep");
        } catch (Exception e) {
        }
        // Only variants 0, 1 and 2 have their own slot checked. Any other variant skips straight
        // to the common slots.
        switch (GameState.activeVariant) {
            case 0:
                checkSlot(0x20, 1);
                break;
            case 1:
                checkSlot(0x2e, 1);
                break;
            case 2:
                checkSlot(0x2f, 1);
                break;
        }
        checkSlot(0x21, 1);
        checkSlot(0x22, 1);
        checkSlot(0x2c, 1);
        checkSlot(0x2a, 1);
        // The current state is saved before changeState(18) is called, so dropTarget holds the
        // state being left.
        dropTarget = GameState.currentState;
        pendingBuyPrompt = false;
        GameState.changeState(18, true);
    }

    /**
     * Hit-tests rows from last to first, so the row drawn on top gets the touch first. With
     * enabled false, a hit on kind 27 or 28 returns true without acting, which makes it a plain
     * hit test.
     */
    private static boolean handleTouch(int flag, int base, int direction, short[][] list, int arg3, boolean enabled) {
        if (list == null) return false;
        for (int i = list.length - 1; i >= 0; i--) {
            switch (list[i][0]) {
                case 27:
                    if (touchObjectAt(flag, base, direction, list[i], arg3, true)) {
                        if (!enabled) return true;
                        switch (list[i][16]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 10:
                            case 11:
                            case 12:
                            case 15:
                            case 16:
                            case 17:
                            case 20:
                                // The selection sound plays only with high detail, or when
                                // returning to state 21.
                                if (DeviceFlags.highDetail || GameState.returnState == 21) {
                                    GameState.playSound(0x23, 1);
                                }
                                if (list[i][16] != GameState.currentSelection) {
                                    // When returning to state 21, the choice is only stored in
                                    // bossPhase and nothing is applied yet.
                                    if (GameState.returnState == 21) {
                                        bossPhase = list[i][16];
                                    } else {
                                        GLLib.clearInput();
                                        GameState.applySelection(list[i][16]);
                                        // 0x3f clears the low six flag bits.
                                        GameState.resetFlags(0x3fL);
                                        if (GameState.reloadPending) {
                                            // Selection 17 uses pack "/12" and every other
                                            // selection uses "/9".
                                            GameState.loadResourcePack(GameState.currentSelection != 17 ? "/9" : "/12");
                                            // Frame sets 0 to 67 are reloaded so that none still
                                            // refers to the previous pack.
                                            for (int j = 0; j < 68; j++) {
                                                loadFrameSet(j, false, false, 0);
                                            }
                                            // initialized is false only while the HUD is rebuilt.
                                            // It is set back to true before the reload is
                                            // finished.
                                            initialized = false;
                                            buildHud();
                                            initialized = true;
                                            GameState.finishReload();
                                            releaseLayerImages(6);
                                            createSprites(6, 2, -1);
                                            // The pending flag is cleared last, so a failure above
                                            // leaves the reload still pending.
                                            GameState.reloadPending = false;
                                        }
                                    }
                                } else {
                                    // Picking the already active selection only reapplies it when
                                    // returning to state 5. In every case the flow then goes back
                                    // to returnState.
                                    if (GameState.returnState == 5) {
                                        GameState.reapplySelection();
                                    }
                                }
                                GameState.setPreviousState(GameState.currentState);
                                GameState.changeState(GameState.returnState, GameState.returnStateFlag);
                                break;
                            // Action 100 is the back button. It is ignored while back is disabled,
                            // and it resets bossPhase to -1 so that no choice is kept.
                            case 100:
                                if (GameState.backEnabled) {
                                    bossPhase = -1;
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.changeState(GameState.returnState, GameState.returnStateFlag);
                                    GameState.playSound(0x10, 1);
                                }
                                break;
                        }
                        return true;
                    }
                    break;
                case 28:
                    if (touchObjectAt(flag, base, direction, list[i], arg3, true)) {
                        if (!enabled) return true;
                        switch (list[i][16]) {
                            case 100:
                                if (GameState.backEnabled) {
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.changeState(GameState.returnState, GameState.returnStateFlag);
                                    GameState.playSound(0x10, 1);
                                }
                                break;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Draws the text, numbers and buttons of the profile or score screen. What appears depends on
     * onlineMode, menuState and which player data is present.
     */
    private static void drawItemText(javax.microedition.lcdui.ad g, int flag, int base, int arg3, short[][] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            switch (list[i][0]) {
                case 23:
                    drawTextEntry(g, flag, base, arg3, list[i]);
                    break;
                case 24: {
                    if (GameState.onlineMode) {
                        // In online mode, only the row with text id 0x4021 is drawn.
                        if (list[i][11] == 0x4021) {
                            String name;
                            if (GameState.accountType != -1) {
                                name = GLLib.getText(GameState.getTextPack(), GameState.getTextIndex());
                            } else {
                                name = GLLib.getDefaultText();
                            }
                            String dmg;
                            // With one name, the primary name is used and the secondary one only
                            // when the primary is null. With more names, both are joined as
                            // "primary/secondary".
                            if (GameState.getNameCount() == 1) {
                                dmg = GameState.primaryName != null ? GameState.primaryName : GameState.secondaryName;
                            } else {
                                dmg = GameState.primaryName + "/" + GameState.secondaryName;
                            }
                            String ICE = GameState.extraInfo;
                            String formatted;
                            if (ICE != null) {
                                // If the account text is null or empty, the row's own string is
                                // used as the format.
                                if (name == null || name.equals("")) {
                                    name = GameState.getString(list[i][11]);
                                }
                                formatted = GLLib.formatString(name, new String[]{dmg, ICE});
                            } else {
                                if (name == null || name.equals("")) {
                                    name = GameState.getString(list[i][11]);
                                }
                                formatted = GLLib.formatString(name, new String[]{dmg, ""});
                            }
                            drawTextItem(g, flag, base, arg3, list[i], formatted);
                        }
                    } else {
                        String text;
                        // While the mode is locked, menu state 1 replaces rows with column 13 set
                        // to 1 by the locked text.
                        if (!GameState.modeUnlocked && menuState == 1 && list[i][13] == 1) {
                            text = GameState.getString(0x401e);
                        } else if (list[i][11] == 0x4018) {
                            // States that share a string are paired here. Any other state falls
                            // back to id plus menuState, for example 0x4018 + 1.
                            if (menuState == 4 || menuState == 2) {
                                text = GameState.getString(0x3486);
                            } else if (menuState == 5 || menuState == 3) {
                                text = GameState.getString(0x3489);
                            } else if (menuState == 6 || menuState == 0) {
                                text = GameState.getString(0x348c);
                            } else if (menuState == 7) {
                                text = GameState.getString(0x34a0);
                            } else {
                                text = GameState.getString(list[i][11] + menuState);
                            }
                        } else if (list[i][11] == 0x401b) {
                            if (menuState == 2 || menuState == 4) {
                                text = GameState.getString(0x3488);
                            } else if (menuState == 3 || menuState == 5) {
                                text = GameState.getString(0x348b);
                            } else if (menuState == 7) {
                                text = GameState.getString(0x349d);
                            } else if (menuState == 0 || menuState == 6) {
                                text = GameState.getString(0x348e);
                            } else {
                                text = GameState.getString(list[i][11] + menuState);
                            }
                        } else if (list[i][11] == 0x347d) {
                            // This row is hidden and pendingDialogDismiss is set when connected
                            // with a profile, or in states 0, 2 and 3.
                            if ((GameState.isConnected() && GameState.hasProfile()) || menuState == 0 || menuState == 3 || menuState == 2) {
                                pendingDialogDismiss = true;
                                text = "";
                            } else if (!GameState.isConnected()) {
                                text = GameState.getString(0x3483);
                            } else {
                                text = GameState.getString(0x34af);
                            }
                        } else if (list[i][11] == 0x4021) {
                            text = "";
                        } else if (countValue > 0) {
                            text = GLLib.replaceParam(GameState.getString(list[i][11] + menuState), String.valueOf(countValue));
                        } else {
                            text = GameState.getString(list[i][11] + menuState);
                        }
                        drawTextItem(g, flag, base, arg3, list[i], text);
                    }
                    break;
                }
                case 25: {
                    if (!GameState.onlineMode) {
                        boolean recordShown = false;
                        if (!GameState.hasPlayerData(0)) {
                            if (list[i][11] == 0) {
                                if (menuState == 2) {
                                    // State 2 always shows the fixed value 10.
                                    drawTextItem(g, flag, base, arg3, list[i], String.valueOf(10));
                                } else if (menuState == 0) {
                                    drawTextItem(g, flag, base, arg3, list[i], String.valueOf(GameState.getStoredValue(GameState.currentSlot)));
                                } else if (GameState.hasProfile()) {
                                    if (menuState == 6) {
                                        drawTextItem(g, flag, base, arg3, list[i], GameState.typeThreeIndex < 0 ? ""
                                                : String.valueOf(GameState.decodeValue(GameState.typeThreeValues[GameState.typeThreeIndex])));
                                    } else if (menuState == 4) {
                                        // The decoded level is 1-based: level 1 reads
                                        // levelValues[0]. It must be at least 1.
                                        int level = GameState.levelValues[GameState.decodeValue(GameState.encodedLevel) - 1];
                                        drawTextItem(g, flag, base, arg3, list[i], String.valueOf(level));
                                    } else if (menuState == 5) {
                                        // A negative type index shows an empty string instead of a
                                        // value.
                                        drawTextItem(g, flag, base, arg3, list[i], GameState.typeOneIndex < 0 ? ""
                                                : String.valueOf(GameState.decodeValue(GameState.typeOneValues[GameState.typeOneIndex])));
                                    }
                                }
                            }
                        } else if (list[i][11] == 1) {
                            String name = GameState.getScoreText(0, true);
                            drawTextItem(g, flag, base, arg3, list[i], name);
                            // The score text must be a plain integer, or parseInt throws
                            // NumberFormatException and the rest of the drawing is cut short.
                            int value = Integer.parseInt(name);
                            drawCounterAligned(g, value, name, list[i], true, 51);
                        } else if (list[i][11] == 2) {
                            String energy = GameState.getScoreText(0, false);
                            drawTextItem(g, flag, base, arg3, list[i], energy);
                        } else if (list[i][11] == 6) {
                            String bal = GameState.getRankText(0);
                            drawTextItem(g, flag, base, arg3, list[i], bal);
                        } else if (list[i][11] == 7 && GameState.isConnected() && GameState.recordValue > 0L) {
                            drawTextItem(g, flag, base, arg3, list[i], GameState.recordText);
                            // recordShown stops the record from being drawn a second time by the
                            // player-1 branch below.
                            recordShown = true;
                        }
                        if (GameState.hasPlayerData(1) && GameState.isConnected()) {
                            if (list[i][11] == 3) {
                                String name = GameState.getScoreText(1, true);
                                drawFlaggedTextItem(g, flag, base, arg3, list[i], name, true);
                                drawCounterAligned(g, 0, name, list[i], true, 22);
                            } else if (list[i][11] == 4) {
                                String energy = GameState.getScoreText(1, false);
                                drawFlaggedTextItem(g, flag, base, arg3, list[i], energy, true);
                            } else if (list[i][11] == 5) {
                                String bal = GameState.getRankText(1);
                                drawTextItem(g, flag, base, arg3, list[i], bal);
                            } else if (list[i][11] == 7 && !recordShown && GameState.recordValue > 0L) {
                                drawTextItem(g, flag, base, arg3, list[i], GameState.recordText);
                            }
                        } else {
                            // Set on every kind 25 row whenever the second player's data is
                            // missing or the connection is down.
                            cooldownTimer = -10000;
                        }
                        break;
                    }
                    // nothing further is drawn in online mode
                    return;
                }
                case 28: {
                    if (list[i] != null) {
                        // Any exception inside is swallowed and the row is skipped. An
                        // out-of-range name index is one such case.
                        try {
                            switch (list[i][16]) {
                                case 0:
                                    if (!GameState.onlineMode && (menuState == 4 || menuState == 5 || menuState == 6 || menuState == 7)) {
                                        if (GameState.isConnected() && GameState.hasProfile()) {
                                            String txt = "";
                                            if (!GameState.hasPlayerData(1)) {
                                                switch (GameState.accountType) {
                                                    case 0:
                                                        txt = GameState.typeZeroName;
                                                        break;
                                                    case 1:
                                                        // typeOneIndex and typeThreeIndex are used without a
                                                        // sign check here. A negative index throws and is
                                                        // caught below.
                                                        txt = GameState.typeOneNames[GameState.typeOneIndex];
                                                        break;
                                                    case 3:
                                                        txt = GameState.typeThreeNames[GameState.typeThreeIndex];
                                                        break;
                                                    case 4:
                                                        txt = GameState.typeFourName;
                                                        break;
                                                    case 5:
                                                        txt = GameState.typeFiveName;
                                                        break;
                                                }
                                            }
                                            drawSpriteNamed(g, flag, base, arg3, list[i], -1, -1, -1, txt);
                                        } else {
                                            // Sprite 9 has param 2 set to 64 only while the empty
                                            // placeholder is drawn. The begin and end calls must
                                            // stay paired.
                                            GLLib.beginSpriteState(9);
                                            GLLib.setSpriteParam(9, 2, 64);
                                            drawSpriteNamed(g, flag, base, arg3, list[i], 38, -1, -1, "");
                                            GLLib.endSpriteState(9);
                                        }
                                    }
                                    break;
                                case 1:
                                    // Action 1 draws nothing. It only refreshes the status on
                                    // every draw.
                                    GameState.updateStatus();
                                    break;
                                case 2:
                                    if (!GameState.onlineMode && menuState == 1 && !GameState.modeUnlocked) {
                                        drawStatusEntry(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                case 3:
                                    if (!GameState.onlineMode && (menuState == 2 || menuState == 3 || menuState == 0)) {
                                        drawStatusEntry(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                case 4:
                                    if (!GameState.onlineMode && (menuState == 2 || menuState == 3 || menuState == 0)) {
                                        drawStatusEntry(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                case 5:
                                    if (GameState.onlineMode) {
                                        drawStatusEntry(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                default:
                                    if (!GameState.onlineMode) {
                                        // Offline, the default rows are hidden in states 4, 5 and
                                        // 7.
                                        if (menuState == 4 || menuState == 5 || menuState == 7) break;
                                        drawStatusEntry(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case 27: {
                    short[] entry = list[i];
                    if (entry == null) break;
                    // Column 5 selects the sprite group and column 7 the frame. Together they
                    // decide in which mode and state the row shows.
                    switch (entry[5]) {
                        case 36:
                            if (!GameState.onlineMode && entry[7] == 0) {
                                if (menuState == 2 || menuState == 3 || menuState == 0) {
                                    drawCountEntry(g, flag, base, arg3, entry);
                                } else if (menuState == 4 && GameState.hasProfile()) {
                                    drawSpriteFrame(g, flag, base, arg3, entry, 38, 47, -1);
                                } else if (menuState == 5 && GameState.hasProfile()) {
                                    drawSpriteFrame(g, flag, base, arg3, entry, 38, 50, -1);
                                } else if (menuState == 6 && GameState.hasProfile()) {
                                    drawSpriteFrame(g, flag, base, arg3, entry, 38, 48, -1);
                                }
                            }
                            break;
                        case 38:
                            if (!GameState.onlineMode) {
                                if (entry[7] == 7) {
                                    if (menuState == 4 || menuState == 5 || menuState == 6 || menuState == 7) {
                                        drawCountEntry(g, flag, base, arg3, entry);
                                    }
                                } else if (entry[7] == 87) {
                                    // Frame 87 needs a connection and data for at least one
                                    // player.
                                    if (GameState.isConnected() && (GameState.hasPlayerData(1) || GameState.hasPlayerData(0))) {
                                        drawCountEntry(g, flag, base, arg3, entry);
                                    }
                                } else {
                                    drawCountEntry(g, flag, base, arg3, entry);
                                }
                            }
                            break;
                        case 37:
                            if (GameState.onlineMode) {
                                drawCountEntry(g, flag, base, arg3, entry);
                            }
                            break;
                        case 47:
                            if (entry[7] == 54) {
                                // Column 16 picks the other player: 0 needs player 1 data and 1
                                // needs player 0 data.
                                if (GameState.isConnected() && ((entry[16] == 0 && GameState.hasPlayerData(1)) || (entry[16] == 1 && GameState.hasPlayerData(0)))) {
                                    drawCountEntry(g, flag, base, arg3, entry);
                                }
                            }
                            break;
                        default:
                            if (!GameState.onlineMode) {
                                drawCountEntry(g, flag, base, arg3, entry);
                            }
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles the rate prompt buttons and checks rows from first to last. true is returned only
     * for a hit while enabled is false. A handled hit lets the loop go on and still returns false.
     */
    private static boolean handleInputEvent(int flag, int base, int direction, short[][] list, int arg3, boolean enabled) {
        if (list == null) return false;
        for (int i = 0; i < list.length; i++) {
            switch (list[i][0]) {
                case 27:
                case 28:
                    if (touchObjectAt(flag, base, direction, list[i], arg3, true)) {
                        if (!enabled) return true;
                        switch (list[i][16]) {
                            case 0:
                                GameState.ratePromptDone = true;
                                GameState.ratePromptVisible = false;
                                GameState.setPromptActive(false);
                                GameState.setPreviousState(GameState.currentState);
                                // The state changes to 25 before the store link opens, so a failed
                                // open still closes the prompt.
                                GameState.changeState(25, false);
                                try {
                                    String url = com.solsatra.android.wrapper.DeviceInfo.getStoreUrl();
                                    String devClass = System.getProperty("microedition.device");
                                    // On devices reporting this model string, the default store
                                    // link is replaced with a fixed one.
                                    if (devClass.equals("B1-A71")) {
                                        url = "market://details?id=com.solsatra.android.ANMP.GloftLBCR";
                                    }
                                    GloftLBCR.midlet.openUrl(url);
                                } catch (Exception e) {
                                }
                                break;
                            case 1:
                                GameState.ratePromptVisible = false;
                                GameState.setPromptActive(false);
                                GameState.setPreviousState(GameState.currentState);
                                GameState.changeState(25, false);
                                // Play time is stored in whole seconds. For example, 125400 ms
                                // becomes 125.
                                GameState.ratePromptTime = (int)(GameState.playTimeMillis / 1000);
                                GameState.ratePromptArmed = false;
                                break;
                            case 2:
                                GameState.ratePromptVisible = false;
                                GameState.ratePromptPending = false;
                                GameState.setPreviousState(GameState.currentState);
                                GameState.changeState(25, false);
                                // Choosing "never" marks the prompt done and clears the pending
                                // flag, so it is not raised again.
                                GameState.ratePromptDone = true;
                                break;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Draws the rows of a plain menu.
     */
    private static void drawMenuEntries(javax.microedition.lcdui.ad g, int flag, int base, int arg3, short[][] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            // menu 12 only shows its first and third entries
            if (GameState.currentMenu == 12 && i != 0 && i != 2) continue;
            switch (list[i][0]) {
                case 21:
                    drawHitBox(g, flag, base, arg3, list[i]);
                    break;
                case 22:
                    drawIconEntry(g, flag, base, arg3, list[i]);
                    break;
                case 23:
                    drawTextEntry(g, flag, base, arg3, list[i]);
                    break;
                case 24:
                    // Kind 24 text is hidden in menu mode 2.
                    if (GameState.menuMode != 2) {
                        drawTextItem(g, flag, base, arg3, list[i], null);
                    }
                    break;
                case 27:
                    // The back button (action 100) is hidden while back is disabled, matching the
                    // touch handler, which ignores it then.
                    if (list[i][16] == 100 && !GameState.backEnabled) break;
                    drawCountEntry(g, flag, base, arg3, list[i]);
                    break;
                case 28:
                    if (list[i][16] == 100 && !GameState.backEnabled) break;
                    drawStatusEntry(g, flag, base, arg3, list[i]);
                    break;
            }
        }
    }

}
