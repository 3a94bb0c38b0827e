/*
 * Keeps the static state and helpers behind a layer of menu and HUD items, each described by a row
 * of shorts in frameData. loadMap allocates the group tables, loads map data and then calls
 * loadItemTable for every group, which parses resource bytes into rows and records slot positions
 * from certain rows. drawItem reads a row's type code at index 11, decodes a GameState value, may
 * animate or clamp it, and draws it as text. useItemSlot either equips an owned item or works out
 * a cost and raises an alert through openDialog, which fills the overlay fields and moves
 * GameState to state 25. All fields are static and shared, so loadMap must run before
 * loadItemTable, computeItemBounds or drawItem touch frameData or sprites.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * Set only by openDialog, together with dialogAllowsSkip, overlayMode and dialogText.
     */
    private static boolean dialogAllowsBack;
    private static boolean dialogAllowsSkip;
    /**
     * Indexed [group][row][field]. Each row holds kind, x, y, flags and item count at 0 to 4,
     * followed by that many item shorts from index 5. loadMap allocates 68 groups.
     */
    private static short[][][] frameData = null;
    /**
     * 191 groups of 20 entries, all null after loadMap; computeItemBounds picks the entry from
     * field 6 of a row.
     */
    private static SoundManager[][] sprites = null;
    /**
     * loadMap resets every entry to 0, while itemLevels starts every entry at 1.
     */
    private static short[] spriteUseCount = null;
    private static short[] itemLevels = null;
    private static String levelName = null;
    /**
     * Kept in encoded form; useItemSlot decodes it again before putting it in the alert text.
     */
    public static int costValue = GameState.encodeValue(0);
    /**
     * Stays -1 until useItemSlot stores the result of findItemIndex for an unowned item.
     */
    public static int pendingLevel = -1;
    /**
     * Index passed to getItemValue and getItemBonus by drawItem cases 10 and 11.
     */
    public static int drawOffset = -1;
    /**
     * Scratch copy of a row, so index 8 can be overridden for one draw without changing frameData.
     * Rows copied here must have at most 15 entries.
     */
    private static short[] tmp = new short[15];
    /**
     * Filled by loadItemTable from group 37 rows of kind 27: row x plus 15 goes here and row y
     * plus 10 goes into slotY, both at the slot index.
     */
    public static final int[] ownedCounts = new int[4];
    public static final int[] slotY = new int[4];
    /**
     * Vertical offsets that drawItem cases 6, 7 and 8 add to y unless GameState.altLayout is set.
     */
    public static final int[] valueOffsetsY = {20, 50, 83};
    /**
     * Set after the first buildLayout in loadMap, so later loadMap calls skip the layout build.
     */
    public static boolean drawingEnabled;
    static int pendingId;
    public static boolean overlayActive;
    public static int overlayMode;
    private static String dialogText;

    // Fills rect with the item's bounds: either the full frame rect (as x, y, width, height)
    // or the first module rect shifted to the item's position.
    private static void computeItemBounds(int x, int y, short[] ss, int group, int frame, int[] rect, boolean useFrame) {
        // With useFrame, getFrameRect writes corners; subtracting the origin turns entries 2 and 3
        // into width and height. Example: corners 10,20 and 50,35 give 10,20,40,15.
        if (useFrame) {
            sprites[group][ss[6]].getSprite().getFrameRect(rect, frame, ss[1] + x, ss[2] + y, 0);
            rect[2] -= rect[0];
            rect[3] -= rect[1];
        } else if (sprites[group][ss[6]].getSprite().getFrameModuleCount(frame) <= 0) {
            sprites[group][ss[6]].getSprite().getFrameRect(rect, frame, ss[1] + x, ss[2] + y, 0);
            rect[2] -= rect[0];
            rect[3] -= rect[1];
        } else {
            // Module 0's rect comes back in local coordinates; only its origin is shifted by the
            // row position ss[1], ss[2] plus x, y, and entries 2 and 3 keep the values
            // getModuleRect wrote.
            sprites[group][ss[6]].getSprite().getModuleRect(frame, 0, rect, 0);
            rect[0] += ss[1] + x;
            rect[1] += ss[2] + y;
        }
    }

    private static void showDialog(int id, String text, boolean flag) {
        // Null text opens nothing. Otherwise the overlay mode is 2, back is allowed and skip is
        // off, so no return state is saved.
        if (text != null) {
            openDialog(2, text, true, false, false);
        }
    }

    public static void showAlert(int id, String text, boolean allowBack, boolean allowSkip) {
        // Opens with back off and both skip and forceClose on, so pendingClose is set and the
        // current state is saved for return.
        if (text != null) {
            openDialog(id, text, false, true, true);
        }
    }

    private static void openDialog(int id, String text, boolean allowBack, boolean allowSkip, boolean forceClose) {
        // Clears the focused item before the overlay takes over input.
        GameState.focusedItem = -1;
        overlayActive = true;
        overlayMode = id;
        dialogText = text;
        dialogAllowsBack = allowBack;
        dialogAllowsSkip = allowSkip;
        // The return state is saved before changeState; saving after it would record state 25
        // instead of the screen to go back to.
        if (allowSkip) {
            if (forceClose) {
                GameState.pendingClose = true;
            }
            GameState.saveReturnState(GameState.currentState);
        }
        GameState.changeState(25, 1);
    }

    public static void openSubScreen(int screen, boolean animate, boolean persist) {
        // Enters state 3 first, then records which sub screen to show and whether it persists. The
        // number format in use at this moment is copied, so the sub screen keeps it.
        GameState.enterState(3, true);
        GameState.subScreenId = screen;
        GameState.subScreenActive = true;
        GameState.subScreenPersist = persist;
        GameState.subScreenNumberFormat = GameState.numberFormat;
    }

    public static void loadItemTable(int group, boolean keepLoaded, boolean useHQ, int extra) {
        // A group that is already loaded is unloaded first so its rows are replaced.
        if (frameData[group] != null) {
            unloadGroup(group, false);
        }
        byte[] bs = GLLib.loadResource(group);
        int pos = 0;
        int count = 0;
        // The first pass only counts rows. Each row is 6 header bytes (kind 1, x 2, y 2, flags 1),
        // one count byte, then count shorts.
        while (pos < bs.length) {
            pos += 6;
            // Skips the count byte plus two bytes per item. Example: a row at 0 with count 3 moves
            // pos from 6 to 3*2 + 7 = 13, the start of the next row.
            pos = ((bs[pos] & 0xFF) << 1) + (pos + 1);
            count++;
        }
        frameData[group] = new short[count][];
        int offset = 0;
        // The second pass reads the same layout again, this time storing the values.
        for (int row = 0; row < count; row++) {
            if (bs != null) {
                if (frameData[group][row] != null) {
                    frameData[group][row] = null;
                }
                int kind = GLLib.readByte(bs, offset) & 0xFF;
                offset++;
                short x = GLLib.readShort(bs, offset);
                int p2 = offset + 2;
                short y = GLLib.readShort(bs, p2);
                int p3 = p2 + 2;
                byte flags = GLLib.readByte(bs, p3);
                int p4 = p3 + 1;
                // Moves past the flags byte and the count byte read at p4.
                offset = p4 + 1;
                int itemCount = bs[p4] & 0xFF;
                frameData[group][row] = new short[itemCount + 5];
                frameData[group][row][0] = (short) kind;
                frameData[group][row][1] = (short) x;
                frameData[group][row][2] = (short) y;
                frameData[group][row][3] = (short) flags;
                frameData[group][row][4] = (short) itemCount;
            }
            short itemTotal = frameData[group][row][4];
            // The item shorts follow the header directly; offset ends at the start of the next
            // row.
            for (int j = 0; j < itemTotal; j++) {
                frameData[group][row][j + 5] = GLLib.readShort(bs, offset);
                offset += 2;
            }
            // Only kind 27 rows in group 37 record a slot, read from row index 16 (the twelfth
            // item). Example: x 100, y 40, slot 2 gives ownedCounts[2] = 115 and slotY[2] = 50.
            if (group != 1 && group == 37 && frameData[group][row][0] == 27) {
                short slot = frameData[group][row][16];
                // Slot values outside 0 to 3 are ignored, which keeps ownedCounts and slotY in
                // bounds.
                if (slot >= 0 && slot < 4) {
                    ownedCounts[slot] = frameData[group][row][1] + 15;
                    slotY[slot] = frameData[group][row][2] + 10;
                }
            }
        }
    }

    private static void useItemSlot(int context, short[] ss, int choice, int itemId) {
        // The owned path: the slot is selected even when canEquip later refuses, and in that case
        // it stays selected.
        if (isPurchased(itemId)) {
            GameState.selectedSlot = choice;
            GameState.lastSelectedSlot = choice;
            if (GameState.canEquip(itemId)) {
                GameState.equipItem(itemId, choice);
                // Choice 5 equips without refreshing, queueing action 8 or entering state 25.
                if (choice != 5) {
                    // In state 16 only choices 0 and 1 refresh a slot. Kind 27 rows pass their own
                    // kind and item at index 17, and other rows pass 27 for both.
                    if (GameState.currentState == 16 && (choice == 0 || choice == 1)) {
                        if (ss[0] == 27) {
                            GameState.refreshSlot(context, ss[0], ss[17]);
                        } else {
                            GameState.refreshSlot(context, 27, 27);
                        }
                    }
                    GameState.queueAction(8);
                    GameState.enterState(25, true);
                }
                // Both the pending and the selected slot are cleared after every successful equip.
                GameState.pendingSlot = -1;
                GameState.selectedSlot = -1;
            }
        } else if (GameState.shopEnabled) {
            // Shift binds lower than minus, so this is (field 29 of itemId minus player level)
            // times 8. Example: field 10 at level 4 gives 48, which is stored encoded.
            costValue = GameState.encodeValue(BitField.getField(itemId, 29) - GameState.decodeValue(GameState.playerLevel) << 3);
            pendingLevel = findItemIndex(itemId);
            pendingId = itemId;
            // The decoded cost is put into string 13391, and the alert uses mode 2 with skip, so
            // the current state is saved for return.
            showAlert(2, GLLib.formatString(GameState.getString(13391), String.valueOf(GameState.decodeValue(costValue))), true, true);
        }
    }

    public static void loadMap(String mapName, int width, int height, boolean reload) {
        // Fresh tables for 68 item groups and 191 sprite groups. Because frameData starts all
        // null, the loads below never unload anything.
        frameData = new short[68][][];
        sprites = new SoundManager[191][];
        spriteUseCount = new short[191];
        itemLevels = new short[191];
        levelName = mapName;
        for (int index = 0; index < 191; index++) {
            sprites[index] = new SoundManager[20];
            spriteUseCount[index] = 0;
            itemLevels[index] = 1;
            for (int k = 0; k < 20; k++) {
                sprites[index][k] = null;
            }
        }
        // Map data is loaded before the item tables are parsed.
        GameState.loadMapData(levelName);
        for (int index = 0; index < 68; index++) {
            loadItemTable(index, false, false, 0);
        }
        if (!drawingEnabled) {
            buildLayout();
            drawingEnabled = true;
        }
    }

    private static void drawItem(javax.microedition.lcdui.ad graphics, int x, int y, int z, short[] ss) {
        // A null row draws nothing.
        if (ss == null) {
            return;
        }
        try {
            // The type code at index 11 picks which value is shown; unknown codes draw nothing.
            switch (ss[11]) {
                case 0:
                    drawText(graphics, x, y, z, ss, String.valueOf(GameState.decodeValue(GameState.playerLevel)));
                    return;
                case 1:
                    drawText(graphics, x, y, z, ss,
                            GLLib.formatNumber(GameState.decodeValue(GameState.statBonus), GameState.numberFormat));
                    return;
                case 2:
                    // When the stat exceeds its cap, a copy with index 8 set to 5 is drawn instead
                    // of the row.
                    if (GameState.decodeValue(GameState.primaryStat) > GameState.decodeValue(GameState.primaryStatCap)) {
                        GLLib.copyArray(ss, 0, tmp, 0, ss.length);
                        tmp[8] = 5;
                        drawText(graphics, x, y, z, tmp,
                                GLLib.formatNumber(GameState.decodeValue(GameState.primaryStat), GameState.numberFormat));

                    } else {
                        drawText(graphics, x, y, z, ss,
                                GLLib.formatNumber(GameState.decodeValue(GameState.primaryStat), GameState.numberFormat));
                    }
                    return;
                case 3:
                    // Draws the cap but uses the same over-cap test as case 2, so value and cap
                    // switch style together.
                    if (GameState.decodeValue(GameState.primaryStat) > GameState.decodeValue(GameState.primaryStatCap)) {
                        GLLib.copyArray(ss, 0, tmp, 0, ss.length);
                        tmp[8] = 5;
                        drawText(graphics, x, y, z, tmp,
                                GLLib.formatNumber(GameState.decodeValue(GameState.primaryStatCap), GameState.numberFormat));

                    } else {
                        drawText(graphics, x, y, z, ss,
                                GLLib.formatNumber(GameState.decodeValue(GameState.primaryStatCap), GameState.numberFormat));
                    }
                    return;
                case 4:
                    if (GameState.decodeValue(GameState.secondaryStat) > GameState.decodeValue(GameState.secondaryStatCap)) {
                        GLLib.copyArray(ss, 0, tmp, 0, ss.length);
                        tmp[8] = 5;
                        drawText(graphics, x, y, z, tmp,
                                GLLib.formatNumber(GameState.decodeValue(GameState.secondaryStat), GameState.numberFormat));

                    } else {
                        drawText(graphics, x, y, z, ss,
                                GLLib.formatNumber(GameState.decodeValue(GameState.secondaryStat), GameState.numberFormat));
                    }
                    return;
                case 5:
                    if (GameState.decodeValue(GameState.secondaryStat) > GameState.decodeValue(GameState.secondaryStatCap)) {
                        GLLib.copyArray(ss, 0, tmp, 0, ss.length);
                        tmp[8] = 5;
                        drawText(graphics, x, y, z, tmp,
                                GLLib.formatNumber(GameState.decodeValue(GameState.secondaryStatCap), GameState.numberFormat));

                    } else {
                        drawText(graphics, x, y, z, ss,
                                GLLib.formatNumber(GameState.decodeValue(GameState.secondaryStatCap), GameState.numberFormat));
                    }
                    return;
                case 6:
                {
                    // Counts up towards the current value for one second after it changed
                    int score = 0;
                    // Example: start 100, target 300, 500 ms elapsed gives 100 + 200 * 500 / 1000
                    // = 200.
                    if (GameState.scoreAnimTime != 0) {
                        if (GameState.currentTime - GameState.scoreAnimTime < 1000) {
                            score = GameState.scoreStart
                                    + (int) ((GameState.decodeValue(GameState.scoreValue) - GameState.scoreStart)
                                    * (GameState.currentTime - GameState.scoreAnimTime)
                                    / 1000);
                        } else {
                            score = GameState.decodeValue(GameState.scoreValue);
                            // Clearing the time ends the animation, so later frames take the plain
                            // value.
                            GameState.scoreAnimTime = 0L;
                        }
                    } else {
                        score = GameState.decodeValue(GameState.scoreValue);
                    }
                    // Clamped to seven digits; money is clamped to six below.
                    if (score > 9999999) {
                        score = 9999999;
                    }
                    // This is the only place in case 6 that draws, and it passes true as the last
                    // argument; cases 7 and 8 do the same.
                    drawItemText(
                            graphics,
                            x,
                            y + (GameState.altLayout ? 0 : valueOffsetsY[0]),
                            z,
                            ss,
                            GLLib.formatNumber(score, GameState.numberFormat),
                            true);
                }
                return;
                case 7:
                {
                    int money = 0;
                    if (GameState.moneyAnimTime != 0) {
                        // This animation runs for only 100 ms. Example: start 50, target 150, 40
                        // ms elapsed gives 50 + 100 * 40 / 100 = 90.
                        if (GameState.currentTime - GameState.moneyAnimTime < 100) {
                            money = GameState.moneyStart
                                    + (int) ((GameState.decodeValue(GameState.moneyValue) - GameState.moneyStart)
                                    * (GameState.currentTime - GameState.moneyAnimTime)
                                    / 100);
                        } else {
                            money = GameState.decodeValue(GameState.moneyValue);
                            GameState.moneyAnimTime = 0L;
                        }
                    } else {
                        money = GameState.decodeValue(GameState.moneyValue);
                    }
                    if (money > 999999) {
                        money = 999999;
                    }
                    drawItemText(
                            graphics,
                            x,
                            y + (GameState.altLayout ? 0 : valueOffsetsY[1]),
                            z,
                            ss,
                            GLLib.formatNumber(money, GameState.numberFormat),
                            true);
                }
                return;
                case 8:
                    // Bonus values are animated like score but never clamped.
                    if (GameState.bonusAnimTime != 0) {
                        int bonus = 0;
                        if (GameState.currentTime - GameState.bonusAnimTime < 1000) {
                            bonus = GameState.bonusStart
                                    + (int) ((GameState.decodeValue(GameState.bonusValue) - GameState.bonusStart)
                                    * (GameState.currentTime - GameState.bonusAnimTime)
                                    / 1000);
                        } else {
                            bonus = GameState.decodeValue(GameState.bonusValue);
                            GameState.bonusAnimTime = 0L;
                        }
                        drawItemText(
                                graphics,
                                x,
                                y + (GameState.altLayout ? 0 : valueOffsetsY[2]),
                                z,
                                ss,
                                GLLib.formatNumber(bonus, GameState.numberFormat),
                                true);
                    } else {
                        drawItemText(
                                graphics,
                                x,
                                y + (GameState.altLayout ? 0 : valueOffsetsY[2]),
                                z,
                                ss,
                                GLLib.formatNumber(GameState.decodeValue(GameState.bonusValue), GameState.numberFormat),
                                true);
                    }
                    return;
                case 9:
                    // Shown only with the alternate layout outside state 26. The speed limit is
                    // indexed by level minus 1, so the level must be at least 1.
                    if (GameState.altLayout && GameState.currentState != 26) {
                        int speed = GameState.decodeValue(GameState.speedValue);
                        if (speed > GameState.speedLimits[GameState.decodeValue(GameState.playerLevel) - 1]) {
                            GLLib.copyArray(ss, 0, tmp, 0, ss.length);
                            // Over the limit, index 8 becomes 3 rather than the 5 used for stats.
                            tmp[8] = 3;
                            drawText(graphics, x, y, z, tmp, String.valueOf(speed));
                        } else {
                            drawText(graphics, x, y, z, ss, String.valueOf(speed));
                        }
                    }
                    return;
                case 10:
                    // Cases 10 and 11 draw only in state 26 and use drawOffset to choose the item.
                    if (GameState.currentState == 26) {
                        drawText(
                                graphics,
                                x,
                                y,
                                z,
                                ss,
                                String.valueOf(GameState.getItemValue(drawOffset)));
                    }
                    return;
                case 11:
                    if (GameState.currentState == 26) {
                        drawText(
                                graphics,
                                x,
                                y,
                                z,
                                ss,
                                String.valueOf(GameState.getItemBonus(drawOffset)));
                    }
                    return;
                case 12:
                    // Drawn outside state 26, and only when hasExtraValue reports a value.
                    if (GameState.currentState != 26 && GameState.hasExtraValue()) {
                        drawText(graphics, x, y, z, ss, String.valueOf(GameState.getExtraValue()));
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to drawSprite with -1 for three of its arguments and itemId in between.
     */
    private static void drawItemValue(javax.microedition.lcdui.ad graphics, int x, int y, int z, short[] ss, int itemId) {
        drawSprite(graphics, x, y, z, ss, -1, itemId, -1);
    }
}
