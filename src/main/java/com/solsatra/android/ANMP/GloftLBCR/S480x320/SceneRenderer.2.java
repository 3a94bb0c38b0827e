/*
 * Paints lists of layout elements and turns touches on them into screen-state changes. Each paint
 * or hit method walks a short[][] whose column 0 holds an element kind from 21 to 28, while other
 * columns hold ids that the branches compare. The paint passes choose per element whether and
 * where to draw, reading shared static state such as battleMode, currentItem and GameState flags.
 * The two hit handlers treat column 16 as an action id. Static fields here carry values between
 * calls: tab handling writes lastHit and isGameOver, menu painting writes hiddenMarker and
 * isScrolling, and audio shutdown writes lastPage.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import com.solsatra.android.wrapper.DeviceInfo;

// Draws the scene and routes input: paint passes for sprites, menu items and visible items,
// plus the tab and menu hit handlers.
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * Holds the GameState.currentState that shutdownAudio saw just before it switched to state 18;
     * -1 until that first happens.
     */
    private static int lastPage = -1;
    public static boolean isMuted = false;
    /**
     * Selects which string ids and which panels paintMenuItems uses; -1 until assigned elsewhere,
     * which makes id-plus-battleMode lookups read one below the base id.
     */
    public static int battleMode = -1;
    /**
     * When positive, paintMenuItems substitutes it as a parameter into the default menu text;
     * otherwise that text is drawn unchanged.
     */
    private static int battleTurn = -1;
    /**
     * Set false just before initLayout runs during a tab reload and set true right after, so
     * initLayout always sees false on that path.
     */
    public static boolean isGameOver;
    /**
     * Row index into ItemSprite.itemTable.stats; columns 10 to 12 of that row drive the bonus
     * labels in paintSprites.
     */
    static int currentItem;
    /**
     * Set to -10000 by paintMenuItems whenever entry 1 is absent or the game is offline.
     */
    private static int hiddenMarker;
    /**
     * Set true by paintMenuItems when the 13437 text element is shown blank because ranking data
     * applies.
     */
    private static boolean isScrolling;
    /**
     * Holds a tab id chosen while GameState.returnState is 21, instead of switching tabs at once;
     * reset to -1 when the close action runs.
     */
    static int lastHit;

    /**
     * Paints every element of data in array order, so later rows draw over earlier ones; a null
     * array paints nothing. Kinds 25 and 27 split into one, two or three copies stacked around y,
     * depending on how many of the current item's three bonus stats are positive.
     */
    private static void paintSprites(javax.microedition.lcdui.Graphics g, int x, int y, int layer, short[][] data) {
        if (data != null) {
            for (int idx = 0; idx < data.length; idx++) {
                switch (data[idx][0]) {
                    case 21:
                        drawSprite(g, x, y, layer, data[idx]);
                        break;
                    case 22:
                        paintSprite(g, x, y, layer, data[idx]);
                        break;
                    case 23:
                        paintImage(g, x, y, layer, data[idx]);
                        break;
                    case 24:
                        drawGuiText(g, x, y, layer, data[idx], null);
                        break;
                    case 25:
                        {
                            // Column 13 equal to 0 selects the numeric bonus labels; any other
                            // value draws a single string looked up from currentItem plus a fixed
                            // offset.
                            if (data[idx][13] == 0) {
                                int first = ItemSprite.itemTable.stats[currentItem][10];
                                int second = ItemSprite.itemTable.stats[currentItem][11];
                                int third = ItemSprite.itemTable.stats[currentItem][12];
                                // A disabled third bonus counts as absent, so it neither adds a
                                // label nor changes the spacing.
                                if (!GameState.thirdBonusEnabled) { third = 0; }
                                int count = 0;
                                int[] values = new int[3];
                                // Packs only the positive stats into values from the front. For
                                // example, stats 5, 0, 3 with the third bonus enabled give values
                                // {5, 3} and count 2; with it disabled they give {5} and count 1.
                                if (first > 0) { values[0] = first; count = 1; }
                                if (second > 0) { values[count] = second; count++; }
                                if (third > 0) { values[count] = third; count++; }
                                // One label sits at y, two sit at y-50 and y+50, and three at
                                // y-100, y and y+100. For values {5, 3} that gives "+ 5" at y-50
                                // and "+ 3" at y+50. A count of 0 draws nothing.
                                if (count == 1) {
                                    drawLabel(g, x, y, layer, data[idx],
                                            new StringBuffer("+ ").append(values[0]).toString());
                                } else if (count == 2) {
                                    drawLabel(g, x, y - 50, layer, data[idx],
                                            new StringBuffer("+ ").append(values[0]).toString());
                                    drawLabel(g, x, y + 50, layer, data[idx],
                                            new StringBuffer("+ ").append(values[1]).toString());
                                } else if (count == 3) {
                                    drawLabel(g, x, y - 100, layer, data[idx],
                                            new StringBuffer("+ ").append(values[0]).toString());
                                    drawLabel(g, x, y, layer, data[idx],
                                            new StringBuffer("+ ").append(values[1]).toString());
                                    drawLabel(g, x, y + 100, layer, data[idx],
                                            new StringBuffer("+ ").append(values[2]).toString());
                                }
                            } else {
                                // Adds currentItem to a base id, so each item row maps to its own
                                // string.
                                String text = GameState.getString(currentItem + 0x3c00);
                                drawLabel(g, x, y, layer, data[idx], text);
                            }
                        }
                        break;
                    case 27:
                        // This panel variant draws one text id per positive bonus stat rather than
                        // the stat value: 48 for the first, 46 for the second and 47 for the
                        // third. It uses the same spacing as the numeric labels, so stats 2, 0, 9
                        // draw ids 48 and 47 at y-50 and y+50.
                        if (data[idx][5] == 38 && data[idx][7] == 46) {
                            int first = ItemSprite.itemTable.stats[currentItem][10];
                            int second = ItemSprite.itemTable.stats[currentItem][11];
                            int third = ItemSprite.itemTable.stats[currentItem][12];
                            if (!GameState.thirdBonusEnabled) { third = 0; }
                            int count = 0;
                            int[] values = new int[3];
                            if (first > 0) { values[0] = 48; count = 1; }
                            if (second > 0) { values[count] = 46; count++; }
                            if (third > 0) { values[count] = 47; count++; }
                            if (count == 1) {
                                drawGuiTextId(g, x, y, layer, data[idx], values[0]);
                            } else if (count == 2) {
                                drawGuiTextId(g, x, y - 50, layer, data[idx], values[0]);
                                drawGuiTextId(g, x, y + 50, layer, data[idx], values[1]);
                            } else if (count == 3) {
                                drawGuiTextId(g, x, y - 100, layer, data[idx], values[0]);
                                drawGuiTextId(g, x, y, layer, data[idx], values[1]);
                                drawGuiTextId(g, x, y + 100, layer, data[idx], values[2]);
                            }
                        } else if (data[idx][5] == 38 && data[idx][7] == 25) {
                            int first = ItemSprite.itemTable.stats[currentItem][10];
                            int second = ItemSprite.itemTable.stats[currentItem][11];
                            int third = ItemSprite.itemTable.stats[currentItem][12];
                            if (!GameState.thirdBonusEnabled) { third = 0; }
                            int count = 0;
                            int[] values = new int[3];
                            if (first > 0) { values[0] = 48; count = 1; }
                            if (second > 0) { values[count] = 46; count++; }
                            if (third > 0) { values[count] = 47; count++; }
                            if (count == 1) {
                                drawGuiSprite(g, x, y, layer, data[idx], 38, 25, -1);
                            } else if (count == 2) {
                                drawGuiSprite(g, x, y - 50, layer, data[idx], 38, 25, -1);
                                drawGuiSprite(g, x, y + 50, layer, data[idx], 38, 25, -1);
                            } else if (count == 3) {
                                drawGuiSprite(g, x, y - 100, layer, data[idx], 38, 25, -1);
                                drawGuiSprite(g, x, y, layer, data[idx], 38, 25, -1);
                                drawGuiSprite(g, x, y + 100, layer, data[idx], 38, 25, -1);
                            }
                        } else {
                            // Any other kind-27 element is painted as an ordinary panel.
                            paintPanel(g, x, y, layer, data[idx]);
                        }
                        break;
                    case 28:
                        paintRect(g, x, y, layer, data[idx]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stops all audio and moves to state 18, only when GameState.soundsStopped is false; otherwise
     * it does nothing. When flag is true, sound 23 is started after the channels are stopped, so
     * it is the only thing playing as the state changes.
     */
    public static void shutdownAudio(boolean flag) {
        if (!GameState.soundsStopped) {
            GameState.stopMusic();
            // Loops over channels 0 to 4 inclusive, five in all.
            for (int i = 0; i <= 4; i++) {
                GLLib.log(new StringBuffer("Stop Chanel ").append(i).toString());
                GameState.stopChannel(i);
            }
            if (flag) { GameState.playSound(23, 1); }
            // Any exception from the platform request is swallowed, so the audio shutdown and
            // state change still go ahead.
            try { GloftLBCR.midlet.platformRequest("MIDlet://allowSleep"); } catch (Exception e) { }
            // Profiles 0, 1 and 2 each map to their own checkState id; any other profile skips
            // this step and goes on to the four fixed calls.
            switch (GameState.soundProfile) {
                case 0: checkState(32, 1); break;
                case 1: checkState(46, 1); break;
                case 2: checkState(47, 1); break;
            }
            checkState(33, 1);
            checkState(34, 1);
            checkState(44, 1);
            checkState(42, 1);
            // Recorded before setState(18, true), so it holds the state being left rather than 18.
            lastPage = GameState.currentState;
            isMuted = false;
            GameState.setState(18, true);
        }
    }

    /**
     * Hit-tests data from the last row to the first, so the element painted on top wins. A null
     * array returns false. When flag is false, the first hit only returns true and changes
     * nothing. When flag is true, a kind-27 hit runs the action in column 16 and returns true even
     * for unknown ids. A kind-28 hit handles only id 100 and then keeps scanning earlier rows.
     */
    private static boolean handleTabHit(int x, int y, int layer, short[][] data, int index, boolean flag) {
        boolean result;
        if (data == null) { result = false; }
        else {
            for (int n = data.length - 1; n >= 0; n--) {
                switch (data[n][0]) {
                    case 27:
                        if (checkEntityHit(x, y, layer, data[n], index, true)) {
                            if (!flag) { return true; }
                            switch (data[n][16]) {
                                // These column-16 values are tab ids, and each one is handed to
                                // GameState.selectTab.
                                case 0: case 1: case 2: case 3: case 4: case 5:
                                case 10: case 11: case 12: case 15: case 16: case 17: case 20:
                                    // The tab sound plays when the device flag allows it, or
                                    // always while returnState is 21.
                                    if (DeviceFlags.tabSoundEnabled || GameState.returnState == 21) { GameState.playSound(35, 1); }
                                    if (data[n][16] != GameState.currentTab) {
                                        // With returnState 21 the chosen tab is only remembered in
                                        // lastHit; the live tab stays unchanged.
                                        if (GameState.returnState == 21) {
                                            lastHit = data[n][16];
                                        } else {
                                            GLLib.clearKeys();
                                            GameState.selectTab(data[n][16]);
                                            // 63L clears flag bits 0 to 5 before any reload.
                                            GameState.clearFlags(63L);
                                            // A pending reload picks the pack by the new tab: tab
                                            // 17 loads "/12" and every other tab loads "/9". It
                                            // then resets all 68 entry slots, rebuilds the layout
                                            // and reloads resources and sprite group 6 in that
                                            // order. Last, it clears needsReload so the next tab
                                            // change skips this work.
                                            if (GameState.needsReload) {
                                                GameState.loadPack(GameState.currentTab != 17 ? "/9" : "/12");
                                                for (int slot = 0; slot < 68; slot++) { tickEntry(slot, false, false, 0); }
                                                isGameOver = false;
                                                initLayout();
                                                isGameOver = true;
                                                GameState.reloadResources();
                                                releaseLevelSprites(6);
                                                loadSprites(6, 2, -1);
                                                GameState.needsReload = false;
                                            }
                                        }
                                    } else if (GameState.returnState == 5) {
                                        GameState.restartState();
                                    }
                                    // Every tab action, including one that leaves the tab
                                    // unchanged, ends by going back to returnState with its stored
                                    // flag.
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(GameState.returnState, GameState.returnStateFlag);
                                    break;
                                // Id 100 closes the screen only while GameState.canClose is true.
                                // paintVisibleItems hides the same element in that case.
                                case 100:
                                    if (GameState.canClose) {
                                        lastHit = -1;
                                        GameState.setPreviousState(GameState.currentState);
                                        GameState.setState(GameState.returnState, GameState.returnStateFlag);
                                        GameState.playSound(16, 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                        break;
                    case 28:
                        if (checkEntityHit(x, y, layer, data[n], index, true)) {
                            if (!flag) { return true; }
                            switch (data[n][16]) {
                                case 100:
                                    if (GameState.canClose) {
                                        GameState.setPreviousState(GameState.currentState);
                                        GameState.setState(GameState.returnState, GameState.returnStateFlag);
                                        GameState.playSound(16, 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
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
     * Paints a menu whose content depends on GameState.summaryMode, battleMode, online and ranking
     * status, and the presence of entries 0 and 1. A kind-25 element met in summary mode returns
     * from the whole method, so rows after it are not painted on that frame.
     */
    private static void paintMenuItems(javax.microedition.lcdui.Graphics g, int x, int y, int layer, short[][] data) {
        if (data != null) {
            for (int idx = 0; idx < data.length; idx++) {
                switch (data[idx][0]) {
                    case 23:
                        paintImage(g, x, y, layer, data[idx]);
                        break;
                    case 24:
                    {
                        // In summary mode only the text element with id 16417 is drawn; every
                        // other text element is skipped.
                        if (GameState.summaryMode) {
                            if (data[idx][11] == 16417) {
                                String text;
                                // With a name source set, the template comes from the current text
                                // group and index; otherwise the default text is used. An empty or
                                // null template falls back to the string for the element's own id.
                                if (GameState.nameSource != -1) {
                                    GameState gameState = GloftLBCR.gameState;
                                    text = GLLib.getText(GameState.getTextGroup(), GameState.getTextIndex());
                                } else {
                                    GameState gameState = GloftLBCR.gameState;
                                    text = GLLib.getDefaultText();
                                }
                                String first;
                                // With one player the first parameter is playerName, or
                                // opponentName when that is null. With more players both names are
                                // joined with "/", for example "A/B".
                                if (GameState.getPlayerCount() == 1) {
                                    first = GameState.playerName;
                                    if (first == null) first = GameState.opponentName;
                                } else {
                                    first = new StringBuffer().append(GameState.playerName).append("/").append(GameState.opponentName).toString();
                                }
                                // A null extraText is passed as an empty second parameter, so the
                                // template always gets two parameters.
                                String suffix = GameState.extraText;
                                String result;
                                if (suffix != null) {
                                    if (text == null || text.equals("")) text = GameState.getString(data[idx][11]);
                                    result = GLLib.formatParams(text, new String[]{first, suffix});
                                } else {
                                    if (text == null || text.equals("")) text = GameState.getString(data[idx][11]);
                                    result = GLLib.formatParams(text, new String[]{first, ""});
                                }
                                drawGuiText(g, x, y, layer, data[idx], result);
                            }
                        } else {
                            String text;
                            // While the feature is locked, battle mode 1 replaces elements whose
                            // column 13 is 1 with string 16414.
                            if (!GameState.featureUnlocked && battleMode == 1 && data[idx][13] == 1) {
                                text = GameState.getString(16414);
                            } else if (data[idx][11] == 16408) {
                                // Id 16408 maps by battleMode: 2 or 4 gives 13446, 3 or 5 gives
                                // 13449, 0 or 6 gives 13452, and 7 gives 13472. Any other mode
                                // reads 16408 plus the mode, so mode 1 reads 16409.
                                text = battleMode != 4 && battleMode != 2
                                        ? (battleMode != 5 && battleMode != 3
                                                ? ((battleMode != 6 && battleMode != 0)
                                                        ? (battleMode == 7 ? GameState.getString(13472) : GameState.getString(data[idx][11] + battleMode))
                                                        : GameState.getString(13452))
                                                : GameState.getString(13449))
                                        : GameState.getString(13446);
                            } else if (data[idx][11] == 16411) {
                                // Id 16411 maps the same way: 2 or 4 gives 13448, 3 or 5 gives
                                // 13451, 7 gives 13469, and 0 or 6 gives 13454. Other modes read
                                // 16411 plus the mode.
                                text = (battleMode == 2 || battleMode == 4) ? GameState.getString(13448)
                                        : (battleMode == 3 || battleMode == 5) ? GameState.getString(13451)
                                        : (battleMode == 7 ? GameState.getString(13469)
                                                : ((battleMode == 0 || battleMode == 6) ? GameState.getString(13454)
                                                        : GameState.getString(data[idx][11] + battleMode)));
                            } else if (data[idx][11] == 13437) {
                                // Online with ranking, or modes 0, 2 and 3, blank this element and
                                // set isScrolling. Otherwise it shows 13443 when offline or 13487
                                // when online without ranking.
                                if ((GameState.isOnline() && GameState.hasRanking())
                                        || battleMode == 0 || battleMode == 3 || battleMode == 2) {
                                    isScrolling = true; text = "";
                                } else {
                                    text = !GameState.isOnline() ? GameState.getString(13443) : GameState.getString(13487);
                                }
                            } else if (data[idx][11] == 16417) {
                                text = "";
                            } else if (battleTurn > 0) {
                                // A positive battleTurn fills the parameter of the mode-offset
                                // string with the turn number.
                                text = GLLib.replaceParam(GameState.getString(data[idx][11] + battleMode), String.valueOf(battleTurn));
                            } else {
                                text = GameState.getString(data[idx][11] + battleMode);
                            }
                            drawGuiText(g, x, y, layer, data[idx], text);
                        }
                    }
                    break;
                case 25:
                    if (!GameState.summaryMode) {
                        int drawn;
                        // Without entry 0, only a column-11 value of 0 draws anything. Mode 2
                        // shows the fixed value 10, mode 0 shows the count for the selected index,
                        // and modes 4, 5 and 6 show ranking values when ranking exists.
                        if (!GameState.hasEntry(0)) {
                            drawn = 0;
                            if (data[idx][11] == 0) {
                                if (battleMode == 2) { drawGuiText(g, x, y, layer, data[idx], String.valueOf(10)); }
                                else if (battleMode == 0) { drawGuiText(g, x, y, layer, data[idx], String.valueOf(GameState.getCount(GameState.selectedIndex))); }
                                else if (GameState.hasRanking()) {
                                    if (battleMode == 6) {
                                        drawGuiText(g, x, y, layer, data[idx],
                                                GameState.listIndex < 0 ? "" : String.valueOf(GameState.decode(GameState.listValues[GameState.listIndex])));
                                    } else if (battleMode == 4) {
                                        // The decoded rank is 1-based, so rank 1 reads
                                        // rankTable[0]. A decoded value of 0 would index -1 and
                                        // throw.
                                        int value = GameState.rankTable[GameState.decode(GameState.encodedRank) - 1];
                                        drawGuiText(g, x, y, layer, data[idx], String.valueOf(value));
                                    } else if (battleMode == 5) {
                                        drawGuiText(g, x, y, layer, data[idx],
                                                GameState.altIndex < 0 ? "" : String.valueOf(GameState.decode(GameState.altValues[GameState.altIndex])));
                                    }
                                }
                            }
                        } else if (data[idx][11] == 1) {
                            // The entry value must parse as an int, because Integer.parseInt
                            // throws on anything else and nothing here catches it.
                            String text = GameState.getEntryValue(0, true);
                            drawGuiText(g, x, y, layer, data[idx], text);
                            drawLabelAligned(g, Integer.parseInt(text), text, data[idx], true, 0x33);
                            drawn = 0;
                        } else if (data[idx][11] == 2) {
                            drawn = 0;
                            drawGuiText(g, x, y, layer, data[idx], GameState.getEntryValue(0, false));
                        } else if (data[idx][11] == 6) {
                            drawn = 0;
                            drawGuiText(g, x, y, layer, data[idx], GameState.getEntryLabel(0));
                        } else if (data[idx][11] == 7 && GameState.isOnline() && GameState.pendingTime > 0) {
                            // Records that entry 0 already drew the pending text, so the entry-1
                            // branch below does not draw it a second time.
                            drawn = 1;
                            drawGuiText(g, x, y, layer, data[idx], GameState.pendingText);
                        } else {
                            drawn = 0;
                        }
                        // Entry-1 fields are drawn only online with entry 1 present; in every
                        // other case hiddenMarker is set to -10000 and nothing more is drawn.
                        if (!GameState.hasEntry(1) || !GameState.isOnline()) {
                            hiddenMarker = -10000;
                        } else {
                            if (data[idx][11] == 3) {
                                String text = GameState.getEntryValue(1, true);
                                drawGuiTextOrSprite(g, x, y, layer, data[idx], text, true);
                                drawLabelAligned(g, 0, text, data[idx], true, 0x16);
                            } else if (data[idx][11] == 4) {
                                String text = GameState.getEntryValue(1, false);
                                drawGuiTextOrSprite(g, x, y, layer, data[idx], text, true);
                            } else if (data[idx][11] == 5) {
                                String text = GameState.getEntryLabel(1);
                                drawGuiText(g, x, y, layer, data[idx], text);
                            } else if (data[idx][11] == 7 && drawn == 0 && GameState.pendingTime > 0) {
                                drawGuiText(g, x, y, layer, data[idx], GameState.pendingText);
                            }
                        }
                    } else {
                        return;
                    }
                    break;
                case 27:
                {
                    short[] item = data[idx];
                    if (item != null) {
                        // Column 5 picks the panel rule. 36 needs non-summary mode with column 7
                        // equal to 0, and then a panel or sprite frame chosen by battleMode. 37 is
                        // shown only in summary mode. 47 ignores summary mode entirely.
                        switch (item[5]) {
                            case 36:
                                if (!GameState.summaryMode && item[7] == 0) {
                                    if (battleMode == 2 || battleMode == 3 || battleMode == 0) {
                                        paintPanel(g, x, y, layer, item);
                                    } else if (battleMode == 4 && GameState.hasRanking()) {
                                        drawGuiSprite(g, x, y, layer, item, 38, 0x2f, -1);
                                    } else if (battleMode == 5 && GameState.hasRanking()) {
                                        drawGuiSprite(g, x, y, layer, item, 38, 0x32, -1);
                                    } else if (battleMode == 6 && GameState.hasRanking()) {
                                        drawGuiSprite(g, x, y, layer, item, 38, 0x30, -1);
                                    }
                                }
                                break;
                            case 37:
                                if (GameState.summaryMode) {
                                    paintPanel(g, x, y, layer, item);
                                }
                                break;
                            case 38:
                                // Kind-38 panels are hidden in summary mode. Column 7 value 7
                                // shows only in modes 4 to 7, and value 87 needs online status
                                // plus at least one entry.
                                if (!GameState.summaryMode && (item[7] != 7 || battleMode == 4 || battleMode == 5 || battleMode == 6 || battleMode == 7)
                                        && (item[7] != 87 || (GameState.isOnline() && (GameState.hasEntry(1) || GameState.hasEntry(0))))) {
                                    paintPanel(g, x, y, layer, item);
                                }
                                break;
                            case 47:
                                // Column 16 picks which entry must exist: 0 needs entry 1 and 1
                                // needs entry 0. Both cases also need column 7 equal to 54 and
                                // online status.
                                if (item[7] == 54 && GameState.isOnline()
                                        && ((item[16] == 0 && GameState.hasEntry(1)) || (item[16] == 1 && GameState.hasEntry(0)))) {
                                    paintPanel(g, x, y, layer, item);
                                }
                                break;
                            default:
                                if (!GameState.summaryMode) {
                                    paintPanel(g, x, y, layer, item);
                                }
                                break;
                        }
                    }
                }
                break;
                case 28:
                {
                    short[] item = data[idx];
                    if (item != null) {
                        // Any exception in this branch is swallowed, so a bad index such as
                        // altIndex out of range skips the element and painting goes on with the
                        // next row.
                        try {
                            switch (item[16]) {
                                case 0:
                                    if (!GameState.summaryMode) {
                                        // Only modes 4 to 7 draw this label. Online with ranking,
                                        // it shows a name chosen by nameSource; nameSource 2 or an
                                        // unlisted value, or a present entry 1, leaves it blank.
                                        if (battleMode == 4 || battleMode == 5 || battleMode == 6 || battleMode == 7) {
                                            if (GameState.isOnline() && GameState.hasRanking()) {
                                                String text = "";
                                                if (!GameState.hasEntry(1)) {
                                                    switch (GameState.nameSource) {
                                                        case 0: text = GameState.defaultName; break;
                                                        case 1: text = GameState.altNames[GameState.altIndex]; break;
                                                        case 3: text = GameState.listNames[GameState.listIndex]; break;
                                                        case 4: text = GameState.localName; break;
                                                        case 5: text = GameState.guestName; break;
                                                    }
                                                }
                                                drawGuiSpriteLabel(g, x, y, layer, item, -1, -1, -1, text);
                                            } else {
                                                // Font 9 is set up before the sprite label and
                                                // released right after, so the style change does not
                                                // reach later drawing.
                                                GLLib.beginFont(9);
                                                GLLib.setFontStyle(9, 2, 64);
                                                drawGuiSpriteLabel(g, x, y, layer, item, 38, -1, -1, "");
                                                GLLib.endFont(9);
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                    // Column 16 value 1 advances scrolling instead of drawing, and
                                    // it does so even in summary mode.
                                    GameState.updateScroll();
                                    break;
                                case 2:
                                    if (!GameState.summaryMode && battleMode == 1 && !GameState.featureUnlocked) {
                                        paintRect(g, x, y, layer, item);
                                    }
                                    break;
                                case 3:
                                    if (!GameState.summaryMode && (battleMode == 2 || battleMode == 3 || battleMode == 0)) {
                                        paintRect(g, x, y, layer, item);
                                    }
                                    break;
                                case 4:
                                    if (!GameState.summaryMode && (battleMode == 2 || battleMode == 3 || battleMode == 0)) {
                                        paintRect(g, x, y, layer, item);
                                    }
                                    break;
                                case 5:
                                    if (GameState.summaryMode) { paintRect(g, x, y, layer, item); }
                                    break;
                                default:
                                    // Any other id draws outside summary mode unless battleMode is
                                    // 4, 5 or 7.
                                    if (!GameState.summaryMode && battleMode != 4 && battleMode != 5 && battleMode != 7) {
                                        paintRect(g, x, y, layer, item);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                        }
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
     * Hit-tests data from first to last. When flag is false, the first hit returns true without
     * acting. When flag is true, every hit element runs its column-16 action and the scan does not
     * stop, so the method then returns false.
     */
    private static boolean handleMenuAction(int x, int y, int layer, short[][] data, int index, boolean flag) {
        boolean result = false;
        if (data != null) {
            for (int n = 0; n < data.length; n++) {
                switch (data[n][0]) {
                    case 27:
                    case 28:
                        if (checkEntityHit(x, y, layer, data[n], index, true)) {
                            if (!flag) { return true; }
                            switch (data[n][16]) {
                                case 0:
                                    // Action 0 marks the game as rated and closes the prompt to
                                    // state 25 before the store request, so a failed request still
                                    // leaves the prompt closed.
                                    GameState.hasRated = true;
                                    GameState.ratePromptShown = false;
                                    GameState.setRatePrompt(false);
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(25, false);
                                    try {
                                        String url = DeviceInfo.getStoreUrl();
                                        // One device model overrides the URL given by DeviceInfo;
                                        // exceptions from either call are ignored.
                                        if (System.getProperty("microedition.device").equals("B1-A71")) {
                                            url = "market://details?id=com.example.racing";
                                        }
                                        GloftLBCR.midlet.platformRequest(url);
                                    } catch (Exception e) { }
                                    break;
                                case 1:
                                    GameState.ratePromptShown = false;
                                    GameState.setRatePrompt(false);
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(25, false);
                                    // Action 1 stores whole seconds of play time, for example
                                    // 125400 ms becomes 125.
                                    GameState.rateReminderTime = (int)(GameState.playTimeMillis / 1000L);
                                    GameState.rateReminderPending = false;
                                    break;
                                case 2:
                                    GameState.ratePromptShown = false;
                                    // Action 2 turns the prompt off for good and also sets
                                    // hasRated.
                                    GameState.ratePromptEnabled = false;
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(25, false);
                                    GameState.hasRated = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Paints elements in array order, skipping those the current mode hides. A null array paints
     * nothing.
     */
    private static void paintVisibleItems(javax.microedition.lcdui.Graphics g, int x, int y, int layer, short[][] data) {
        if (data != null) {
            for (int idx = 0; idx < data.length; idx++) {
                // Menu type 12 paints only rows 0 and 2.
                if (GameState.menuType == 12 && idx != 0 && idx != 2) continue;
                switch (data[idx][0]) {
                    case 21:
                        drawSprite(g, x, y, layer, data[idx]);
                        break;
                    case 22:
                        paintSprite(g, x, y, layer, data[idx]);
                        break;
                    case 23:
                        paintImage(g, x, y, layer, data[idx]);
                        break;
                    case 24:
                        // Text mode 2 suppresses every text element.
                        if (GameState.textMode != 2) { drawGuiText(g, x, y, layer, data[idx], null); }
                        break;
                    case 27:
                        // Elements with id 100 stay hidden unless GameState.canClose is true,
                        // which matches when the hit handlers accept that id.
                        if (data[idx][16] == 100 && !GameState.canClose) break;
                        paintPanel(g, x, y, layer, data[idx]);
                        break;
                    case 28:
                        if (data[idx][16] == 100 && !GameState.canClose) break;
                        paintRect(g, x, y, layer, data[idx]);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
