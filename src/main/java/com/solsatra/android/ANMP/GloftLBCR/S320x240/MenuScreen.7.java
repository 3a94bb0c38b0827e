/*
 * Draws parts of menu entries. drawSlotGroup lays out rows of item-stat text for one slot, taking
 * row offsets and label ids from layoutTable and numbers from ItemTable. drawSprite and
 * drawSpriteLabeled paint one sprite frame for a layout entry, choosing sprite, frame, palette and
 * scaled or plain drawing from the entry's fields; the labeled variant then draws a label over it.
 * drawTextItem draws a string anchored in an entry's box and scrolls it horizontally or vertically
 * when it does not fit. Every drawSlotGroup row is built in the shared drawState buffer, and the
 * scroll counters are static, so all entries that scroll share one position.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.Graphics;

/*
 * Part of the class MenuScreen: draws slot groups, sprites and text items.
 * Members used here but declared in other parts:
 *   private static void drawText(Graphics g, int layer, int x, int y, short[] data, String text)
 *   private static void drawItemText(Graphics g, int layer, int x, int y, short[] data, String text, boolean flag)
 *   private static void drawLabel(Graphics g, int x, int y, short[] data, int frameIndex, SpriteFrame frame, boolean flag, String text)
 *   private static void drawAnimatedItem(int layer, int x, int y, short[] data)
 *   private static void adjustByAlign(int[] offset, short[] data, int spriteId, int frameIndex)
 *   private static boolean isEntryBlocked(int mode, int layer, short[] data)
 *   private static String formatDuration(int value)
 *   public static boolean loadSpriteSet(int id, int subId, int flag)
 */
public final class MenuScreen implements ScreenFlags, LayoutOffsets {

    /**
     * Together with anchorY and anchorKind, compared with an entry's [1], [2] and [0] in the
     * sprite painters to pick out the one highlighted entry.
     */
    static int anchorX;
    static int anchorY;
    static int anchorKind;

    /**
     * Indexed [sprite id][sub index]; each element supplies the SpriteFrame through getSprite(),
     * and either level may be null, which the painters check before use.
     */
    private static SoundManager[][] sprites = null;

    /**
     * Extra horizontal shift added only to the rows of group 10 in drawSlotGroup.
     */
    private static int listOffsetX = 0;
    /**
     * Counts calls while a vertical scroll is paused at its start; scrolling moves only once this
     * exceeds 20.
     */
    private static int scrollTimer;

    /**
     * When set, drawTextItem skips any entry whose left edge plus the caller's x offset is 270 or
     * more.
     */
    private static boolean bonusActive;

    /**
     * Scratch entry rebuilt for every row in drawSlotGroup: the slot is copied in first, then the
     * row's offsets and fields are applied, so it never keeps values from the previous row.
     */
    private static short[] drawState = new short[15];

    /**
     * Indexed [group][row][field]: field 0 and 1 are x and y offsets added to the slot position,
     * fields 2 to 7 are copied into drawState[5..10], and field 8 is a string id for the row's
     * label.
     */
    private static short[][][] layoutTable;

    /**
     * When true, the next horizontal scroll step restarts from the box edge, and the vertical
     * scroller clears it; both paths reset it to false after reading it.
     */
    private static boolean hasExtraText;

    /**
     * Pixel distance a vertically scrolling text has moved up; shared by every such entry and
     * reset to one line height when a pass ends.
     */
    public static int minScroll;

    /**
     * When true, drawSprite paints the highlighted entry like any other entry; every completed
     * drawSprite paint sets it back to false.
     */
    private static boolean layoutDirty;

