package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

/**
 * Draws panel elements stored as short arrays. Index 0 is the kind, 1 and 2 are offsets, 5 and 6
 * are width and height, and 7 is the draw type.
 */
public final class ElementPanel implements DeviceFlags, LayoutConstants {
    private static Sprite[][] cells = null;
    /**
     * Scratch bounds (x, y, width, height) that are overwritten by each bar drawn.
     */
    private static int[] appReference = new int[4];
    private static boolean rngState = true;
    private static int appState = -1;
    private static int mainScreenRef = -1;
    /**
     * Shared scratch copy of an element. It is overwritten on every frame-table pass, so
     * drawFrames is not reentrant.
     */
    private static short[] iconLayout = new short[18];
    public static final int[] hitOffsets;
    private static short[][][] frameTable;

    private static void drawByType(final Graphics g, final int screen, final int x, final int y, final short[] element) {
        switch (element[7]) {
            case 5: {
                // The same test guards endLayer(9) after the draw. Keep both tests identical so
                // the layer calls stay paired.
                if (GameState.animate) {
                    initAnimations();
                }
                drawObject(g, screen, x, y, element);
                if (GameState.animate) {
                    GLLib.endLayer(9);
                }
                return;
            }
            case 2:
            case 1: {
                if (GameState.hasAnimation()) {
                    initAnimations();
                }
                if (element[7] == 1) {
                    // In compact mode the hit offsets are not applied.
                    drawObject(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[0]), y, element);
                } else if (element[7] == 2) {
                    if (GameState.altLayout) {
                        drawObject(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[1]), y, element);
                    } else {
                        drawValueAt(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[1]), y, element, 12);
                    }
                }
                if (GameState.hasAnimation()) {
                    GLLib.endLayer(9);
                }
                return;
            }
            case 3: {
                drawObject(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[2]), y, element);
                return;
            }
            case 4:
            case 32: {
                // A break here falls through to the shared drawObject at the end. In every other
                // scene this type draws nothing.
                if (GameState.compact && GameState.sceneId != 26) {
                    break;
                }
                return;
            }
            case 8: {
                if (GameState.compact && GameState.sceneId != 26 && GameState.getLevel(GameState.slotC) > 0) {
                    // drawFrame fills appReference with x, y, width and height, in the order
                    // setClip reads them below.
                    drawFrame(x, y, element, element[5], element[7], ElementPanel.appReference, true);
                    // clip the bar to the filled fraction (fixed point, 128 = full)
                    final int ratio = (GameState.getLevel(GameState.slotC) << 7) / GameState.scaleB[GameState.getLevel(GameState.slotB) - 1];
                    // The min keeps the width at most full when the level exceeds the scale. For
                    // example, level 3 on scale 12 gives ratio 3*128/12 = 32, and a 200 px bar is
                    // clipped to 32*200>>7 = 50 px. Level 24 gives ratio 256, which would be 400
                    // px, so it stays at 200.
                    ElementPanel.appReference[2] = GLLib.min(ratio * ElementPanel.appReference[2] >> 7, ElementPanel.appReference[2]);
                    GLLib.setClip(GLLib.currentGraphics, ElementPanel.appReference[0], ElementPanel.appReference[1], ElementPanel.appReference[2], ElementPanel.appReference[3]);
                    drawObject(g, screen, x, y, element);
                    // Restore a full-screen clip before drawing the value. Otherwise everything
                    // drawn afterwards stays cut to the bar.
                    GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // appReference[2] now holds the clipped width, so the value is drawn at the
                    // end of the filled part, not at the end of the bar.
                    drawValueAt(g, screen, x + ElementPanel.appReference[2], y, element, 9);
                }
                return;
            }
            case 6: {
                if (GameState.getLevel(GameState.slotA) > 0) {
                    drawFrame(x, y, element, element[5], element[7], ElementPanel.appReference, true);
                    // clip the bar to the filled fraction (fixed point, 128 = full)
                    final int ratio = (GameState.getLevel(GameState.slotA) << 7) / GameState.scaleA[GameState.getLevel(GameState.slotB)];
                    ElementPanel.appReference[2] = GLLib.min(ratio * ElementPanel.appReference[2] >> 7, ElementPanel.appReference[2]);
                    GLLib.setClip(GLLib.currentGraphics, ElementPanel.appReference[0], ElementPanel.appReference[1], ElementPanel.appReference[2], ElementPanel.appReference[3]);
                    drawObject(g, screen, x, y, element);
                    GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    drawValueAt(g, screen, x + ElementPanel.appReference[2], y, element, 7);
                }
                return;
            }
            case 10:
            case 11: {
                // Types 10 and 11 are drawn only in scene 26.
                if (GameState.sceneId == 26) {
                    break;
                }
                return;
            }
            case 24: {
                if (GameState.sceneId != 26 && GameState.isRunning()) {
                    // Cycles frames 24 to 27, each shown for two ticks. For example, tick 5 gives
                    // 5/2 = 2, and 2%4 = 2, so frame 26. A negative tick gives a negative
                    // remainder, which reaches default and draws nothing.
                    switch (GameState.frameTick / 2 % 4) {
                        case 0: {
                            drawValueAt(g, screen, x, y, element, 24);
                            return;
                        }
                        case 1: {
                            drawValueAt(g, screen, x, y, element, 25);
                            return;
                        }
                        case 2: {
                            drawValueAt(g, screen, x, y, element, 26);
                            return;
                        }
                        case 3: {
                            drawValueAt(g, screen, x, y, element, 27);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                return;
            }
            default: {
                break;
            }
        }
        drawObject(g, screen, x, y, element);
    }

    private static void drawFrames(final Graphics g, final int screen, final int x, final int y, final short[] element, final int frameSet, final int itemId) {
        // For frame set 7, table 1 is used for every category except 5 (table 2) and 6 (table 3).
        int tableIndex = 1;
        // An exception thrown while drawing is swallowed and ends the remaining frames. Frames
        // already drawn stay on screen.
        try {
            switch (frameSet) {
                case 7: {
                    switch (CityBuildMap.getCategoryValue(itemId, 9)) {
                        case 5: {
                            tableIndex = 2;
                            break;
                        }
                        case 6: {
                            tableIndex = 3;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    for (int i = 0; i < ElementPanel.frameTable[tableIndex].length; ++i) {
                        // Copy the element into iconLayout again on every pass, so each table
                        // offset is applied to the element's own position and offsets never add
                        // up. The element must not be longer than the 18 shorts of iconLayout.
                        GLLib.arrayCopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                        ElementPanel.iconLayout[1] += ElementPanel.frameTable[tableIndex][i][0];
                        ElementPanel.iconLayout[2] += ElementPanel.frameTable[tableIndex][i][1];
                        // Each table row is x offset, y offset and the draw type that replaces
                        // element[7].
                        ElementPanel.iconLayout[7] = ElementPanel.frameTable[tableIndex][i][2];
                        drawObject(g, screen, x, y, ElementPanel.iconLayout);
                    }
                    break;
                }
                case 3: {
                    final int categoryValue = CityBuildMap.getCategoryValue(itemId, 9);
                    if (categoryValue == 3) {
                        for (int j = 0; j < ElementPanel.frameTable[frameSet].length; ++j) {
                            GLLib.arrayCopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                            ElementPanel.iconLayout[1] += ElementPanel.frameTable[frameSet][j][0];
                            ElementPanel.iconLayout[2] += ElementPanel.frameTable[frameSet][j][1];
                            ElementPanel.iconLayout[7] = ElementPanel.frameTable[frameSet][j][2];
                            drawObject(g, screen, x, y, ElementPanel.iconLayout);
                        }
                    } else if (categoryValue == 1) {
                        // Category 1 uses table 8. Any category other than 1 or 3 draws nothing
                        // for frame set 3.
                        for (int k = 0; k < ElementPanel.frameTable[8].length; ++k) {
                            GLLib.arrayCopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                            ElementPanel.iconLayout[1] += ElementPanel.frameTable[8][k][0];
                            ElementPanel.iconLayout[2] += ElementPanel.frameTable[8][k][1];
                            ElementPanel.iconLayout[7] = ElementPanel.frameTable[8][k][2];
                            drawObject(g, screen, x, y, ElementPanel.iconLayout);
                        }
                    }
                    break;
                }
                default: {
                    for (int l = 0; l < ElementPanel.frameTable[frameSet].length; ++l) {
                        GLLib.arrayCopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                        ElementPanel.iconLayout[1] += ElementPanel.frameTable[frameSet][l][0];
                        ElementPanel.iconLayout[2] += ElementPanel.frameTable[frameSet][l][1];
                        ElementPanel.iconLayout[7] = ElementPanel.frameTable[frameSet][l][2];
                        drawObject(g, screen, x, y, ElementPanel.iconLayout);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    private static void drawLabel(final Graphics g, final int screen, final int x, final int y, final short[] element, final String text) {
        drawLabelText(g, screen, x, y, element, text, false);
    }

    private static void drawLabelWithOptions(final Graphics g, final int screen, final int x, final int y, final short[] element, final String text, final boolean flag) {
        drawTextBlock(g, screen, x, y, element, text, null, 100, true);
    }

    private static void drawElements(final Graphics g, final int screen, final int x, final int y, final short[][] elements) {
        if (elements != null) {
            for (int i = 0; i < elements.length; ++i) {
                // Column 0 of each element selects how it is drawn. Kinds other than 24 to 28 are
                // ignored.
                switch (elements[i][0]) {
                    case 24: {
                        // Element 26 on screen 17 is shown only while quest field 31 is positive
                        // and field 1 is not 5, and it shows field 31's value.
                        if (screen != 17 || i != 26) {
                            drawTextItem(g, screen, x, y, elements[i], null);
                            break;
                        }
                        if (QuestManager.quests[QuestManager.currentQuest][31] > 0 && QuestManager.quests[QuestManager.currentQuest][1] != 5) {
                            drawTextItem(g, screen, x, y, elements[i], String.valueOf(QuestManager.quests[QuestManager.currentQuest][31]));
                            break;
                        }
                        break;
                    }
                    case 25: {
                        if (screen == 18 && elements[i][13] == -1) {
                            final int level = GameState.getLevel(QuestManager.quests[QuestManager.currentQuest][27]);
                            final int level2 = GameState.getLevel(QuestManager.quests[QuestManager.currentQuest][28]);
                            // Only positive levels are collected, in slot order (field 27, then
                            // 28). So count is 0, 1 or 2.
                            int count = 0;
                            final int[] values = new int[3];
                            if (level > 0) {
                                values[count++] = level;
                            }
                            if (level2 > 0) {
                                values[count++] = level2;
                            }
                            if (count == 1) {
                                // With numberBase 17 the plus sign follows the number instead of
                                // leading it.
                                if (GameState.numberBase != 17) {
                                    drawTextItem(g, screen, x, y, elements[i], "+ " + GLLib.formatNumber(values[0], GameState.numberBase));
                                    break;
                                }
                                drawTextItem(g, screen, x, y, elements[i], GLLib.formatNumber(values[0], GameState.numberBase) + " +");
                                break;
                            }
                            else if (count == 2) {
                                if (GameState.numberBase != 17) {
                                    // Two values are placed 70 px left and right of x. This
                                    // matches the two icons drawn for type 38/46 in case 27.
                                    drawTextItem(g, screen, x - 70, y, elements[i], "+ " + GLLib.formatNumber(values[0], GameState.numberBase));
                                    drawTextItem(g, screen, x + 70, y, elements[i], "+ " + GLLib.formatNumber(values[1], GameState.numberBase));
                                    break;
                                }
                                drawTextItem(g, screen, x - 70, y, elements[i], GLLib.formatNumber(values[0], GameState.numberBase) + " +");
                                drawTextItem(g, screen, x + 70, y, elements[i], GLLib.formatNumber(values[1], GameState.numberBase) + " +");
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    case 26: {
                        final short[] item = elements[i];
                        if (item == null) {
                            break;
                        }
                        final String questText = QuestManager.getQuestText(item[7], item[12]);
                        if (questText != null && !isBlocked(1, screen, item)) {
                            final AnimatedSprite animatedSprite = GameState.sprites[item[8]];
                            // The sprite is shared. Its current frame is saved here and restored
                            // after the text is drawn.
                            final int frame = animatedSprite.getFrame();
                            // Reset to frame 0 first, so an item[9] outside the sprite's frame
                            // range falls back to frame 0.
                            animatedSprite.setFrame(0);
                            if (item[9] >= 0 && item[9] < animatedSprite.frameCount()) {
                                animatedSprite.setFrame(item[9]);
                            }
                            // build anchor flags and text position from the horizontal and vertical alignment
                            int anchor;
                            // The flags are the MIDP Graphics anchors: 4 LEFT, 1 HCENTER, 8 RIGHT,
                            // 0x10 TOP, 2 VCENTER, 0x20 BOTTOM. With width item[5] = 200, centered
                            // text gets textX = x + 100.
                            int textX;
                            switch (item[10]) {
                                case 0: {
                                    anchor = 4;
                                    textX = x;
                                    break;
                                }
                                case 1: {
                                    anchor = 1;
                                    textX = (item[5] >> 1) + x;
                                    break;
                                }
                                case 2: {
                                    anchor = 8;
                                    textX = item[5] + x;
                                    break;
                                }
                                default: {
                                    anchor = 0;
                                    textX = x;
                                    break;
                                }
                            }
                            int textY;
                            switch (item[11]) {
                                case 0: {
                                    anchor |= 0x10;
                                    textY = y;
                                    break;
                                }
                                case 1: {
                                    anchor |= 2;
                                    textY = (item[6] >> 1) + y;
                                    break;
                                }
                                case 2: {
                                    anchor |= 0x20;
                                    textY = item[6] + y;
                                    break;
                                }
                                default: {
                                    // An unknown vertical alignment adds no vertical anchor flag.
                                    textY = y;
                                    break;
                                }
                            }
                            // item[1] and item[2] are extra offsets added on top of the aligned
                            // position.
                            animatedSprite.drawText(g, questText, animatedSprite.measureText(questText, item[5], item[6]), item[1] + textX, textY + item[2], 0, 999, anchor);
                            animatedSprite.setFrame(frame);
                            break;
                        }
                        break;
                    }
                    case 27: {
                        final short[] item = elements[i];
                        if (screen == 16) {
                            if (item[5] == 11 && item[7] == 0) {
                                drawValueAt(g, screen, x, y, item, QuestManager.quests[QuestManager.currentQuest][30]);
                                break;
                            }
                            drawObject(g, screen, x, y, item);
                            break;
                        }
                        else if (screen == 17) {
                            final int targetIndex = item[16];
                            final short type = item[5];
                            final short variant = item[7];
                            // Targets at or beyond the quest's target count (field 9) are skipped.
                            // A negative targetIndex skips this test.
                            if (targetIndex >= 0 && QuestManager.quests[QuestManager.currentQuest][9] <= targetIndex) {
                                break;
                            }
                            if (type == 8 && variant == 2) {
                                // A variant-2 marker is drawn only when the target's field (index
                                // targetIndex + 2) equals 5.
                                if (targetIndex >= 0 && QuestManager.quests[QuestManager.currentQuest][targetIndex + 2] == 5) {
                                    drawObject(g, screen, x, y, item);
                                    break;
                                }
                                break;
                            }
                            else if (type == 8 && variant == 1 && QuestManager.getTargetId(QuestManager.currentQuest, targetIndex) == -2) {
                                break;
                            }
                            else if (type == 53) {
                                // Type 53 requires targetIndex >= 0, because it is used directly
                                // as an array index.
                                final int rewardType = QuestManager.rewardTypes[targetIndex];
                                final int rewardArg = QuestManager.rewardArgs[targetIndex];
                                // A reward type of -1 means there is nothing to draw.
                                if (rewardType != -1) {
                                    drawSpriteFrame(g, screen, x, y, item, rewardType, rewardArg, -1);
                                    break;
                                }
                                break;
                            }
                            else {
                                drawObject(g, screen, x, y, item);
                                break;
                            }
                        }
                        else {
                            if (screen != 18) {
                                break;
                            }
                            if (item[5] == 11 && item[7] == 0) {
                                drawValueAt(g, screen, x, y, item, QuestManager.quests[QuestManager.currentQuest][30]);
                                break;
                            }
                            if (item[5] == 38 && item[7] == 46) {
                                final int level3 = GameState.getLevel(QuestManager.quests[QuestManager.currentQuest][27]);
                                final int level4 = GameState.getLevel(QuestManager.quests[QuestManager.currentQuest][28]);
                                int count = 0;
                                final int[] frames = new int[3];
                                if (level3 > 0) {
                                    // The frames are collected in the same order as the values in
                                    // case 25, so each icon lines up with its number at the same
                                    // offset of x minus or plus 70.
                                    frames[count++] = 48;
                                }
                                if (level4 > 0) {
                                    frames[count++] = 46;
                                }
                                if (count == 1) {
                                    drawValueAt(g, screen, x, y, item, frames[0]);
                                    break;
                                }
                                if (count == 2) {
                                    drawValueAt(g, screen, x - 70, y, item, frames[0]);
                                    drawValueAt(g, screen, x + 70, y, item, frames[1]);
                                    break;
                                }
                                break;
                            }
                            else {
                                drawObject(g, screen, x, y, item);
                                break;
                            }
                        }
                    }
                    case 28: {
                        // Element 10 on screen 18 is drawn inside layer 9 with an effect while
                        // showBadge is set. The begin and end calls use the same test and must
                        // stay paired.
                        if (screen == 18 && i == 10 && GameState.showBadge) {
                            GLLib.beginLayer(9);
                            GLLib.setLayerEffect(9, 2, 64);
                        }
                        if (elements[i][5] == 38 && elements[i][7] == 37) {
                            if (QuestManager.quests[QuestManager.currentQuest][31] > 0 && QuestManager.quests[QuestManager.currentQuest][1] != 5) {
                                drawIcon(g, screen, x, y, elements[i]);
                            }
                        }
                        else if (GameState.menuIndex <= 0 || GameState.menuIndex >= 13 || i != 10) {
                            drawIcon(g, screen, x, y, elements[i]);
                        }
                        if (screen == 18 && i == 10 && GameState.showBadge) {
                            GLLib.endLayer(9);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    private static void setPending(final boolean enabled, final int state, final int screenRef) {
        ElementPanel.rngState = enabled;
        ElementPanel.appState = state;
        ElementPanel.mainScreenRef = screenRef;
        // The pending values must be stored before state 9 is set, so they are in place when that
        // state is acted on.
        GameState.setState(9, true);
        GameState.setCounter(25, 1);
        if (DeviceFlags.highDetail) {
            // Counter 23 is set only on high-detail devices.
            GameState.setCounter(23, 1);
        }
    }

    private static void refreshCell(final short[] element) {
        // cells must be allocated before this is called. element[5] and element[6] select the row
        // and column of the cell.
        if (element != null && ElementPanel.cells[element[5]][element[6]] != null) {
            ElementPanel.cells[element[5]][element[6]].advance(GLLib.frameTime);
        }
    }
}
