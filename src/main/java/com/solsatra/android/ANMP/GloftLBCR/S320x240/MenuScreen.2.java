/*
 * Draws menu layouts, each held as rows of short arrays, and turns touches on those rows into game
 * state changes. Element 0 of each row picks a drawing routine, and fixed indexes such as 5, 7,
 * 11, 13 and 16 hold that row's sprite, string and id values. The renderers read the shared fields
 * currentItem and currentMode to choose which stats, strings and widgets appear. handleTouch and
 * handleSelect hit test rows of kind 27 and 28 through checkHitFull; when defaultPress is true
 * they act on the row id at index 16. stopAudio stops sound, records the state being left in
 * activeHit and moves the game to state 18.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import com.solsatra.android.wrapper.DeviceInfo;
import javax.microedition.lcdui.ad;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * stopAudio stores GameState.currentState here just before switching to state 18; -1 until
     * that first happens.
     */
    private static int activeHit = -1;
    /**
     * stopAudio clears this to false as part of leaving the current state.
     */
    public static boolean blockedFlag = false;
    /**
     * Selects strings and widget visibility in renderValues; in default branches it is added to a
     * base string id, so the initial -1 would look up the id one below the base.
     */
    public static int currentMode = -1;
    /**
     * When above zero, renderValues puts its decimal text into the default label through
     * GLLib.replaceParam; at -1 or 0 the label is shown unformatted.
     */
    private static int itemCount2 = -1;

    /**
     * handleTouch clears this while buildLayout runs during a pack reload and sets it again
     * afterwards.
     */
    public static boolean drawingEnabled;

    /**
     * Row index into GameItem.levelTable.stats, where columns 10 to 12 are read; it is also added
     * to 15360 to get the item name string id.
     */
    static int currentItem;
    /**
     * renderValues sets this to -10000 whenever slot 1 is missing or there is no connection.
     */
    private static int labelOffset;
    /**
     * renderValues only ever sets this to true, when it blanks the label with string id 13437.
     */
    private static boolean hasExtraText;
    /**
     * Holds a selection id that handleTouch defers while the next state is 21 instead of applying
     * it; handleTouch resets it to -1 when id 100 is accepted.
     */
    static int pendingSelection;

    /**
     * Draws every row of a layout in array order, so later rows paint over earlier ones. Kinds 25
     * and 27 list up to three nonzero stats of currentItem, and kinds 21 to 24 and 28 are passed
     * to their draw routines unchanged.
     */
    private static void renderEntries(
            ad g,
            int xOffset,
            int yOffset,
            int anchorH,
            short[][] attrs) {
        // A missing layout draws nothing, and rows of unknown kind are skipped by the switch.
        if (attrs == null) {
            return;
        }

        for (int j = 0; j < attrs.length; j++) {
            switch (attrs[j][0]) {
                case 21:
                    drawRectangle(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 22:
                    drawFrame(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 23:
                    drawRect(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 24:
                    drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], null);
                    break;

                case 25:
                    // Index 13 equal to 0 shows the item's stat bonuses as numbers; any other
                    // value shows the item's name string.
                    if (attrs[j][13] == 0) {
                        // Columns 10, 11 and 12 of the item's stats row are the three values
                        // listed, in that order.
                        int potionAttack =
                                GameItem.levelTable.stats[MenuScreen.currentItem][10];
                        int potionSpeed =
                                GameItem.levelTable.stats[MenuScreen.currentItem][11];
                        int potionMagic =
                                GameItem.levelTable.stats[MenuScreen.currentItem][12];

                        // When the third stat is disabled it is forced to zero, so the positivity
                        // test below drops it from the list.
                        if (!GameState.thirdStatEnabled) {
                            potionMagic = 0;
                        }

                        // Positive stats are packed to the front in column order: attack 5, speed
                        // 0, magic 3 gives itemIndex {5, 3} and potionCount 2, drawn as "+ 5" at
                        // yOffset-50 and "+ 3" at yOffset+50. With no positive stat nothing is
                        // drawn.
                        int potionCount = 0;
                        int[] itemIndex = new int[3];

                        if (potionAttack > 0) {
                            itemIndex[potionCount++] = potionAttack;
                        }
                        if (potionSpeed > 0) {
                            itemIndex[potionCount++] = potionSpeed;
                        }
                        if (potionMagic > 0) {
                            itemIndex[potionCount++] = potionMagic;
                        }

                        // One, two or three values are spread around the anchor
                        if (potionCount == 1) {
                            drawText(g, xOffset, yOffset, anchorH, attrs[j], "+ " + itemIndex[0]);
                        } else if (potionCount == 2) {
                            drawText(g, xOffset, yOffset - 50, anchorH, attrs[j], "+ " + itemIndex[0]);
                            drawText(g, xOffset, yOffset + 50, anchorH, attrs[j], "+ " + itemIndex[1]);
                        } else if (potionCount == 3) {
                            drawText(g, xOffset, yOffset - 100, anchorH, attrs[j], "+ " + itemIndex[0]);
                            drawText(g, xOffset, yOffset, anchorH, attrs[j], "+ " + itemIndex[1]);
                            drawText(g, xOffset, yOffset + 100, anchorH, attrs[j], "+ " + itemIndex[2]);
                        }
                    } else {
                        // The name id is currentItem offset by 15360, so item 4 reads string
                        // 15364.
                        String name = GameState.getString(
                                MenuScreen.currentItem + 15360);
                        drawText(g, xOffset, yOffset, anchorH, attrs[j], name);
                    }
                    break;

                case 27:
                    // Rows with index 5 equal to 38 and index 7 equal to 46 or 25 repeat once per
                    // nonzero stat; every other kind 27 row is a single plain widget.
                    if (attrs[j][5] == 38
                            && attrs[j][7] == 46) {
                        int potionAttack =
                                GameItem.levelTable.stats[MenuScreen.currentItem][10];
                        int potionSpeed =
                                GameItem.levelTable.stats[MenuScreen.currentItem][11];
                        int potionMagic =
                                GameItem.levelTable.stats[MenuScreen.currentItem][12];
                        if (!GameState.thirdStatEnabled) {
                            potionMagic = 0;
                        }

                        int potionCount = 0;
                        // For each positive stat, in attack, speed, magic order, this stores the
                        // value 48, 46 or 47 that drawItemValue receives, so the drawn entries
                        // pair up with the numbers listed by kind 25.
                        int[] potionX = new int[3];
                        if (potionAttack > 0) {
                            potionX[potionCount++] = 48;
                        }
                        if (potionSpeed > 0) {
                            potionX[potionCount++] = 46;
                        }
                        if (potionMagic > 0) {
                            potionX[potionCount++] = 47;
                        }

                        // Uses the same offsets as the kind 25 branch: one entry at the anchor,
                        // two at -50 and +50, three at -100, 0 and +100.
                        if (potionCount == 1) {
                            drawItemValue(g, xOffset, yOffset, anchorH, attrs[j], potionX[0]);
                        } else if (potionCount == 2) {
                            drawItemValue(g, xOffset, yOffset - 50, anchorH, attrs[j], potionX[0]);
                            drawItemValue(g, xOffset, yOffset + 50, anchorH, attrs[j], potionX[1]);
                        } else if (potionCount == 3) {
                            drawItemValue(g, xOffset, yOffset - 100, anchorH, attrs[j], potionX[0]);
                            drawItemValue(g, xOffset, yOffset, anchorH, attrs[j], potionX[1]);
                            drawItemValue(g, xOffset, yOffset + 100, anchorH, attrs[j], potionX[2]);
                        }
                    } else if (attrs[j][5] == 38
                            && attrs[j][7] == 25) {
                        int potionAttack =
                                GameItem.levelTable.stats[MenuScreen.currentItem][10];
                        int potionSpeed =
                                GameItem.levelTable.stats[MenuScreen.currentItem][11];
                        int potionMagic =
                                GameItem.levelTable.stats[MenuScreen.currentItem][12];
                        if (!GameState.thirdStatEnabled) {
                            potionMagic = 0;
                        }

                        // Here only potionCount matters: it sets how many copies of the fixed
                        // 38/25 sprite are drawn and at which of the same vertical offsets.
                        int potionCount = 0;
                        int[] potionX = new int[3];
                        if (potionAttack > 0) {
                            potionX[potionCount++] = 48;
                        }
                        if (potionSpeed > 0) {
                            potionX[potionCount++] = 46;
                        }
                        if (potionMagic > 0) {
                            potionX[potionCount++] = 47;
                        }

                        if (potionCount == 1) {
                            drawSprite(g, xOffset, yOffset, anchorH, attrs[j], 38, 25, -1);
                        } else if (potionCount == 2) {
                            drawSprite(g, xOffset, yOffset - 50, anchorH, attrs[j], 38, 25, -1);
                            drawSprite(g, xOffset, yOffset + 50, anchorH, attrs[j], 38, 25, -1);
                        } else if (potionCount == 3) {
                            drawSprite(g, xOffset, yOffset - 100, anchorH, attrs[j], 38, 25, -1);
                            drawSprite(g, xOffset, yOffset, anchorH, attrs[j], 38, 25, -1);
                            drawSprite(g, xOffset, yOffset + 100, anchorH, attrs[j], 38, 25, -1);
                        }
                    } else {
                        drawWidget(g, xOffset, yOffset, anchorH, attrs[j]);
                    }
                    break;
                case 28:
                    // Kind 28 rows are handed to drawSprite2 with no filtering, unlike
                    // renderValues and renderVisible.
                    drawSprite2(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;
            }
        }
    }

    /**
     * Stops all sound and leaves the current state for state 18, unless GameState.audioLocked is
     * set, in which case nothing at all changes. The order is: stop music, stop channels 0 to 4,
     * optionally start sound 23, request allowSleep, unload sounds, record the state and switch.
     */
    public static void stopAudio(boolean muted) {
        if (GameState.audioLocked) {
            return;
        }
        GameState.stopMusic();
        // The bound is inclusive, so five channels, 0 through 4, are stopped.
        for (int nChannel = 0; nChannel <= 4; nChannel++) {
            GLLib.log("Stop Chanel " + nChannel);
            GameState.stopChannel(nChannel);
        }
        // Sound 23 starts after the channel loop, so that loop cannot stop it.
        if (muted) {
            GameState.playSound(23, 1);
        }
        // A failure from openUrl is swallowed so the sound unloading and the state change below
        // still happen.
        try {
            GloftLBCR.midlet.openUrl("MIDlet://allowSleep");
        } catch (Exception exception) {
        }
        // soundTheme 0, 1 or 2 unloads sound 32, 46 or 47 respectively; any other value unloads
        // none of these three.
        switch (GameState.soundTheme) {
            case 0:
                unloadSound(32, 1);
                break;

            case 1:
                unloadSound(46, 1);
                break;

            case 2:
                unloadSound(47, 1);
                break;
        }
        unloadSound(33, 1);
        unloadSound(34, 1);
        unloadSound(44, 1);
        unloadSound(42, 1);
        // currentState is read before setState below replaces it, so activeHit keeps the state
        // being left.
        activeHit = GameState.currentState;
        blockedFlag = false;

        GameState.setState(18, true);
    }

    // Hit test from the topmost entry down; when defaultPress is set, the hit button's id (index 16) is applied
    private static boolean handleTouch(
            int xOffset,
            int yOffset,
            int anchorH,
            short[][] attrs,
            int widgetIndex,
            boolean defaultPress) {
        if (attrs == null) {
            return false;
        }
        // The scan runs from the last row to the first, so a row drawn on top by the forward-order
        // renderers gets the touch before rows beneath it.
        for (int j = attrs.length - 1; j >= 0; j--) {
            switch (attrs[j][0]) {
                case 27:
                    if (checkHitFull(xOffset, yOffset, anchorH, attrs[j], widgetIndex, true)) {
                        // Without defaultPress a hit only reports true and changes nothing, so
                        // callers can probe whether a point lies on a button.
                        if (!defaultPress) {
                            return true;
                        }
                        // This group of ids is passed to GameState.selectLevel as a selection; any
                        // other id of a kind 27 row changes no state but still ends the scan as
                        // handled.
                        switch (attrs[j][16]) {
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
                                // The confirm sound 35 plays only in a multi-session setup or when
                                // the next state is 21.
                                if (ScreenFlags.multiSession
                                        || GameState.nextState == 21) {
                                    GameState.playSound(35, 1);
                                }
                                // Picking the already selected id skips selection and reload; in
                                // that case, if the next state is 5, resumeLevel runs instead.
                                if (attrs[j][16] != GameState.selectedLevel) {
                                    // When the next state is 21 the id is only stored in
                                    // pendingSelection and applied later, so selectLevel and
                                    // saveProgress do not run here.
                                    if (GameState.nextState == 21) {
                                        pendingSelection = attrs[j][16];
                                    } else {
                                        // Keys are reset before selection, and progress is saved
                                        // before any reload, so a reload starts from the saved
                                        // selection.
                                        GLLib.resetKeys();
                                        GameState.selectLevel(attrs[j][16]);
                                        GameState.saveProgress(63L);
                                        if (GameState.reloadPending) {
                                            // Selection 17 loads pack "/12"; every other selection
                                            // loads "/9".
                                            String id =
                                                    (GameState.selectedLevel != 17 ? "/9"
                                                    : "/12");
                                            GameState.loadPack(id);
                                            // All 68 item tables, indexes 0 to 67, are reloaded
                                            // from the new pack before the layout is rebuilt.
                                            for (int i = 0; i < 68; i++) {
                                                loadItemTable(i, false, false, 0);
                                            }
                                            MenuScreen.drawingEnabled = false;
                                            MenuScreen.buildLayout();
                                            MenuScreen.drawingEnabled = true;
                                            GameState.resetLevel();
                                            releaseLayerSprites(6);
                                            MenuScreen.loadSpriteSet(6, 2, -1);
                                            // Clearing reloadPending last means the reload runs
                                            // once per request, even if a later selection changes
                                            // the level again.
                                            GameState.reloadPending = false;
                                        }
                                    }
                                } else if (GameState.nextState == 5) {
                                    GameState.resumeLevel();
                                }
                                // Every path through this group ends by recording the current
                                // state and moving to nextState with nextStateFlag, including the
                                // deferred path.
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(GameState.nextState, GameState.nextStateFlag);
                                break;

                            // Id 100 acts only when levelSelectEnabled is set; it drops any
                            // deferred selection, changes state and plays sound 16. When disabled,
                            // the touch is still consumed by the return below.
                            case 100:
                                if (GameState.levelSelectEnabled) {
                                    pendingSelection = -1;
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(GameState.nextState, GameState.nextStateFlag);
                                    GameState.playSound(16, 1);
                                }
                                break;
                        }
                        // Any hit on a kind 27 row stops the scan, whether or not its id matched a
                        // case.
                        return true;
                    }
                    break;

                // A kind 28 hit returns true only on the probe path; with defaultPress the scan
                // goes on to lower rows, so the method can return false even after id 100 acted.
                case 28:
                    if (checkHitFull(xOffset, yOffset, anchorH, attrs[j], widgetIndex, true)) {
                        if (!defaultPress) {
                            return true;
                        }
                        switch (attrs[j][16]) {
                            case 100:
                                if (GameState.levelSelectEnabled) {
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(GameState.nextState, GameState.nextStateFlag);
                                    GameState.playSound(16, 1);
                                }
                                break;
                        }
                    }
                    break;
            }
        }
        // Reached when no kind 27 row was hit and no kind 28 row was hit on the probe path.
        return false;
    }

    /**
     * Draws the value rows of a layout in forward order, choosing texts and widgets from
     * networkMode, currentMode, connection status, offers and slots 0 and 1. Kind 25 in
     * networkMode returns from the whole method, so rows after it are not drawn.
     */
    private static void renderValues(
            ad g,
            int xOffset,
            int yOffset,
            int anchorH,
            short[][] attrs) {
        if (attrs == null) {
            return;
        }

        for (int j = 0; j < attrs.length; j++) {
            switch (attrs[j][0]) {
                case 23:
                    drawRect(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 24: {
                    // In networkMode only the text row with string id 16417 is drawn; every other
                    // text row is skipped by the break below.
                    if (GameState.networkMode) {
                        if (attrs[j][11] == 16417) {
                            String s;
                            // An offer with a set type joins its title and detail; otherwise the
                            // default text is used.
                            if (GameState.offerType != -1) {
                                s = GLLib.joinText(GameState.getOfferTitle(), GameState.getOfferDetail());
                            } else {
                                s = GLLib.getDefaultText();
                            }
                            String sNames;
                            // Name mode 1 shows the primary label, falling back to the secondary
                            // one when it is null; any other mode shows both, separated by "/".
                            if (GameState.getNameMode() == 1) {
                                sNames = GameState.primaryLabel;
                                if (sNames == null) {
                                    sNames = GameState.secondaryLabel;
                                }
                            } else {
                                sNames = (GameState.primaryLabel + "/" + GameState.secondaryLabel);
                            }
                            String sRate = GameState.extraLabel;
                            // A null or empty text falls back to the row's own string id. It is
                            // then filled with the names and the rate, or with an empty rate when
                            // extraLabel is null.
                            if (sRate != null) {
                                if (s == null || s.equals("")) {
                                    s = GameState.getString(attrs[j][11]);
                                }
                                s = GLLib.formatText(s, new String[]{sNames, sRate});
                            } else {
                                if (s == null || s.equals("")) {
                                    s = GameState.getString(attrs[j][11]);
                                }
                                s = GLLib.formatText(s, new String[]{sNames, ""});
                            }
                            drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                        }
                        break;
                    }
                    String toBeFormatted;
                    // Offline in mode 1, rows with index 13 equal to 1 show string 16414 instead
                    // of their own text.
                    if (!GameState.onlineAvailable
                            && MenuScreen.currentMode == 1
                            && attrs[j][13] == 1) {
                        toBeFormatted = GameState.getString(16414);
                    } else if (attrs[j][11] == 16408) {
                        int index;
                        switch (MenuScreen.currentMode) {
                            case 2:
                            case 4:
                                index = 13446;
                                break;
                            case 3:
                            case 5:
                                index = 13449;
                                break;
                            case 0:
                            case 6:
                                index = 13452;
                                break;
                            case 7:
                                index = 13472;
                                break;
                            default:
                                index = attrs[j][11] + MenuScreen.currentMode;
                                break;
                        }
                        toBeFormatted = GameState.getString(index);
                    } else if (attrs[j][11] == 16411) {
                        int index;
                        switch (MenuScreen.currentMode) {
                            case 2:
                            case 4:
                                index = 13448;
                                break;
                            case 3:
                            case 5:
                                index = 13451;
                                break;
                            case 7:
                                index = 13469;
                                break;
                            case 0:
                            case 6:
                                index = 13454;
                                break;
                            default:
                                index = attrs[j][11] + MenuScreen.currentMode;
                                break;
                        }
                        toBeFormatted = GameState.getString(index);
                    } else if (attrs[j][11] == 13437) {
                        // The 13437 label is blanked and hasExtraText set when connected with
                        // offers, or in modes 0, 2 or 3. Otherwise it shows 13443 when
                        // disconnected, or 13487 when connected without offers.
                        if (GameState.isConnected() && GameState.hasOffers()
                                || MenuScreen.currentMode == 0
                                || MenuScreen.currentMode == 3
                                || MenuScreen.currentMode == 2) {
                            hasExtraText = true;
                            toBeFormatted = "";

                        } else {
                            toBeFormatted =
                                    (!GameState.isConnected()
                                    ? GameState.getString(13443)
                                    : GameState.getString(13487));
                        }
                    } else if (attrs[j][11] == 16417) {
                        toBeFormatted = "";
                    } else if (itemCount2 > 0) {
                        toBeFormatted = GLLib.replaceParam(GameState.getString(attrs[j][11]
                                + MenuScreen.currentMode),
                                String.valueOf(itemCount2));
                    } else {
                        toBeFormatted = GameState.getString(attrs[j][11]
                                + MenuScreen.currentMode);
                    }
                    drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], toBeFormatted);
                    break;
                }

                case 25: {
                    // This return ends the whole render, not just this row, so in networkMode no
                    // row after a kind 25 row is drawn.
                    if (GameState.networkMode) {
                        return;
                    }
                    boolean extraShown = false;
                    // Without slot 0, a row with index 11 equal to 0 shows one number per mode:
                    // "10" in mode 2, lookupValue of selectedIndex in mode 0, and offer values in
                    // modes 6, 4 and 5 only while offers exist.
                    if (!GameState.hasSlot(0)) {
                        if (attrs[j][11] == 0) {
                            if (MenuScreen.currentMode == 2) {
                                drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], String.valueOf(10));
                            } else if (MenuScreen.currentMode == 0) {
                                drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], String.valueOf(GameState.lookupValue(GameState.selectedIndex)));
                            } else if (GameState.hasOffers()) {
                                if (MenuScreen.currentMode == 6) {
                                    // A negative packIndex shows empty text, so packValues is
                                    // never read with -1.
                                    String s = GameState.packIndex < 0 ? ""
                                            : String.valueOf(
                                            GameState.toNumber(GameState.packValues[GameState.packIndex]));
                                    drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                                } else if (MenuScreen.currentMode == 4) {
                                    // amountTable is indexed by the key's number minus one, so a
                                    // key of 1 reads element 0; the key must be at least 1 and
                                    // within the table.
                                    int value =
                                            GameState.amountTable[GameState.toNumber(GameState.amountKey) - 1];
                                    drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], String.valueOf(value));
                                } else if (MenuScreen.currentMode == 5) {
                                    String s = (GameState.bundleIndex < 0 ? ""
                                            : String.valueOf(
                                            GameState.toNumber(GameState.bundleValues[GameState.bundleIndex])));
                                    drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                                }
                            }
                        }
                    } else if (attrs[j][11] == 1) {
                        String s = GameState.getAmountText(0, true);
                        drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                        // Integer.parseInt needs the amount text to be a plain decimal integer;
                        // any other text throws NumberFormatException out of this method.
                        drawTextAligned(g, Integer.parseInt(s),
                                s, attrs[j], true, 51);
                    } else if (attrs[j][11] == 2) {
                        String s = GameState.getAmountText(0, false);
                        drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                    } else if (attrs[j][11] == 6) {
                        String s = GameState.getCountText(0);
                        drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                    } else if (attrs[j][11] == 7
                            && GameState.isConnected()
                            && (GameState.bonusAmount > 0L)) {
                        drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], GameState.bonusText);
                        // extraShown stops the same bonus text from being drawn a second time by
                        // the slot 1 branch below.
                        extraShown = true;
                    }

                    // Without slot 1 or a connection, labelOffset is parked at -10000 and continue
                    // skips the slot 1 values for this row only.
                    if (!GameState.hasSlot(1) || !GameState.isConnected()) {
                        labelOffset = -10000;
                        continue;
                    }
                    // Ids 3 and 4 use drawItemText and then continue to the next row; id 3 also
                    // calls drawTextAligned with 0 and 22.
                    if (attrs[j][11] == 3) {
                        String s = GameState.getAmountText(1, true);
                        drawItemText(g, xOffset, yOffset, anchorH, attrs[j], s, true);
                        drawTextAligned(g, 0,
                                s, attrs[j], true, 22);
                        continue;
                    }
                    if (attrs[j][11] == 4) {
                        String s = GameState.getAmountText(1, false);
                        drawItemText(g, xOffset, yOffset, anchorH, attrs[j], s, true);
                        continue;
                    }
                    if (attrs[j][11] == 5) {
                        String s = GameState.getCountText(1);
                        drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], s);
                    } else if (attrs[j][11] == 7
                            && !extraShown
                            && (GameState.bonusAmount > 0L)) {
                        drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], GameState.bonusText);
                    }
                    break;
                }

                case 27: {
                    // Index 5 of the row decides which state must hold for the widget to be shown.
                    short[] options = attrs[j];
                    if (options == null) {
                        break;
                    }
                    switch (options[5]) {
                        case 36:
                            // Group 36 shows only offline with index 7 equal to 0. Modes 0, 2 and
                            // 3 draw the widget; modes 4, 5 and 6 with offers draw sprite 38 with
                            // 47, 50 and 48 respectively.
                            if (!GameState.networkMode && options[7] == 0) {
                                if (MenuScreen.currentMode == 2
                                        || MenuScreen.currentMode == 3
                                        || MenuScreen.currentMode == 0) {
                                    drawWidget(g, xOffset, yOffset, anchorH, options);
                                } else if (MenuScreen.currentMode == 4
                                        && GameState.hasOffers()) {
                                    drawSprite(g, xOffset, yOffset, anchorH, options, 38, 47, -1);
                                } else if (MenuScreen.currentMode == 5
                                        && GameState.hasOffers()) {
                                    drawSprite(g, xOffset, yOffset, anchorH, options, 38, 50, -1);
                                } else if (MenuScreen.currentMode == 6
                                        && GameState.hasOffers()) {
                                    drawSprite(g, xOffset, yOffset, anchorH, options, 38, 48, -1);
                                }
                            }
                            break;

                        case 37:
                            // Group 37 widgets appear only in networkMode, the reverse of the
                            // default rule below.
                            if (GameState.networkMode) {
                                drawWidget(g, xOffset, yOffset, anchorH, options);
                            }
                            break;

                        case 38:
                            if (!GameState.networkMode) {
                                // Offline, group 38 with index 7 equal to 7 shows in modes 4 to 7,
                                // and with 87 only when connected with either slot; any other
                                // index 7 value always shows.
                                if (options[7] == 7) {
                                    if (MenuScreen.currentMode == 4
                                            || MenuScreen.currentMode == 5
                                            || MenuScreen.currentMode == 6
                                            || MenuScreen.currentMode == 7) {
                                        drawWidget(g, xOffset, yOffset, anchorH, options);
                                    }
                                } else if (options[7] == 87) {
                                    if (GameState.isConnected()
                                            && (GameState.hasSlot(1) || GameState.hasSlot(0))) {
                                        drawWidget(g, xOffset, yOffset, anchorH, options);
                                    }
                                } else {
                                    drawWidget(g, xOffset, yOffset, anchorH, options);
                                }
                            }
                            break;

                        case 47:
                            // Group 47 needs index 7 equal to 54 and a connection; id 0 pairs with
                            // slot 1 and id 1 pairs with slot 0.
                            if (options[7] == 54 && GameState.isConnected()
                                    && (options[16] == 0 && GameState.hasSlot(1)
                                    || options[16] == 1 && GameState.hasSlot(0))) {
                                drawWidget(g, xOffset, yOffset, anchorH, options);
                            }
                            break;

                        default:
                            if (!GameState.networkMode) {
                                drawWidget(g, xOffset, yOffset, anchorH, options);
                            }
                            break;
                    }
                    break;
                }

                case 28: {
                    short[] options = attrs[j];
                    if (options == null) {
                        break;
                    }
                    // Any exception from the branches below, such as bundleIndex or packIndex
                    // being -1, is swallowed so this row draws nothing and the loop goes on to the
                    // next row.
                    try {
                        switch (options[16]) {
                            case 0:
                                if (!GameState.networkMode
                                        && (MenuScreen.currentMode == 4
                                        || MenuScreen.currentMode == 5
                                        || MenuScreen.currentMode == 6
                                        || MenuScreen.currentMode == 7)) {
                                    if (GameState.isConnected() && GameState.hasOffers()) {
                                        String s = "";
                                        // The offer label is filled only when slot 1 is absent;
                                        // offer types other than 0, 1, 3, 4 and 5 leave it empty.
                                        if (!GameState.hasSlot(1)) {
                                            switch (GameState.offerType) {
                                                case 0:
                                                    s = GameState.basicOfferText;
                                                    break;
                                                case 1:
                                                    s = GameState.bundleNames[GameState.bundleIndex];
                                                    break;
                                                case 3:
                                                    s = GameState.packNames[GameState.packIndex];
                                                    break;
                                                case 4:
                                                    s = GameState.specialOfferText;
                                                    break;
                                                case 5:
                                                    s = GameState.limitedOfferText;
                                                    break;
                                            }
                                        }
                                        drawSpriteLabel(g, xOffset, yOffset, anchorH, options,
                                                -1, -1, -1, s);
                                    } else {
                                        // Without a connection or offers, the sprite is drawn
                                        // through layer 9 set with 2 and 64, and that layer is
                                        // ended right after.
                                        GLLib.beginLayer(9);
                                        GLLib.setLayer(9, 2, 64);
                                        drawSpriteLabel(g, xOffset, yOffset, anchorH, options, 38,
                                                -1, -1, "");
                                        GLLib.endLayer(9);
                                    }
                                }
                                break;

                            case 1:
                                // Id 1 draws nothing; it calls updateOffers every time this row is
                                // rendered.
                                GameState.updateOffers();
                                break;

                            case 2:
                                // Id 2 appears only offline, in mode 1, while online service is
                                // unavailable.
                                if (!GameState.networkMode
                                        && MenuScreen.currentMode == 1
                                        && !GameState.onlineAvailable) {
                                    drawSprite2(g, xOffset, yOffset, anchorH, options);
                                }
                                break;

                            case 3:
                            case 4:
                                if (!GameState.networkMode
                                        && (MenuScreen.currentMode == 2
                                        || MenuScreen.currentMode == 3
                                        || MenuScreen.currentMode == 0)) {
                                    drawSprite2(g, xOffset, yOffset, anchorH, options);
                                }
                                break;

                            case 5:
                                // Id 5 appears only in networkMode.
                                if (GameState.networkMode) {
                                    drawSprite2(g, xOffset, yOffset, anchorH, options);
                                }
                                break;

                            default:
                                if (!GameState.networkMode) {
                                    // Other ids show offline in every mode except 4, 5 and 7.
                                    if (MenuScreen.currentMode != 4
                                            && MenuScreen.currentMode != 5
                                            && MenuScreen.currentMode != 7) {
                                        drawSprite2(g, xOffset, yOffset, anchorH, options);
                                    }
                                }
                                break;
                        }
                    } catch (Exception exception) {
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles prompt buttons on kind 27 and 28 rows in forward order, so the first hit row wins,
     * unlike handleTouch. Ids 0, 1 and 2 each close the prompt, unpause where they call setPaused,
     * record the previous state and move to state 25.
     */
    private static boolean handleSelect(
            int xOffset,
            int yOffset,
            int anchorH,
            short[][] attrs,
            int widgetIndex,
            boolean defaultPress) {
        // keyPressed is never changed, so the method returns true only on the probe path and false
        // after a handled press.
        boolean keyPressed = false;
        if (attrs == null) {
            return false;
        }

        for (int j = 0; j < attrs.length; j++) {
            switch (attrs[j][0]) {
                case 27:
                case 28:
                    if (checkHitFull(xOffset, yOffset, anchorH, attrs[j], widgetIndex, true)) {
                        if (!defaultPress) {
                            return true;
                        }
                        switch (attrs[j][16]) {
                            case 0:
                                // Id 0 switches state before opening the device link, so a failure
                                // of openUrl, which is swallowed, leaves the prompt closed.
                                GameState.promptDone = true;
                                GameState.promptShown = false;
                                GameState.setPaused(false);
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(25, false);
                                try {
                                    String url = DeviceInfo.getLinkUrl();
                                    GloftLBCR.midlet.openUrl(url);
                                } catch (Exception exception) {
                                }
                                break;

                            case 1:
                                GameState.promptShown = false;
                                GameState.setPaused(false);
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(25, false);
                                // The prompt time is playTime divided by 1000 and truncated to
                                // int, so 125400 becomes 125; promptWaiting is cleared with it.
                                GameState.promptTime = (int) (GameState.playTime / 1000L);
                                GameState.promptWaiting = false;
                                break;

                            case 2:
                                // Id 2 closes the prompt without calling setPaused, unlike ids 0
                                // and 1.
                                GameState.promptShown = false;
                                GameState.promptOpen = false;
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(25, false);
                                GameState.promptDone = true;
                                break;

                        }
                    }
                    break;
            }
        }
        return keyPressed;
    }

    /**
     * Draws a layout in forward order like renderEntries, but with filters: the level 12 row
     * limit, hidden text when menuType is 2, and id 100 buttons only while level selection is
     * enabled.
     */
    private static void renderVisible(
            ad g,
            int xOffset,
            int yOffset,
            int anchorH,
            short[][] attrs) {
        if (attrs == null) {
            return;
        }

        for (int j = 0; j < attrs.length; j++) {
            // On level 12 only the first and third entries are drawn
            if (GameState.levelId == 12
                    && j != 0
                    && j != 2) {
                continue;
            }
            switch (attrs[j][0]) {
                case 21:
                    drawRectangle(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 22:
                    drawFrame(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 23:
                    drawRect(g, xOffset, yOffset, anchorH, attrs[j]);
                    break;

                case 24:
                    // With menuType 2, text rows are skipped; continue moves straight to the next
                    // row.
                    if (GameState.menuType == 2) {
                        continue;
                    }
                    drawTextItem(g, xOffset, yOffset, anchorH, attrs[j], null);
                    break;
                case 27:
                    // Id 100 buttons are hidden while levelSelectEnabled is false, the same
                    // condition under which handleTouch ignores their press.
                    if (attrs[j][16] != 100
                            || GameState.levelSelectEnabled) {
                        MenuScreen.drawWidget(g, xOffset, yOffset, anchorH, attrs[j]);
                    }
                    break;

                case 28:
                    if (attrs[j][16] != 100
                            || GameState.levelSelectEnabled) {
                        MenuScreen.drawSprite2(g, xOffset, yOffset, anchorH, attrs[j]);
                    }
                    break;

            }
        }
    }

}
