/*
 * Loads per-scene command tables and draws stat and item labels, with dialog and state helpers
 * alongside. loadScene allocates 191 sprite groups of 20 slots and 68 command tables, loads
 * resources, then parses every table through loadCommands; initLayout runs only on the first call.
 * Each parsed record is a short array laid out as [type, x, y, flags, count, payload...], and the
 * drawing methods read fixed slots of such entry arrays (1 and 2 as offsets, 8 as style, 11 as
 * stat selector). drawStatText and drawStatGroup copy an entry into the shared scratchEntity
 * before shifting or restyling it, so the source array is left as loaded. The dialog helpers all
 * go through openModalDialog, which records the title and flags and switches GameState to mode 25;
 * selectEntity either applies an owned item's action or opens a purchase dialog. All state is
 * static and shared.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class SceneRenderer
implements DeviceFlags, LayoutOffsets {
    /**
     * Animation sources indexed [group][slot]; loadScene creates 191 groups of 20 null slots, and
     * computeSpriteRect picks the slot with entry[6], so that slot must be filled before a
     * rectangle is asked for.
     */
    private static SoundLayer[][] spriteCache = null;
    private static short[] spriteRefCounts = null;
    private static short[] playerSpriteCounts = null;
    private static int offsetY = 0;
    /**
     * Held in GameState's encoded form; selectEntity writes the offered amount here and decodes it
     * again for the dialog text.
     */
    public static int goldCount = GameState.encodeValue(0);
    public static int lastScreen = -1;
    public static int itemIndexBase = -1;
    private static boolean isBusy;
    private static boolean menuBusy;
    /**
     * Y shifts for the cash, coins and gems labels (drawStatText cases 6, 7 and 8), applied only
     * when altLayout is off.
     */
    public static final int[] edgeOffsets = {20, 50, 83};
    /**
     * Indexed [kind][row]; each row holds x and y offsets in 0 and 1, six style shorts in 2..7
     * that drawStatGroup copies into entry slots 5..10, and a text id in 8.
     */
    private static short[][][] stageData;
    public static boolean isGameOver;
    public static boolean modalOpen;
    public static int autoPlayDelay;
    private static String currentTitle;

    /**
     * Writes x, y, width, height into bounds. In the reset path and the no-rectangle path, the
     * frame bounds come back as two corners at the entry's offset and the second corner is turned
     * into a size, e.g. {10, 20, 50, 60} becomes {10, 20, 40, 40}. Otherwise the frame's first
     * rectangle is taken and only its origin is shifted by entry[1] + x and entry[2] + y, leaving
     * bounds[2] and bounds[3] as getFrameRectAt wrote them.
     */
    private static void computeSpriteRect(int x, int y, short[] entry, int group, int frame, int[] bounds, boolean reset) {
        if (reset) {
            SceneRenderer.spriteCache[group][entry[6]].getAnimation().getFrameBounds(bounds, frame, entry[1] + x, entry[2] + y, 0);
            bounds[2] = bounds[2] - bounds[0];
            bounds[3] = bounds[3] - bounds[1];
            return;
        }
        // A frame with no rectangles falls back to the same corner-to-size path as reset.
        if (SceneRenderer.spriteCache[group][entry[6]].getAnimation().getFrameRectCount(frame) <= 0) {
            SceneRenderer.spriteCache[group][entry[6]].getAnimation().getFrameBounds(bounds, frame, entry[1] + x, entry[2] + y, 0);
            bounds[2] = bounds[2] - bounds[0];
            bounds[3] = bounds[3] - bounds[1];
            return;
        }
        // Only rectangle 0 is read; any further rectangles of the frame play no part in the
        // result.
        SceneRenderer.spriteCache[group][entry[6]].getAnimation().getFrameRectAt(frame, 0, bounds, 0);
        bounds[0] = bounds[0] + (entry[1] + x);
        int n = 1;
        bounds[n] = bounds[n] + (entry[2] + y);
    }

    /**
     * A non-null text opens a level-2 dialog with busy set and menu off, so no state is pushed; a
     * null text does nothing.
     */
    private static void showNotice(int level, String text, boolean flag) {
        if (text != null) {
            openModalDialog(2, text, true, false, false);
        }
    }

    /**
     * Opens a menu dialog at the given level with resetState on, so the current state is pushed
     * and restoreStateOnClose is set; a null text does nothing.
     */
    public static void showDialog(int level, String text, boolean flag, boolean persist) {
        if (text != null) {
            openModalDialog(level, text, false, true, true);
        }
    }

    /**
     * Clears dialogSelection to -1 before the dialog shows, so no choice is recorded until the
     * dialog itself sets one.
     */
    private static void openModalDialog(int level, String text, boolean busy, boolean menu, boolean resetState) {
        GameState.dialogSelection = -1;
        modalOpen = true;
        autoPlayDelay = level;
        currentTitle = text;
        isBusy = busy;
        menuBusy = menu;
        // Only menu dialogs touch the state stack; resetState matters only inside this branch, so
        // showNotice's call never sets restoreStateOnClose.
        if (menu) {
            if (resetState) {
                GameState.restoreStateOnClose = true;
            }
            // Runs before setStateMode(25, 1), so the pushed state is the one active when the
            // dialog was opened.
            GameState.pushState(GameState.currentState);
        }
        GameState.setStateMode(25, 1);
    }

    /**
     * Switches to state 3 at once and parks the target in pendingState with the active and
     * keep-history flags, also saving the current numberFormat into savedNumberFormat for later
     * use.
     */
    public static void enterState(int target, boolean unused, boolean keepHistory) {
        GameState.setState(3, true);
        GameState.pendingState = target;
        GameState.pendingStateActive = true;
        GameState.pendingKeepHistory = keepHistory;
        GameState.savedNumberFormat = GameState.numberFormat;
    }
    /**
     * One table per index 0..67 once loadScene allocates it; each table is an array of parsed
     * records.
     */
    private static short[][][] commandTable = null;
    private static String currentText = null;
    /**
     * Single 15-short work buffer shared by drawStatText and drawStatGroup; each use copies the
     * entry in first and then edits the copy.
     */
    private static short[] scratchEntity = new short[15];
    /**
     * Filled by loadCommands from table 37 records of type 27; the record's slot number 0..3 picks
     * the element, and rewardCounts is written at the same index.
     */
    public static final int[] rewardSlots = new int[4];
    public static final int[] rewardCounts = new int[4];
    /**
     * Set by selectEntity to the id of the item being offered for purchase.
     */
    static int nextTab;

    // Each record: type byte, x and y shorts, flags byte, then a byte count followed by that many shorts.
    public static void loadCommands(int index, boolean reload, boolean keepAlive, int priority) {
        // A table already loaded at this index is released first, so a repeated load replaces it
        // instead of leaving the old records in place.
        if (SceneRenderer.commandTable[index] != null) {
            SceneRenderer.releaseLayer(index, false);
        }
        byte[] data = GLLib.loadData(index);
        int pos = 0;
        int count = 0;
        // First pass only counts records: skip the 6 header bytes, then the count byte plus two
        // bytes per short. A record with count 3 takes 6 + 1 + 6 = 13 bytes. The data must end on
        // a record boundary, since a trailing partial header makes data[pos] index past the end.
        while (pos < data.length) {
            count++;
            pos += 6;
            pos += 1 + (data[pos] & 255) * 2;
        }
        SceneRenderer.commandTable[index] = new short[count][];
        int cursor = 0;
        // Second pass walks the same layout with cursor, one record per slot counted above.
        for (int entry = 0; entry < count; ++entry) {
            if (data != null) {
                int entryCount;
                if (SceneRenderer.commandTable[index][entry] != null) {
                    SceneRenderer.commandTable[index][entry] = null;
                }
                int typeId = GLLib.readByte(data, cursor++) & 255;
                short posX = GLLib.readShort(data, cursor);
                cursor += 2;
                short posY = GLLib.readShort(data, cursor);
                cursor += 2;
                byte flags = GLLib.readByte(data, cursor++);
                // The count byte is read unsigned, so a record carries 0..255 payload shorts and
                // its array is count + 5 long.
                int n = cursor++;
                SceneRenderer.commandTable[index][entry] = new short[(entryCount = data[n] & 255) + 5];
                SceneRenderer.commandTable[index][entry][0] = (short)typeId;
                SceneRenderer.commandTable[index][entry][1] = (short)posX;
                SceneRenderer.commandTable[index][entry][2] = (short)posY;
                SceneRenderer.commandTable[index][entry][3] = (short)flags;
                SceneRenderer.commandTable[index][entry][4] = (short)entryCount;
            }
            // Payload shorts land in slots 5 onward, after the five header values.
            short len = SceneRenderer.commandTable[index][entry][4];
            for (int j = 0; j < len; ++j) {
                SceneRenderer.commandTable[index][entry][j + 5] = GLLib.readShort(data, cursor);
                cursor += 2;
            }
            // Only table 37 records of type 27 get past this test. entry[16] is payload short 11,
            // so such a record needs at least 12 payload shorts.
            if (index == 1 || index != 37 || SceneRenderer.commandTable[index][entry][0] != 27) continue;
            short slot = SceneRenderer.commandTable[index][entry][16];
            // Slot values outside 0..3 are skipped so the four-element arrays are never indexed
            // out of range.
            if (slot < 0 || slot >= 4) continue;
            // Stores the record position shifted by 15 and 10, e.g. a record at (100, 40) in slot
            // 2 gives rewardSlots[2] = 115 and rewardCounts[2] = 50.
            SceneRenderer.rewardSlots[slot] = SceneRenderer.commandTable[index][entry][1] + 15;
            SceneRenderer.rewardCounts[slot] = SceneRenderer.commandTable[index][entry][2] + 10;
        }
    }

    /**
     * An owned item gets the action applied; an unowned one, when purchasing is enabled, opens a
     * dialog quoting the amount; otherwise nothing happens.
     */
    private static void selectEntity(int screenId, short[] entry, int action, int itemId) {
        if (SceneRenderer.isPurchased(itemId)) {
            GameState.selectedAction = action;
            GameState.lastAction = action;
            if (GameState.canUseItem(itemId)) {
                GameState.applyItemAction(itemId, action);
                if (action != 5) {
                    // Tracking runs only in state 16 for actions 0 and 1; type-27 entries report
                    // their own type and entry[17] (payload short 12), others report 27 twice.
                    if (GameState.currentState == 16 && (action == 0 || action == 1)) {
                        if (entry[0] == 27) {
                            GameState.trackItemEvent(screenId, entry[0], entry[17]);
                        } else {
                            GameState.trackItemEvent(screenId, 27, 27);
                        }
                    }
                    // Action 5 skips the effect and the switch to state 25, but the selection is
                    // still cleared below.
                    GameState.triggerEffect(8);
                    GameState.setState(25, true);
                }
                GameState.selectedItem = -1;
                GameState.selectedAction = -1;
            }
        } else if (GameState.purchaseEnabled) {
            // Subtraction binds tighter than the shift, so this is (attribute 29 − level) × 8;
            // attribute 12 at level 5 gives 56, stored encoded.
            goldCount = GameState.encodeValue(BitUtil.getAttribute(itemId, 29) - GameState.decodeValue(GameState.encodedLevel) << 3);
            // The item's index and id are kept next to the amount while the dialog is up.
            lastScreen = SceneRenderer.findItemIndex(itemId);
            nextTab = itemId;
            // Text 13391 gets the decoded amount as its parameter; showDialog pushes the current
            // state before the dialog opens.
            SceneRenderer.showDialog(2, GLLib.replaceParam(GameState.getText(13391), String.valueOf(GameState.decodeValue(goldCount))), true, true);
        }
    }

    /**
     * Rebuilds every table from scratch on each call: new command and sprite arrays are allocated,
     * so the release check in loadCommands finds nothing during this pass.
     */
    public static void loadScene(String text, int mapWidth, int mapHeight, boolean reset) {
        SceneRenderer.commandTable = new short[68][][];
        SceneRenderer.spriteCache = new SoundLayer[191][];
        SceneRenderer.spriteRefCounts = new short[191];
        SceneRenderer.playerSpriteCounts = new short[191];
        SceneRenderer.currentText = text;
        // Each of the 191 groups gets 20 empty slots, a reference count of 0 and a player count of
        // 1.
        for (int row = 0; row < 191; ++row) {
            SceneRenderer.spriteCache[row] = new SoundLayer[20];
            SceneRenderer.spriteRefCounts[row] = 0;
            SceneRenderer.playerSpriteCounts[row] = 1;
            for (int col = 0; col < 20; ++col) {
                SceneRenderer.spriteCache[row][col] = null;
            }
        }
        // Resources are loaded with the given text before any command table is parsed.
        GameState.loadResources(SceneRenderer.currentText);
        // All 68 tables are parsed in index order, so table 37 refills rewardSlots and
        // rewardCounts here.
        for (int cmd = 0; cmd < 68; ++cmd) {
            SceneRenderer.loadCommands(cmd, false, false, 0);
        }
        // initLayout runs only while isGameOver is false and the flag is then set, so later calls
        // reparse the tables but skip the layout step.
        if (SceneRenderer.isGameOver) return;
        SceneRenderer.initLayout();
        SceneRenderer.isGameOver = true;
    }

    // entry[11] selects the stat to draw; values over their limit are drawn with another style.
    private static void drawStatText(javax.microedition.lcdui.ad graphics, int x, int y, int anchor, short[] entry) {
        // Stays 0, so with altLayout on, the cash, coins and gems labels draw at y with no edge
        // shift.
        int altOffset = 0;
        // A null entry draws nothing.
        if (entry == null) return;
        // Any exception in the lookups or drawing is caught below and the method returns with
        // nothing further drawn.
        try {
            switch (entry[11]) {
                case 0: {
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, String.valueOf(GameState.decodeValue(GameState.encodedLevel)));
                    return;
                }
                case 1: {
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, GLLib.formatNumber(GameState.decodeValue(GameState.encodedEnergy), GameState.numberFormat));
                    return;
                }
                case 2: {
                    // Over the limit, the entry is copied into scratchEntity and slot 8 is set to
                    // 5, so only the copy carries the other style.
                    if (GameState.decodeValue(GameState.encodedCurrentValue) > GameState.decodeValue(GameState.encodedLimitValue)) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        SceneRenderer.scratchEntity[8] = 5;
                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(GameState.decodeValue(GameState.encodedCurrentValue), GameState.numberFormat));
                        return;
                    }
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, GLLib.formatNumber(GameState.decodeValue(GameState.encodedCurrentValue), GameState.numberFormat));
                    return;
                }
                case 3: {
                    // Shows the limit instead of the current value, using the same comparison and
                    // style switch as case 2.
                    if (GameState.decodeValue(GameState.encodedCurrentValue) > GameState.decodeValue(GameState.encodedLimitValue)) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        SceneRenderer.scratchEntity[8] = 5;
                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(GameState.decodeValue(GameState.encodedLimitValue), GameState.numberFormat));
                        return;
                    }
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, GLLib.formatNumber(GameState.decodeValue(GameState.encodedLimitValue), GameState.numberFormat));
                    return;
                }
                case 4: {
                    // Cases 4 and 5 repeat cases 2 and 3 for the second value and its limit.
                    if (GameState.decodeValue(GameState.encodedSecondValue) > GameState.decodeValue(GameState.encodedSecondLimit)) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        SceneRenderer.scratchEntity[8] = 5;
                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(GameState.decodeValue(GameState.encodedSecondValue), GameState.numberFormat));
                        return;
                    }
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, GLLib.formatNumber(GameState.decodeValue(GameState.encodedSecondValue), GameState.numberFormat));
                    return;
                }
                case 5: {
                    if (GameState.decodeValue(GameState.encodedSecondValue) > GameState.decodeValue(GameState.encodedSecondLimit)) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        SceneRenderer.scratchEntity[8] = 5;
                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(GameState.decodeValue(GameState.encodedSecondLimit), GameState.numberFormat));
                        return;
                    }
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, GLLib.formatNumber(GameState.decodeValue(GameState.encodedSecondLimit), GameState.numberFormat));
                    return;
                }
                case 6: {
                    int amount;
                    // A nonzero start time means a count-up is running from cashAnimStart to the
                    // real total over 1000 ms.
                    if (GameState.cashAnimTime != 0L) {
                        if (GameState.currentTime - GameState.cashAnimTime < 1000L) {
                            // Linear step in long arithmetic, since the elapsed time is a long;
                            // start 100, target 600, 250 ms in gives 100 + 500 × 250 / 1000 = 225.
                            amount = GameState.cashAnimStart + (int)((GameState.decodeValue(GameState.encodedCash) - GameState.cashAnimStart) * (GameState.currentTime - GameState.cashAnimTime) / 1000L);
                        } else {
                            amount = GameState.decodeValue(GameState.encodedCash);
                            // Once the window has passed, the exact total is shown and the start
                            // time is cleared, so later frames take the plain path.
                            GameState.cashAnimTime = 0L;
                        }
                        // Capped at seven digits, so a larger total shows as 9999999.
                        if (amount > 9999999) {
                            amount = 9999999;
                        }
                        SceneRenderer.drawLabel(graphics, x, y + (GameState.altLayout ? altOffset : edgeOffsets[0]), anchor, entry, GLLib.formatNumber(amount, GameState.numberFormat));
                        return;
                    }
                    amount = GameState.decodeValue(GameState.encodedCash);
                    if (amount > 9999999) {
                        amount = 9999999;
                    }
                    SceneRenderer.drawLabel(graphics, x, y + (GameState.altLayout ? altOffset : edgeOffsets[0]), anchor, entry, GLLib.formatNumber(amount, GameState.numberFormat));
                    return;
                }
                case 7: {
                    int amount;
                    if (GameState.coinsAnimTime != 0L) {
                        // Coins use a 100 ms window: start 50, target 250, 40 ms in gives 50 + 200
                        // × 40 / 100 = 130.
                        if (GameState.currentTime - GameState.coinsAnimTime < 100L) {
                            amount = GameState.coinsAnimStart + (int)((GameState.decodeValue(GameState.encodedCoins) - GameState.coinsAnimStart) * (GameState.currentTime - GameState.coinsAnimTime) / 100L);
                        } else {
                            amount = GameState.decodeValue(GameState.encodedCoins);
                            GameState.coinsAnimTime = 0L;
                        }
                        // Capped at six digits.
                        if (amount > 999999) {
                            amount = 999999;
                        }
                        SceneRenderer.drawLabel(graphics, x, y + (GameState.altLayout ? altOffset : edgeOffsets[1]), anchor, entry, GLLib.formatNumber(amount, GameState.numberFormat));
                        return;
                    }
                    amount = GameState.decodeValue(GameState.encodedCoins);
                    if (amount > 999999) {
                        amount = 999999;
                    }
                    SceneRenderer.drawLabel(graphics, x, y + (GameState.altLayout ? altOffset : edgeOffsets[1]), anchor, entry, GLLib.formatNumber(amount, GameState.numberFormat));
                    return;
                }
                case 8: {
                    int amount;
                    if (GameState.gemsAnimTime != 0L) {
                        // Gems count up over 1000 ms like cash, but with no cap.
                        if (GameState.currentTime - GameState.gemsAnimTime < 1000L) {
                            amount = GameState.gemsAnimStart + (int)((GameState.decodeValue(GameState.encodedGems) - GameState.gemsAnimStart) * (GameState.currentTime - GameState.gemsAnimTime) / 1000L);
                        } else {
                            amount = GameState.decodeValue(GameState.encodedGems);
                            GameState.gemsAnimTime = 0L;
                        }
                        SceneRenderer.drawLabel(graphics, x, y + (GameState.altLayout ? altOffset : edgeOffsets[2]), anchor, entry, GLLib.formatNumber(amount, GameState.numberFormat));
                        return;
                    }
                    amount = GameState.decodeValue(GameState.encodedGems);
                    SceneRenderer.drawLabel(graphics, x, y + (GameState.altLayout ? altOffset : edgeOffsets[2]), anchor, entry, GLLib.formatNumber(amount, GameState.numberFormat));
                    return;
                }
                case 9: {
                    // Experience is drawn only in altLayout and outside state 26.
                    if (!GameState.altLayout) return;
                    if (GameState.currentState == 26) return;
                    int value = GameState.decodeValue(GameState.encodedExperience);
                    // The threshold is read at level − 1, so level 1 uses experienceThresholds[0];
                    // a level of 0 would index −1 and end in the catch below.
                    if (value > GameState.experienceThresholds[GameState.decodeValue(GameState.encodedLevel) - 1]) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        SceneRenderer.scratchEntity[8] = 3;
                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, String.valueOf(value));
                        return;
                    }
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, String.valueOf(value));
                    return;
                }
                case 10: {
                    // Cases 10 and 11 draw only in state 26, showing the owned and maximum counts
                    // for itemIndexBase.
                    if (GameState.currentState != 26) return;
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, String.valueOf(GameState.getOwnedCount(SceneRenderer.itemIndexBase)));
                    return;
                }
                case 11: {
                    if (GameState.currentState != 26) return;
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, String.valueOf(GameState.getMaxCount(SceneRenderer.itemIndexBase)));
                    return;
                }
                case 12: {
                    // Drawn only outside state 26 and only while a bonus counter exists.
                    if (GameState.currentState == 26) return;
                    if (!GameState.hasBonusCounter()) return;
                    SceneRenderer.drawLabel(graphics, x, y, anchor, entry, String.valueOf(GameState.getBonusCounter()));
                    return;
                }
                // Any other selector value draws nothing.
                default:
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Delegates to drawGuiSprite with index passed through and −1 for the other three arguments.
     */
    private static void drawStatValue(javax.microedition.lcdui.ad graphics, int x, int y, int anchor, short[] entry, int index) {
        SceneRenderer.drawGuiSprite(graphics, x, y, anchor, entry, -1, index, -1);
    }

    /**
     * Draws one block of item details; kind picks a row set in stageData and each row index picks
     * what text or attribute goes there. Kinds with no case (5, 7, 8 and any above 10) draw
     * nothing, and rows beyond the listed cases are positioned but not drawn.
     */
    private static void drawStatGroup(javax.microedition.lcdui.ad graphics, int x, int y, int anchor, short[] entry, int kind, int itemId) {
        try {
            switch (kind) {
                case 0: {
                    // Per row: copy the entry, add the row's x and y offsets to slots 1 and 2,
                    // then copy row shorts 2..7 into slots 5..10. A row starting {4, 12} shifts
                    // the label 4 right and 12 down.
                    for (int row = 0; row < SceneRenderer.stageData[kind].length; ++row) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        int n = 1;
                        short[] coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][row][0]));
                        n = 2;
                        coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][row][1]);
                        GLLib.copyArray(SceneRenderer.stageData[kind][row], 2, SceneRenderer.scratchEntity, 5, 6);
                        // Row 0 is a caption, row 1 attribute 31 as a number, rows 2 and 3 a
                        // caption followed by a duration from attribute statColumnBase + 18 or 21.
                        switch (row) {
                            case 0: {
                                String label = GameState.getText(SceneRenderer.stageData[kind][row][8]);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                break;
                            }
                            case 1: {
                                int value = BitUtil.getAttribute(itemId, 31);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                break;
                            }
                            case 2: {
                                // Caption and duration are joined with one space, e.g. caption
                                // text then formatDuration's output.
                                String label = new StringBuffer().append(GameState.getText(SceneRenderer.stageData[kind][row][8])).append(" ").append(SceneRenderer.formatDuration(BitUtil.getAttribute(itemId, GameState.statColumnBase + 18))).toString();
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                break;
                            }
                            case 3: {
                                String label = new StringBuffer().append(GameState.getText(SceneRenderer.stageData[kind][row][8])).append(" ").append(SceneRenderer.formatDuration(BitUtil.getAttribute(itemId, 21))).toString();
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    for (int row = 0; row < SceneRenderer.stageData[kind].length; ++row) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        int n = 1;
                        short[] coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][row][0]));
                        n = 2;
                        coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][row][1]);
                        GLLib.copyArray(SceneRenderer.stageData[kind][row], 2, SceneRenderer.scratchEntity, 5, 6);
                        // Rows 0, 2 and 4 are captions; the rest show item attributes.
                        switch (row) {
                            case 0: 
                            case 2: 
                            case 4: {
                                String label = GameState.getText(SceneRenderer.stageData[kind][row][8]);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                break;
                            }
                            case 1: {
                                int valueA = BitUtil.getAttribute(itemId, 13);
                                int valueB = BitUtil.getAttribute(itemId, 14);
                                // Shows a range from attributes 13 and 14, e.g. "10~25".
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, new StringBuffer().append(GLLib.formatNumber(valueA, GameState.numberFormat)).append("~").append(GLLib.formatNumber(valueB, GameState.numberFormat)).toString());
                                break;
                            }
                            case 3: {
                                int value = BitUtil.getAttribute(itemId, 22);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                break;
                            }
                            case 5: {
                                int value = BitUtil.getAttribute(itemId, GameState.statColumnBase + 15);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                break;
                            }
                            case 6: {
                                String label = new StringBuffer().append(GameState.getText(SceneRenderer.stageData[kind][row][8])).append(" ").append(SceneRenderer.formatDuration(BitUtil.getAttribute(itemId, GameState.statColumnBase + 18))).toString();
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    for (int row = 0; row < SceneRenderer.stageData[kind].length; ++row) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        int n = 1;
                        short[] coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][row][0]));
                        n = 2;
                        coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][row][1]);
                        GLLib.copyArray(SceneRenderer.stageData[kind][row], 2, SceneRenderer.scratchEntity, 5, 6);
                        // Rows 0 and 2 are captions, row 1 attribute 23, row 3 attribute
                        // statColumnBase + 15, row 4 a caption with a duration.
                        switch (row) {
                            case 0: 
                            case 2: {
                                String label = GameState.getText(SceneRenderer.stageData[kind][row][8]);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                break;
                            }
                            case 1: {
                                int value = BitUtil.getAttribute(itemId, 23);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                break;
                            }
                            case 3: {
                                int value = BitUtil.getAttribute(itemId, GameState.statColumnBase + 15);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                break;
                            }
                            case 4: {
                                String label = new StringBuffer().append(GameState.getText(SceneRenderer.stageData[kind][row][8])).append(" ").append(SceneRenderer.formatDuration(BitUtil.getAttribute(itemId, GameState.statColumnBase + 18))).toString();
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    // Branches on attribute 9: value 1 uses row set 8, values 3 and 6 use row set
                    // 3, and any other value draws nothing.
                    switch (BitUtil.getAttribute(itemId, 9)) {
                        case 1: {
                            for (int row = 0; row < SceneRenderer.stageData[8].length; ++row) {
                                GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                                int n = 1;
                                short[] coords = SceneRenderer.scratchEntity;
                                coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[8][row][0]));
                                n = 2;
                                coords = SceneRenderer.scratchEntity;
                                coords[n] = (short)(coords[n] + SceneRenderer.stageData[8][row][1]);
                                GLLib.copyArray(SceneRenderer.stageData[8][row], 2, SceneRenderer.scratchEntity, 5, 6);
                                switch (row) {
                                    case 0: 
                                    case 2: {
                                        String label = GameState.getText(SceneRenderer.stageData[8][row][8]);
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                        break;
                                    }
                                    case 1: {
                                        int value = BitUtil.getAttribute(itemId, 26);
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                        break;
                                    }
                                    // Row 3 of set 8 is a caption, the same as rows 0 and 2.
                                    case 3: {
                                        String label = GameState.getText(SceneRenderer.stageData[8][row][8]);
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                    }
                                }
                            }
                            break;
                        }
                        case 3: 
                        case 6: {
                            for (int row = 0; row < SceneRenderer.stageData[kind].length; ++row) {
                                GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                                int n = 1;
                                short[] coords = SceneRenderer.scratchEntity;
                                coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][row][0]));
                                n = 2;
                                coords = SceneRenderer.scratchEntity;
                                coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][row][1]);
                                GLLib.copyArray(SceneRenderer.stageData[kind][row], 2, SceneRenderer.scratchEntity, 5, 6);
                                switch (row) {
                                    case 0: 
                                    case 2: {
                                        String label = GameState.getText(SceneRenderer.stageData[kind][row][8]);
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                        break;
                                    }
                                    case 1: {
                                        int value = BitUtil.getAttribute(itemId, 27);
                                        // Attribute 27 is prefixed with "+ ", e.g. "+ 40".
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, new StringBuffer("+ ").append(GLLib.formatNumber(value, GameState.numberFormat)).toString());
                                        break;
                                    }
                                    case 3: {
                                        int value = BitUtil.getAttribute(itemId, GameState.statColumnBase + 15);
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                        break;
                                    }
                                    case 4: {
                                        String label = new StringBuffer().append(GameState.getText(SceneRenderer.stageData[kind][row][8])).append(" ").append(SceneRenderer.formatDuration(BitUtil.getAttribute(itemId, GameState.statColumnBase + 18))).toString();
                                        SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Uses only the first row of this set and fills text 8214 with attribute
                // statColumnBase + 34.
                case 4: {
                    GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                    int n = 1;
                    short[] coords = SceneRenderer.scratchEntity;
                    coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][0][0]));
                    n = 2;
                    coords = SceneRenderer.scratchEntity;
                    coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][0][1]);
                    GLLib.copyArray(SceneRenderer.stageData[kind][0], 2, SceneRenderer.scratchEntity, 5, 6);
                    int value = BitUtil.getAttribute(itemId, GameState.statColumnBase + 34);
                    String label = GLLib.replaceParam(GameState.getText(8214), String.valueOf(value));
                    SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                    break;
                }
                // Row 0 is a caption, row 1 attribute statColumnBase + 15, row 2 a caption with a
                // duration.
                case 6: {
                    for (int row = 0; row < SceneRenderer.stageData[kind].length; ++row) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        int n = 1;
                        short[] coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][row][0]));
                        n = 2;
                        coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][row][1]);
                        GLLib.copyArray(SceneRenderer.stageData[kind][row], 2, SceneRenderer.scratchEntity, 5, 6);
                        switch (row) {
                            case 0: {
                                String label = GameState.getText(SceneRenderer.stageData[kind][row][8]);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                break;
                            }
                            case 1: {
                                int value = BitUtil.getAttribute(itemId, GameState.statColumnBase + 15);
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.formatNumber(value, GameState.numberFormat));
                                break;
                            }
                            case 2: {
                                String label = new StringBuffer().append(GameState.getText(SceneRenderer.stageData[kind][row][8])).append(" ").append(SceneRenderer.formatDuration(BitUtil.getAttribute(itemId, GameState.statColumnBase + 18))).toString();
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                            }
                        }
                    }
                    break;
                }
                // Draws the first row's caption only.
                case 9: {
                    GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                    int n = 1;
                    short[] coords = SceneRenderer.scratchEntity;
                    coords[n] = (short)(coords[n] + (0 + SceneRenderer.stageData[kind][0][0]));
                    n = 2;
                    coords = SceneRenderer.scratchEntity;
                    coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][0][1]);
                    GLLib.copyArray(SceneRenderer.stageData[kind][0], 2, SceneRenderer.scratchEntity, 5, 6);
                    String label = GameState.getText(SceneRenderer.stageData[kind][0][8]);
                    SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                    break;
                }
                case 10: {
                    for (int row = 0; row < SceneRenderer.stageData[kind].length; ++row) {
                        GLLib.copyArray(entry, 0, SceneRenderer.scratchEntity, 0, entry.length);
                        int n = 1;
                        short[] coords = SceneRenderer.scratchEntity;
                        // offsetY is added to the x offset here, unlike the other kinds, which add
                        // 0.
                        coords[n] = (short)(coords[n] + (offsetY + SceneRenderer.stageData[kind][row][0]));
                        n = 2;
                        coords = SceneRenderer.scratchEntity;
                        coords[n] = (short)(coords[n] + SceneRenderer.stageData[kind][row][1]);
                        GLLib.copyArray(SceneRenderer.stageData[kind][row], 2, SceneRenderer.scratchEntity, 5, 6);
                        switch (row) {
                            case 0: {
                                String label;
                                int value = BitUtil.getAttribute(itemId, 30);
                                // Only row 0 draws: a positive attribute 30 fills text 8218;
                                // otherwise item 703 fills text 13458 with specialItemValue, and
                                // any other item fills text 8217 with attribute 29.
                                if (value > 0) {
                                    label = GLLib.formatNumber(value, GameState.numberFormat);
                                    SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.replaceParam(GameState.getText(8218), label));
                                    break;
                                }
                                // Reached only when attribute 30 is 0 or less.
                                if (itemId == 703) {
                                    label = GLLib.replaceParam(GameState.getText(13458), String.valueOf(GameState.specialItemValue));
                                    SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, label);
                                    break;
                                }
                                label = String.valueOf(BitUtil.getAttribute(itemId, 29));
                                SceneRenderer.drawLabel(graphics, x, y, anchor, SceneRenderer.scratchEntity, GLLib.replaceParam(GameState.getText(8217), label));
                            }
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception exception) {
        }
    }

}