    /**
     * Draws the text rows of one stat group for item itemId at (x, y). Each case walks the rows of
     * its group, builds drawState from slot plus the row, and chooses per row index either the
     * row's label string or a number or duration read from ItemTable. Group types without a case
     * draw nothing. A failure inside a case is caught once around its loop, so it stops the
     * remaining rows of that group without an error.
     */
    private static void drawSlotGroup(Graphics g, int layer, int x, int y, short[] slot, int groupType, int itemId) {
        switch (groupType) {
            case 1:
                // The try wraps the whole loop, so an exception on one row also drops every later
                // row of this group.
                try {
                    for (int i = 0; i < layoutTable[groupType].length; i++) {
                        // Restoring drawState from slot before applying the row keeps the offsets
                        // from adding up across rows.
                        GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                        drawState[1] += layoutTable[groupType][i][0] + 0;
                        drawState[2] += layoutTable[groupType][i][1];

                        // Six row fields starting at index 2 overwrite drawState[5..10]; the row's
                        // string id at index 8 is read directly from the row, not from drawState.
                        GLLib.arraycopy(layoutTable[groupType][i], 2, drawState, 5, 6);

                        String text;
                        int value;
                        int value2;
                        switch (i) {
                            case 0:
                            case 2:
                            case 4:
                                text = Game.getString(layoutTable[groupType][i][8]);
                                break;

                            // Range row: properties 13 and 14 are joined with a tilde, for example
                            // 5 and 9 become "5~9" after formatting for the language. It is drawn
                            // through drawItemText with flag true and skips the shared drawText at
                            // the loop end.
                            case 1:
                                int index1 = ItemTable.getValue(itemId, 13);
                                int index2 = ItemTable.getValue(itemId, 14);
                                text = new StringBuffer().append(GLLib.formatNumber(index1, Game.language)).append("~").append(GLLib.formatNumber(index2, Game.language)).toString();
                                drawItemText(g, layer, x, y, drawState, text, true);
                                continue;

                            case 3:
                                value = ItemTable.getValue(itemId, 22);
                                text = GLLib.formatNumber(value, Game.language);
                                break;

                            case 5:
                                value2 = ItemTable.getValue(itemId, Game.propertyBase + 15);
                                text = GLLib.formatNumber(value2, Game.language);
                                break;

                            // Label followed by the formatted duration of property propertyBase +
                            // 18. For language 2 it is drawn 10 pixels to the left and continues
                            // the loop, so it is not drawn a second time at the normal position.
                            case 6:
                                text = new StringBuffer().append(Game.getString(layoutTable[groupType][i][8])).append(" ").append(formatDuration(ItemTable.getValue(itemId, Game.propertyBase + 18))).toString();
                                if (2 == Game.language) {
                                    drawText(g, layer, x - 10, y, drawState, text);
                                    continue;
                                }
                                break;

                            // Rows with an index above 6 have no content and are skipped.
                            default:
                                continue;
                        }

                        drawText(g, layer, x, y, drawState, text);
                    }
                } catch (Exception exception) {
                }
                break;

            // Four rows, each drawn inside its own case. Rows beyond index 3 match no case and
            // draw nothing.
            case 0:
                try {
                    for (int i = 0; i < layoutTable[groupType].length; i++) {
                        GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                        drawState[1] += layoutTable[groupType][i][0] + 0;
                        drawState[2] += layoutTable[groupType][i][1];

                        GLLib.arraycopy(layoutTable[groupType][i], 2, drawState, 5, 6);

                        String text;
                        switch (i) {
                            case 0:
                                text = Game.getString((layoutTable[groupType][i][8]));
                                drawText(g, layer, x, y, drawState, text);
                                break;
                            case 1:
                                int index = ItemTable.getValue(itemId, 31);
                                text = GLLib.formatNumber(index, Game.language);
                                drawText(g, layer, x, y, drawState, text);
                                break;

                            case 2:
                                text = Game.getString(layoutTable[groupType][i][8]) + " "
                                        + formatDuration(ItemTable.getValue(itemId, Game.propertyBase + 18));
                                // Language 17 moves this duration row 4 pixels down; every other
                                // language uses the row's own position.
                                if (17 == Game.language) {
                                    drawText(g, layer, x, y + 4, drawState, text);
                                } else {
                                    drawText(g, layer, x, y, drawState, text);
                                }
                                break;
                            // Second duration row reads property 21 instead of propertyBase + 18
                            // and is always drawn 5 pixels to the left.
                            case 3:
                                text = Game.getString(layoutTable[groupType][i][8]) + " "
                                        + formatDuration(ItemTable.getValue(itemId, 21));
                                drawText(g, layer, x - 5, y, drawState, text);
                                break;
                        }
                    }
                } catch (Exception exception) {
                }
                break;

            case 3:
                try {
                    int index;
                    int value;
                    String text;
                    // Property 9 of the item picks the layout: values 3 and 6 use this group's own
                    // rows, value 1 uses the rows of group 8, and any other value draws nothing.
                    switch (ItemTable.getValue(itemId, 9)) {
                        case 3:
                        case 6:
                            for (int i = 0; i < layoutTable[groupType].length; i++) {
                                GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                                drawState[1] += layoutTable[groupType][i][0] + 0;
                                drawState[2] += layoutTable[groupType][i][1];

                                GLLib.arraycopy(layoutTable[groupType][i], 2, drawState, 5, 6);

                                switch (i) {
                                    case 0:
                                    case 2:
                                        text = Game.getString((layoutTable[groupType][i][8]));
                                        drawText(g, layer, x, y, drawState, text);
                                        break;

                                    // Bonus row shows "+ " before property 27; language 17 draws
                                    // it through drawItemText with flag true, other languages
                                    // through drawText.
                                    case 1:
                                        index = ItemTable.getValue(itemId, 27);
                                        if (17 != Game.language) {
                                            text = new StringBuffer("+ ").append(GLLib.formatNumber(index, Game.language)).toString();
                                            drawText(g, layer, x, y, drawState, text);
                                        } else {
                                            text = new StringBuffer("+ ").append(GLLib.formatNumber(index, Game.language)).toString();
                                            drawItemText(g, layer, x, y, drawState, text, true);
                                        }
                                        break;

                                    case 3:
                                        value = ItemTable.getValue(itemId, Game.propertyBase + 15);
                                        text = GLLib.formatNumber(value, Game.language);
                                        drawText(g, layer, x, y, drawState, text);
                                        break;


                                    case 4:
                                        text = new StringBuffer().append(Game.getString(layoutTable[groupType][i][8])).append(" ").append(formatDuration(ItemTable.getValue(itemId, Game.propertyBase + 18))).toString();
                                        drawText(g, layer, x, y, drawState, text);
                                        break;
                                }
                            }
                            break;
                        // Uses layoutTable[8] for rows, offsets and label ids, so group 8 must
                        // hold at least as many rows as this loop reads.
                        case 1:
                            for (int i = 0; i < layoutTable[8].length; i++) {
                                GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                                drawState[1] += layoutTable[8][i][0] + 0;
                                drawState[2] += layoutTable[8][i][1];

                                GLLib.arraycopy(layoutTable[8][i], 2, drawState, 5, 6);

                                switch (i) {
                                    case 0:
                                    case 2:
                                        text = Game.getString((layoutTable[8][i][8]));
                                        drawText(g, layer, x, y, drawState, text);
                                        break;

                                    case 1:
                                        value = ItemTable.getValue(itemId, 26);
                                        text = GLLib.formatNumber(value, Game.language);
                                        drawText(g, layer, x, y, drawState, text);
                                        break;

                                    case 3:
                                        text = Game.getString((layoutTable[8][i][8]));
                                        drawText(g, layer, x, y, drawState, text);
                                        break;
                                }
                            }
                            break;
                    }
                } catch (Exception exception) {
                }
                break;

            // Rows 0 to 3 only choose text and share the single drawText call at the loop end; row
            // 4 draws itself and continues so that call is skipped.
            case 2:
                try {
                    for (int i = 0; i < layoutTable[groupType].length; i++) {
                        GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                        drawState[1] += layoutTable[groupType][i][0] + 0;
                        drawState[2] += layoutTable[groupType][i][1];

                        GLLib.arraycopy(layoutTable[groupType][i], 2, drawState, 5, 6);

                        String text;
                        int value;
                        switch (i) {
                            case 0:
                            case 2:
                                text = Game.getString((layoutTable[groupType][i][8]));
                                break;

                            case 1:
                                value = ItemTable.getValue(itemId, 23);
                                text = GLLib.formatNumber(value, Game.language);
                                break;

                            case 3:
                                value = ItemTable.getValue(itemId, Game.propertyBase + 15);
                                text = GLLib.formatNumber(value, Game.language);
                                break;

                            case 4:
                                text = new StringBuffer().append(Game.getString(layoutTable[groupType][i][8])).append(" ").append(formatDuration(ItemTable.getValue(itemId, Game.propertyBase + 18))).toString();
                                // Language 17 moves the duration row 5 pixels down.
                                if (17 == Game.language) {
                                    drawText(g, layer, x, y + 5, drawState, text);
                                } else {
                                    drawText(g, layer, x, y, drawState, text);
                                }
                                continue;

                            default:
                                continue;
                        }
                        drawText(g, layer, x, y, drawState, text);
                    }
                } catch (Exception exception) {
                }
                break;

            // Single row: only row 0 of the group is used, and no loop runs.
            case 4:
                try {
                    GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                    drawState[1] += layoutTable[groupType][0][0] + 0;
                    drawState[2] += layoutTable[groupType][0][1];

                    GLLib.arraycopy(layoutTable[groupType][0], 2, drawState, 5, 6);

                    int value = ItemTable.getValue(itemId, Game.propertyBase + 34);

                    // The number is inserted into the template string 8214 by formatText rather
                    // than appended.
                    String format = GLLib.formatText(Game.getString(8214), String.valueOf(value));

                    drawText(g, layer, x, y, drawState, format);
                } catch (Exception exception) {
                }
                break;

            // Row 0 is the only row that reaches the drawText at the loop end; rows 1 and 2 draw
            // themselves and continue, and rows past 2 are skipped.
            case 6:
                try {
                    for (int i = 0; i < layoutTable[groupType].length; i++) {
                        GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                        drawState[1] += layoutTable[groupType][i][0] + 0;
                        drawState[2] += layoutTable[groupType][i][1];

                        GLLib.arraycopy(layoutTable[groupType][i], 2, drawState, 5, 6);

                        String text;
                        int value;
                        switch (i) {
                            case 0:
                                text = Game.getString(layoutTable[groupType][i][8]);
                                break;
                            case 1:
                                value = ItemTable.getValue(itemId, Game.propertyBase + 15);
                                text = GLLib.formatNumber(value, Game.language);
                                drawText(g, layer, x, y, drawState, text);
                                continue;

                            case 2:
                                text = Game.getString((layoutTable[groupType][i][8])) + " "
                                        + formatDuration(ItemTable.getValue(itemId, Game.propertyBase + 18));
                                // Language 17 moves the duration row 3 pixels down.
                                if (17 == Game.language) {
                                    drawText(g, layer, x, y + 3, drawState, text);
                                } else {
                                    drawText(g, layer, x, y, drawState, text);
                                }
                                continue;

                            default:
                                continue;
                        }
                        drawText(g, layer, x, y, drawState, text);
                    }

                } catch (Exception exception) {
                }
                break;

            // One label row drawn 5 pixels above y, or 3 pixels above it for language 17, since (y
            // - 5) + 2 equals y - 3.
            case 9:
                try {
                    GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                    drawState[1] += layoutTable[groupType][0][0] + 0;
                    drawState[2] += layoutTable[groupType][0][1];

                    GLLib.arraycopy(layoutTable[groupType][0], 2, drawState, 5, 6);

                    String text = Game.getString(layoutTable[groupType][0][8]);
                    if (17 != Game.language) {
                        drawText(g, layer, x, y - 5, drawState, text);
                    } else {
                        drawText(g, layer, x, (y - 5) + 2, drawState, text);
                    }
                } catch (Exception exception) {
                }
                break;

            // Only row 0 draws, and its x offset also includes listOffsetX.
            case 10:
                try {
                    for (int i = 0; i < layoutTable[groupType].length; i++) {
                        GLLib.arraycopy(slot, 0, drawState, 0, slot.length);
                        drawState[1] += listOffsetX + layoutTable[groupType][i][0];
                        drawState[2] += layoutTable[groupType][i][1];

                        GLLib.arraycopy(layoutTable[groupType][i], 2, drawState, 5, 6);

                        int index;
                        String text;
                        switch (i) {
                            case 0:

                                // Three texts in order of precedence: a positive property 30 fills
                                // template 8218; failing that, item 703 fills template 13458 with
                                // Game.specialCount; any other item fills template 8217 with
                                // property 29.
                                if ((index = ItemTable.getValue(itemId, 30)) > 0) {
                                    text = GLLib.formatNumber((int) index, Game.language);
                                    drawText(g, layer, x, y, drawState, GLLib.formatText(Game.getString(8218), text));
                                } else if (itemId == 703) {
                                    text = GLLib.formatText(Game.getString(13458), String.valueOf(Game.specialCount));
                                    if (12 == Game.language) {
                                        drawText(g, layer, x, y - 15, drawState, text);
                                    } else if (17 == Game.language) {
                                        drawText(g, layer, x, y - 10, drawState, text);
                                    } else {
                                        drawText(g, layer, x, y, drawState, text);
                                    }
                                } else {
                                    // The fallback text is drawn 3 pixels to the left of the row
                                    // position.
                                    text = String.valueOf((int) ItemTable.getValue(itemId, 29));
                                    drawText(g, layer, x - 3, y, drawState, GLLib.formatText(Game.getString(8217), text));
                                }
                                break;
                        }
                    }
                } catch (Exception exception) {
                }
                break;
        }
    }

    /**
     * Paints one entry's sprite at entry offset plus (x, y). A spriteId of 0 or more replaces the
     * entry's sprite with sub index 0 of that id; a frameOverride of 0 or more replaces the
     * entry's frame unless the entry is in state-frame mode; stateIndex supplies the state frame
     * or palette in that case. Blocked entries, or a null entry, draw nothing.
     */
    private static void drawSprite(Graphics g, int layer, int x, int y, short[] defaultValue, int spriteId, int frameOverride, int stateIndex) {
        if (defaultValue != null && !isEntryBlocked(1, layer, defaultValue)) {

            // No fixed frame in [7], a valid [8] and no frame override means the entry is
            // animated, and drawing is handed to drawAnimatedItem instead.
            if (defaultValue[7] < 0 && defaultValue[8] >= 0 && frameOverride < 0) {
                drawAnimatedItem(layer, x, y, defaultValue);

            } else {
                // The entry's [5] and [6] name the sprite and sub index; a caller's spriteId
                // replaces both, forcing sub index 0.
                short ANIM_ID = defaultValue[5];
                short FRAME_ID = defaultValue[6];
                if (spriteId >= 0) {
                    FRAME_ID = 0;
                } else {
                    spriteId = ANIM_ID;
                }

                // Frame choice: without an override, [7] is used unless the entry is in
                // state-frame mode ([11] 1 and [12] 2), which uses [13]. With an override,
                // state-frame mode uses stateIndex when it is 0 or more and keeps [7] otherwise;
                // other modes use the override, for example [7] 3 with override 5 gives frame 5.
                int visibleFrameID = defaultValue[7];
                if (frameOverride < 0) {
                    if (defaultValue[11] == 1 && (2 == defaultValue[12])) {
                        visibleFrameID = defaultValue[13];
                    }
                } else if (defaultValue[11] == 1 && (2 == defaultValue[12])) {
                    if (stateIndex >= 0) {
                        visibleFrameID = stateIndex;
                    }
                } else if (frameOverride >= 0) {
                    visibleFrameID = frameOverride;
                }

                // Entry palette from [9], applied only when it is inside the sprite's palette
                // count.
                short PAL_EXTRA_ID = defaultValue[9];

                if (sprites[spriteId] == null) {
                    GLLib.debugLog("GUI sprite1 null");

                } else if (sprites[spriteId][FRAME_ID] == null) {
                    GLLib.debugLog("GUI sprite2 null ========================");
                } else {
                    SpriteFrame sh = sprites[spriteId][FRAME_ID].getSprite();
                    if (sh == null) {
                        GLLib.debugLog("GUI sprite3 null");
                    } else {
                        if (PAL_EXTRA_ID >= 0 && PAL_EXTRA_ID < sh.getPaletteCount()) {
                            sh.setPalette(PAL_EXTRA_ID);
                        }

                        // Palette chosen by state: taken from the entry when no frame override is given
                        if (defaultValue[11] == 1 && (1 == defaultValue[12])) {
                            if (frameOverride < 0) {
                                stateIndex = defaultValue[13];
                            }
                            // In state-palette mode ([11] 1 and [12] 1) this palette replaces the
                            // one from [9] when it is in range.
                            if (stateIndex >= 0 && stateIndex < sh.getPaletteCount()) {
                                sh.setPalette(stateIndex);
                            }
                        }

                        // Mode 0 entries are painted scaled only while they are the highlighted
                        // one: selection mode 0, x, y and kind matching the anchors, and
                        // layoutDirty false. Every other mode 0 entry is painted plainly even when
                        // [14] is 2.
                        if (defaultValue[11] == 0) {
                            if (Game.selectionMode == 0
                                    && defaultValue[1] == anchorX && defaultValue[2] == anchorY && defaultValue[0] == anchorKind && !layoutDirty) {
                                // For a highlighted scaled entry, [15] is set to 80 during
                                // alignment and painting; both adjustByAlign and paintFrameScaled
                                // read it from the entry.
                                if (defaultValue[14] == 2) {
                                    int[] pAnchors = new int[]{x, y};
                                    short tempAlign = defaultValue[15];
                                    int temp = 80;
                                    defaultValue[15] = (short) temp;
                                    adjustByAlign(pAnchors, defaultValue, spriteId, visibleFrameID);
                                    sh.paintFrameScaled(g, visibleFrameID, pAnchors[0] + defaultValue[1], pAnchors[1] + defaultValue[2], 0, defaultValue[15]);
                                    // The entry array is shared layout data, so the old [15] is
                                    // put back; leaving 80 in place would change the entry for
                                    // every later draw.
                                    defaultValue[15] = (short) tempAlign;
                                } else {
                                    sh.paintFrame(g, visibleFrameID, defaultValue[1] + x, defaultValue[2] + y, 0);
                                }
                            } else {
                                sh.paintFrame(g, visibleFrameID, defaultValue[1] + x, defaultValue[2] + y, 0);
                            }
                        } else {
                            // Modes other than 0 follow [14]: 0 and 1 paint plainly, 2 aligns and
                            // scales with the entry's own [15], and any other value paints
                            // nothing, though the palette is still reset.
                            switch (defaultValue[14]) {
                                case 0:
                                case 1:
                                    sh.paintFrame(g, visibleFrameID, defaultValue[1] + x, defaultValue[2] + y, 0);
                                    break;

                                case 2:
                                    int[] pAnchors = new int[]{x, y};
                                    adjustByAlign(pAnchors, defaultValue, spriteId, visibleFrameID);
                                    sh.paintFrameScaled(g, visibleFrameID, defaultValue[1] + pAnchors[0], defaultValue[2] + pAnchors[1], 0, defaultValue[15]);
                                    break;
                            }
                        }
                        // Each completed paint resets the palette to 0 so the next user of this
                        // shared SpriteFrame starts from the default.
                        layoutDirty = false;
                        sh.setPalette(0);
                    }
                }
            }
        }
    }

    /**
     * Same sprite painting as drawSprite, followed by drawLabel with text, which receives the
     * frame and sprite that were used. In state-frame mode the frame override is ignored and [7]
     * is kept, and in state-palette mode the caller's stateIndex is not used. The highlight check
     * does not look at layoutDirty and does not clear it.
     */
    private static void drawSpriteLabeled(Graphics g, int layer, int x, int y, short[] defaultValue, int spriteId, int frameOverride, int stateIndex, String text) {
        if (defaultValue != null && !isEntryBlocked(1, layer, defaultValue)) {

            if (defaultValue[7] < 0 && defaultValue[8] >= 0 && frameOverride < 0) {
                drawAnimatedItem(layer, x, y, defaultValue);

                // The label of an animated entry reads the current frame and sprite from the
                // entry's own [5] and [6], not from the spriteId argument.
                SoundManager sprite = sprites[defaultValue[5]][defaultValue[6]];
                drawLabel(g, x, y, defaultValue, sprite.getFrame(), sprite.getSprite(), true, text);
            } else {
                short ANIM_ID = defaultValue[5];
                short FRAME_ID = defaultValue[6];
                if (spriteId >= 0) {
                    FRAME_ID = 0;
                } else {
                    spriteId = ANIM_ID;
                }

                int visibleFrameID = defaultValue[7];
                if (frameOverride < 0) {
                    if (defaultValue[11] == 1 && (2 == defaultValue[12])) {
                        visibleFrameID = defaultValue[13];
                    }
                } else if (!(defaultValue[11] == 1 && (2 == defaultValue[12])) && frameOverride >= 0) {
                    visibleFrameID = frameOverride;
                }

                short PAL_EXTRA_ID = defaultValue[9];

                if (sprites[spriteId] == null) {
                    GLLib.debugLog("GUI sprite1 null");

                } else {
                    // A missing sub-entry ends the call, except sprite 38 sub 0 in game state 26,
                    // which loads sprite set 5 with sub id 2 and then reads the slot again.
                    if (sprites[spriteId][FRAME_ID] == null) {
                        GLLib.debugLog("GUI sprite2 null");
                        if (!(spriteId == 38 && FRAME_ID == 0 && Game.gameState == 26)) {
                            return;
                        } else {
                            int setId = 5;
                            loadSpriteSet(setId, 2, -1);
                            GLLib.debugLog(" draw_spriteid==38 && draw_sprite_subid== 0 : NULL ***************************** CMNR: ");
                            GLLib.debugLog(" Gui.LoadLayer_Sprites(DATA.GUI_FRIEND_HELP_MENU, Game.k_RGB_CACHE); ");
                        }
                    }
                    SpriteFrame sh = sprites[spriteId][FRAME_ID].getSprite();
                    if (sh == null) {
                        GLLib.debugLog("GUI sprite3 null");
                    } else {
                        if (PAL_EXTRA_ID >= 0 && PAL_EXTRA_ID < sh.getPaletteCount()) {
                            sh.setPalette(PAL_EXTRA_ID);
                        }

                        // The state palette comes only from [13] and only when no frame override
                        // is given; with an override, frameIndex stays -1 and no state palette is
                        // set.
                        if (defaultValue[11] == 1 && (1 == defaultValue[12])) {
                            int frameIndex = -1;
                            if (frameOverride < 0) {
                                frameIndex = defaultValue[13];
                            }
                            if (frameIndex >= 0 && frameIndex < sh.getPaletteCount()) {
                                sh.setPalette(frameIndex);
                            }
                        }

                        // Highlight test, like drawSprite but without the layoutDirty condition.
                        if (defaultValue[11] == 0) {
                            if (Game.selectionMode == 0
                                    && defaultValue[1] == anchorX && defaultValue[2] == anchorY && defaultValue[0] == anchorKind) {
                                if (defaultValue[14] == 2) {
                                    int[] pAnchors = new int[]{x, y};
                                    short tempAlign = defaultValue[15];
                                    // Highlighted scaled entries use 96 while [22] is 0 and 84
                                    // otherwise; the old [15] is restored after painting because
                                    // the array is shared layout data.
                                    short temp = (defaultValue[22] == 0) ? (short) 96 : (short) 84;
                                    defaultValue[15] = temp;

                                    adjustByAlign(pAnchors, defaultValue, spriteId, visibleFrameID);
                                    sh.paintFrameScaled(g, visibleFrameID, defaultValue[1] + pAnchors[0], defaultValue[2] + pAnchors[1], 0, defaultValue[15]);
                                    defaultValue[15] = (short) tempAlign;
                                } else {
                                    // A highlighted entry that is not scaled is painted with
                                    // effect 14 enabled; the effect is disabled right after so
                                    // later draws are not affected.
                                    GLLib.enableEffect(14);
                                    GLLib.setEffectParams(14, 0, -1);
                                    sh.paintFrame(g, visibleFrameID, defaultValue[1] + x, defaultValue[2] + y, 0);
                                    GLLib.disableEffect(14);
                                }
                            } else {
                                sh.paintFrame(g, visibleFrameID, defaultValue[1] + x, defaultValue[2] + y, 0);
                            }
                        } else {
                            switch (defaultValue[14]) {
                                case 0:
                                case 1:
                                    sh.paintFrame(g, visibleFrameID, defaultValue[1] + x, defaultValue[2] + y, 0);
                                    break;

                                case 2:
                                    int[] pAnchors = new int[]{x, y};
                                    short tempAlign = defaultValue[15];
                                    // Non-highlight scaled drawing forces 98 when [22] is 0 and
                                    // keeps the entry's [15] otherwise, again restored after
                                    // painting.
                                    int temp = (defaultValue[22] == 0) ? 98 : defaultValue[15];
                                    defaultValue[15] = (short) temp;

                                    adjustByAlign(pAnchors, defaultValue, spriteId, visibleFrameID);
                                    sh.paintFrameScaled(g, visibleFrameID, defaultValue[1] + pAnchors[0], defaultValue[2] + pAnchors[1], 0, defaultValue[15]);
                                    defaultValue[15] = (short) tempAlign;
                                    break;

                            }
                        }
                        // The palette is reset before the label is drawn. The label is drawn even
                        // when [14] chose no painting, and it receives the frame used plus flag
                        // false, where the animated path passes true.
                        sh.setPalette(0);
                        drawLabel(g, x, y, defaultValue, visibleFrameID, sh, false, text);
                    }
                }
            }
        }

    }

    /**
     * Draws a string in an entry's box: spriteType is the layer checked by isEntryBlocked, subID
     * shifts x and activeIndex shifts y. The entry supplies the font [7], palette [8], anchors [9]
     * and [10], box width [5] and height [6], string id [11], scroll kind [0] and [15], and
     * horizontal scroll position [16]. When item is non-null it replaces the string id.
     */
    private static void drawTextItem(Graphics g, int spriteType, int subID, int activeIndex, short[] defaultValue, String item) {
        String text = null;
        int iDrawMode = 0;
        if (defaultValue != null) {
            // Entries reaching x 270 or beyond are hidden while bonusActive is set.
            if (bonusActive && defaultValue[1] + subID >= 270) {
                return;
            }
            if (isEntryBlocked(1, spriteType, defaultValue)) {
                return;
            }

            // The font is shared, so its palette is forced to 0 before the entry's palette is
            // applied; an out-of-range [8] leaves palette 0.
            SpriteFrame text_sh = Game.fonts[((defaultValue[7]))];
            text_sh.setPalette(0);
            if (defaultValue[8] >= 0 && defaultValue[8] < text_sh.getPaletteCount()) {
                text_sh.setPalette(defaultValue[8]);
            }
            // Horizontal anchor
            switch (defaultValue[9]) {
                // The anchor bits match the MIDP Graphics constants (LEFT 4, HCENTER 1, RIGHT 8,
                // TOP 16, VCENTER 2, BOTTOM 32). Centred and right anchors move the point into the
                // box, for example width 100 centred adds 50 to subID. Any other [9] leaves no
                // horizontal bit.
                case 0:
                    iDrawMode = 4;
                    break;

                case 1:
                    iDrawMode = 1;
                    subID += defaultValue[5] >> 1;
                    break;

                case 2:
                    iDrawMode = 8;
                    subID += defaultValue[5];
                    break;

            }
            // Vertical anchor
            switch (defaultValue[10]) {
                case 0:
                    iDrawMode |= 0x10;
                    break;

                case 1:
                    iDrawMode |= 2;
                    activeIndex += defaultValue[6] >> 1;
                    break;

                case 2:
                    iDrawMode |= 0x20;
                    activeIndex += defaultValue[6];
                    break;
            }

            // A negative string id with no item gives null text, and then only the palette is
            // reset.
            if (item == null) {
                text = (defaultValue[11] >= 0) ? Game.getString(defaultValue[11]) : null;
            } else {
                text = item;
            }

            if (text != null) {
                // Single line wider than its box: scroll it horizontally
                if ((defaultValue[0] == 24) && (defaultValue[15] == 0)) {

                    // Horizontal scrolling applies to kind 24 with [15] 0 and is measured each
                    // call; text that fits is drawn once at the anchor.
                    text_sh.updateStringSize(text);
                    if (SpriteFrame.lastStringWidth > defaultValue[5]) {
                        // Each call moves the text 2 pixels. Once [16] passes the string width, or
                        // hasExtraText is set, it restarts at minus the box width so the text
                        // enters from the box edge again; for example width 100 and string width
                        // 150 restart at -100 after [16] exceeds 150.
                        defaultValue[16] = (short) (defaultValue[16] + 2);
                        if (defaultValue[16] > SpriteFrame.lastStringWidth
                                || hasExtraText) {
                            hasExtraText = false;
                            defaultValue[16] = (short) (-defaultValue[5]);
                        }
                        // Box left edge taken as the anchor point minus half the box width, used
                        // only for the clip in game state 8.
                        int xPosition = defaultValue[1] + subID - (defaultValue[5]) / 2;
                        // In game state 8, boxes lower than y 100 are clipped to start at 53 or
                        // later and end by 270; elsewhere the clip is the box's own x range at
                        // full screen height.
                        if (defaultValue[2] + activeIndex > 100 && 8 == Game.gameState) {
                            GLLib.setClip(GLLib.max(xPosition, 53), 0, GLLib.min(defaultValue[5], (270 - GLLib.max(xPosition, 53))), GLLib.getScreenHeight());
                        } else {
                            GLLib.setClip(defaultValue[1], 0, defaultValue[5], GLLib.getScreenHeight());
                        }
                        // Language 17 adds the scroll position and every other language subtracts
                        // it, so the text moves in opposite directions.
                        if (17 == Game.language) {
                            text_sh.drawString(g, text, defaultValue[1] + subID + defaultValue[16], defaultValue[2] + activeIndex, iDrawMode);
                        } else {
                            text_sh.drawString(g, text, defaultValue[1] + subID - defaultValue[16], defaultValue[2] + activeIndex, iDrawMode);
                        }

                        GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
                    } else {
                        text_sh.drawString(g, text, defaultValue[1] + subID, defaultValue[2] + activeIndex, iDrawMode);
                    }

                    text_sh.setPalette(0);
                    return;
                }

                // Wraps to the box width plus 8 and the box height; bParsed[0] is read as the line
                // count below.
                short[] bParsed = text_sh.wrapText(text, defaultValue[5] + 8, defaultValue[6]);

                // Multi-line text taller than its box: scroll it vertically
                if (defaultValue[0] == 24) {
                    if (defaultValue[15] == 1) {
                        // Scroll distance for one full pass: text height plus box height, so the
                        // text starts below the box and leaves above it. With 3 lines of height
                        // 12, spacing 2 and a 30 pixel box, this is 36 + 4 + 30 = 70.
                        int minHeight = text_sh.getLineHeight() * bParsed[0] + ((bParsed[0] - 1) * text_sh.getLineSpacing()) + defaultValue[6];
                        // Scrolling is needed only when the wrapped text, measured with the font
                        // height, is taller than the box; in the example above 40 is more than 30.
                        boolean needScroll = (bParsed[0] * text_sh.getFontHeight() + ((bParsed[0] - 1) * text_sh.getLineSpacing()) > defaultValue[6]);
                        if (needScroll) {
                            // Vertical centring is removed because the scroll offset alone places
                            // the page.
                            if ((iDrawMode & 2) != 0) {
                                iDrawMode &= ~2;
                            }
                            GLLib.setClip(defaultValue[1], defaultValue[2], defaultValue[5], defaultValue[6]);
                            if (hasExtraText) {
                                hasExtraText = false;
                            }
                            // The page starts at the box bottom minus minScroll, so a growing
                            // minScroll moves it upward inside the clip.
                            text_sh.drawPage(g, text, bParsed, defaultValue[1] + subID, defaultValue[2] + defaultValue[6] - minScroll, 0, 999, iDrawMode);

                            // After a full pass the offset returns to one line height and the
                            // pause counter restarts.
                            if (minScroll >= minHeight) {
                                minScroll = text_sh.getLineHeight();
                                scrollTimer = 0;
                            }
                            // The pause lasts while the counter counts 0 to 21; after that each
                            // call scrolls 2 pixels.
                            if (scrollTimer > 20) {
                                minScroll += 2;
                            } else {
                                scrollTimer++;
                            }

                            GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
                        } else {
                            text_sh.drawPage(g, text, bParsed, defaultValue[1] + subID, defaultValue[2] + activeIndex, 0, -1, iDrawMode);

                        }
                        text_sh.setPalette(0);
                        return;
                    }
                }

                // Every other entry, including kind 24 entries whose [15] is neither 0 nor 1, is
                // drawn as a wrapped page at the anchored point without scrolling.
                text_sh.drawPage(g, text, bParsed, defaultValue[1] + subID, defaultValue[2] + activeIndex, 0, -1, iDrawMode);
            }
            // Reset so the shared font is left on palette 0 for the next caller.
            text_sh.setPalette(0);
        }
    }
}
