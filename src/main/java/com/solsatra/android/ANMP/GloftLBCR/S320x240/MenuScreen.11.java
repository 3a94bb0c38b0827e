/*
 * Draws menu and HUD layout entries, each a short array whose fields hold a kind, x/y offsets,
 * size and widget ids, into the graphics object passed in. drawSprites walks a whole entry list
 * and reads the current quest record in QuestManager to decide what each entry shows. drawByType
 * picks HUD behaviour from field 7, and drawFrames stamps one entry several times using offsets
 * from frameTable. The static buffers bufferSlots and scratchSprite are shared by every call and
 * overwritten on each use, and enterMode records a flag and a position in static fields.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.ad;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {

    /**
     * Entries are drawn in list order, and field 0 selects the kind; kinds other than 24 to 28
     * draw nothing. The rows value (16, 17 or 18) selects screen-specific rules, cols is the base
     * x and mode the base y. A null list draws nothing.
     */
    private static void drawSprites(ad g, int rows, int cols, int mode, short[][] entries) {
        if (entries == null) {
            return;
        }
        for (int n = 0; n < entries.length; n++) {
            switch (entries[n][0]) {
                case 24:
                    // On screen 17 the entry at index 26 shows record field 31 as a number, only
                    // when it is positive and field 1 is not 5. Every other kind-24 entry draws
                    // with null text.
                    if (rows == 17 && n == 26) {
                        if (QuestManager.records[QuestManager.currentIndex][31] > 0 && QuestManager.records[QuestManager.currentIndex][1] != 5) {
                            drawTextItem(g, rows, cols, mode, entries[n], String.valueOf(QuestManager.records[QuestManager.currentIndex][31]));
                        }
                    } else {
                        drawTextItem(g, rows, cols, mode, entries[n], null);
                    }
                    continue;
                case 25:
                    // Only on screen 18 and only when field 13 is -1: the decoded record fields 27
                    // and 28 are packed into myArr in that order, skipping zero or negative ones,
                    // so at most two slots fill. One value is drawn at cols, and two are drawn 70
                    // pixels left and right of it. Example: field 27 decodes to 0 and field 28 to
                    // 150, so g2 is 1 and "+ 150" is drawn at cols.
                    if (rows == 18 && entries[n][13] == -1) {
                        int stage2;
                        int stage3;
                        stage2 = GameState.decode(QuestManager.records[QuestManager.currentIndex][27]);
                        stage3 = GameState.decode(QuestManager.records[QuestManager.currentIndex][28]);
                        int g2 = 0;
                        int[] myArr = new int[3];
                        if (stage2 > 0) {
                            myArr[g2] = stage2;
                            g2++;
                        }
                        if (stage3 > 0) {
                            myArr[g2] = stage3;
                            g2++;
                        }
                        if (g2 == 1) {
                            // Language 17 puts the plus sign after the number instead of before
                            // it.
                            if (GameState.languageId != 17) {
                                drawTextItem(g, rows, cols, mode, entries[n], "+ " + GLLib.formatNumber(myArr[0], GameState.languageId));
                            } else {
                                drawTextItem(g, rows, cols, mode, entries[n], GLLib.formatNumber(myArr[0], GameState.languageId) + " +");
                            }
                        } else if (g2 == 2) {
                            if (GameState.languageId != 17) {
                                drawTextItem(g, rows, cols - 70, mode, entries[n], "+ " + GLLib.formatNumber(myArr[0], GameState.languageId));
                                drawTextItem(g, rows, cols + 70, mode, entries[n], "+ " + GLLib.formatNumber(myArr[1], GameState.languageId));
                            } else {
                                drawTextItem(g, rows, cols - 70, mode, entries[n], GLLib.formatNumber(myArr[0], GameState.languageId) + " +");
                                drawTextItem(g, rows, cols + 70, mode, entries[n], GLLib.formatNumber(myArr[1], GameState.languageId) + " +");
                            }
                        }
                    }
                    continue;
                case 26:
                    if (entries[n] != null) {
                        // Text comes from QuestManager using fields 7 and 12, and nothing is drawn
                        // when it is null or isItemHidden reports the entry hidden.
                        String text = QuestManager.getText(entries[n][7], entries[n][12]);
                        if (text != null && !isItemHidden(1, rows, entries[n])) {
                            SpriteFrame spf = GameState.fonts[entries[n][8]];
                            // The font's palette is saved, reset to 0, and switched to field 9
                            // only when that index is in range. It is restored after drawing, so
                            // later users of this shared font see their own palette.
                            int tmpFMIdx = spf.getPalette();
                            spf.setPalette(0);
                            if (entries[n][9] >= 0 && entries[n][9] < spf.getPaletteCount()) {
                                spf.setPalette(entries[n][9]);
                            }
                            int anchorX;
                            int anchorY;
                            int anchor;
                            // Field 10 gives horizontal alignment inside a box of width field 5: 0
                            // anchors left at cols, 1 centres at cols plus half the width, 2
                            // anchors right at cols plus the width. Example: cols 20, width 100,
                            // alignment 1 gives anchorX 70 with anchor bit 1.
                            switch (entries[n][10]) {
                                case 0:
                                    anchor = 4;
                                    anchorX = cols;
                                    break;
                                case 1:
                                    anchor = 1;
                                    anchorX = cols + (entries[n][5] >> 1);
                                    break;
                                case 2:
                                    anchor = 8;
                                    anchorX = cols + entries[n][5];
                                    break;
                                default:
                                    anchor = 0;
                                    anchorX = cols;
                                    break;
                            }
                            // Field 11 does the same vertically with height field 6 and bits 16, 2
                            // and 32. Any other value leaves y at mode and adds no vertical bit.
                            switch (entries[n][11]) {
                                case 0:
                                    anchor |= 16;
                                    anchorY = mode;
                                    break;
                                case 1:
                                    anchor |= 2;
                                    anchorY = mode + (entries[n][6] >> 1);
                                    break;
                                case 2:
                                    anchor |= 32;
                                    anchorY = mode + entries[n][6];
                                    break;
                                default:
                                    anchorY = mode;
                                    break;
                            }
                            // Wrapping uses the box width and height, and fields 1 and 2 are added
                            // as offsets to the anchored point.
                            spf.drawText(g, text, spf.wrapText(text, entries[n][5], entries[n][6]), anchorX + entries[n][1], anchorY + entries[n][2], 0, 999, anchor);
                            spf.setPalette(tmpFMIdx);
                        }
                    }
                    continue;
                case 27:
                    // On screens 16 and 18, an entry with field 5 equal to 11 and field 7 equal to
                    // 0 shows record field 30 as a value. Other entries draw as plain widgets.
                    if (rows == 16) {
                        if (entries[n][5] == 11 && entries[n][7] == 0) {
                            drawItemValue(g, rows, cols, mode, entries[n], QuestManager.records[QuestManager.currentIndex][30]);
                        } else {
                            drawWidget(g, rows, cols, mode, entries[n]);
                        }
                    } else if (rows == 17) {
                        boolean draw = true;
                        // On screen 17, field 16 indexes into the record, and the entry draws only
                        // when it is negative or below record field 9. The pair 8/2 draws only
                        // when record[index + 2] is 5, and is never drawn for a negative index.
                        // The pair 8/1 is hidden when getEntryState returns -2. Example: index 3
                        // with record field 9 at 5 passes, and 8/2 then checks record field 5.
                        int everyType = entries[n][16];
                        short numb = entries[n][5];
                        short numb2 = entries[n][7];
                        if (everyType < 0 || QuestManager.records[QuestManager.currentIndex][9] > everyType) {
                            if (numb == 8 && numb2 == 2) {
                                draw = false;
                                if (everyType >= 0) {
                                    if (QuestManager.records[QuestManager.currentIndex][everyType + 2] == 5) {
                                        draw = true;
                                    }
                                }
                            } else if (numb == 8 && numb2 == 1) {
                                if (QuestManager.getEntryState(QuestManager.currentIndex, everyType) == -2) {
                                    draw = false;
                                }
                            } else if (numb == 53) {
                                // Kind 53 draws an icon from iconIds and iconFrames instead of the
                                // widget and skips it when the id is -1. A negative index also
                                // gives id -1.
                                int stage1 = everyType >= 0 ? QuestManager.iconIds[everyType] : -1;
                                int stage2 = everyType >= 0 ? QuestManager.iconFrames[everyType] : 0;
                                if (stage1 != -1) {
                                    drawIconFrame(g, rows, cols, mode, entries[n], stage1, stage2, -1);
                                }
                                draw = false;
                            }
                            if (draw) {
                                drawWidget(g, rows, cols, mode, entries[n]);
                            }
                        }
                    } else if (rows == 18) {
                        if (entries[n][5] == 11 && entries[n][7] == 0) {
                            drawItemValue(g, rows, cols, mode, entries[n], QuestManager.records[QuestManager.currentIndex][30]);
                        } else if (entries[n][5] == 38 && entries[n][7] == 46) {
                            int stage2 = GameState.decode(QuestManager.records[QuestManager.currentIndex][27]);
                            int stage3 = GameState.decode(QuestManager.records[QuestManager.currentIndex][28]);
                            int g2 = 0;
                            int[] myArr = new int[3];
                            if (stage2 > 0) {
                                myArr[g2] = 48;
                                g2++;
                            }
                            if (stage3 > 0) {
                                myArr[g2] = 46;
                                g2++;
                            }
                            if (g2 == 1) {
                                drawItemValue(g, rows, cols, mode, entries[n], myArr[0]);
                            } else if (g2 == 2) {
                                drawItemValue(g, rows, cols - 70, mode, entries[n], myArr[0]);
                                drawItemValue(g, rows, cols + 70, mode, entries[n], myArr[1]);
                            }
                        } else {
                            drawWidget(g, rows, cols, mode, entries[n]);
                        }
                    }
                    continue;
                case 28:
                    // For screen 18 entry 10 while highlightSlot is set, drawing goes into layer 9
                    // with blend settings 2 and 64. The same test is repeated after drawing to
                    // close that layer.
                    if (rows == 18 && n == 10 && GameState.highlightSlot) {
                        GLLib.beginLayer(9);
                        GLLib.setLayerBlend(9, 2, 64);
                    }
                    // The 38/37 entry uses the same record field 31 and field 1 test as kind 24.
                    // Other entries skip index 10 while tutorialStep is between 1 and 12.
                    if (entries[n][5] == 38 && entries[n][7] == 37) {
                        if (QuestManager.records[QuestManager.currentIndex][31] > 0 && QuestManager.records[QuestManager.currentIndex][1] != 5) {
                            drawOverlayWidget(g, rows, cols, mode, entries[n]);
                        }
                    } else if (!(GameState.tutorialStep > 0 && GameState.tutorialStep < 13 && n == 10)) {
                        drawOverlayWidget(g, rows, cols, mode, entries[n]);
                    }
                    if (rows == 18 && n == 10 && GameState.highlightSlot) {
                        GLLib.endLayer(9);
                    }
                    continue;
            }
        }
    }

    /**
     * A grid of animated objects indexed by entry fields 5 and 6 and read by flushCell. It starts
     * null.
     */
    private static SoundManager[][] sprites = null;

    /**
     * Stores the flag and position for later use, shows layer 9 and sets GameState flag 25, and
     * also sets flag 23 when multiSession is on.
     */
    private static void enterMode(boolean flag, int x, int y) {
        savedFlag = flag;
        actionX = x;
        actionY = y;
        GameState.setLayerVisible(9, true);
        GameState.setFlag(25, 1);
        if (ScreenFlags.multiSession) {
            GameState.setFlag(23, 1);
        }
    }

    /**
     * Rectangle x, y, width, height filled by placeItemSprite and narrowed in place by the bar
     * cases of drawByType before it is passed to setClip.
     */
    private static int[] bufferSlots = new int[4];
    private static boolean savedFlag = true;
    /**
     * Stay at -1 until enterMode stores a position.
     */
    private static int actionX = -1, actionY = -1;

    /**
     * Advances the animation stored at fields 5 and 6 by the frame delta. A null entry or an empty
     * cell is ignored.
     */
    private static void flushCell(short[] spriteEntry) {
        if (spriteEntry == null) return;
        if (sprites[spriteEntry[5]][spriteEntry[6]] != null) {
            sprites[spriteEntry[5]][spriteEntry[6]].advanceFrame(GLLib.frameDelta);
        }
    }

    /**
     * Working copy reused for every stamped frame, so each drawFrames iteration overwrites the
     * previous copy.
     */
    private static short[] scratchSprite = new short[18];

    /**
     * Chooses a block of frameTable rows and, for each row, copies the entry, adds the row's first
     * two values to x and y, and replaces field 7 with the third. For stIdx 7, an extracted param
     * value of 5 or 6 picks block 2 or 3, and any other value picks block 1. For stIdx 3, value 3
     * picks block 3, value 1 picks block 8, and any other value draws nothing. Example: row {3,
     * -2, 14} on an entry at 10,20 draws a copy at 13,18 with field 7 set to 14.
     */
    private static void drawFrames(ad g, int rows, int cols, int mode, short[] spriteEntry, int stIdx, int param) {
        int index = 0, frameSize = 0;
        try {
            switch (stIdx) {
                case 7:
                    switch (BitField.extract(param, 9)) {
                        case 5:
                            index = 2;
                            break;
                        case 6:
                            index = 3;
                            break;
                        default:
                            index = 1;
                            break;
                    }
                    frameSize = frameTable[index].length;
                    for (int j = 0; j < frameSize; j++) {
                        GLLib.arrayCopy(spriteEntry, 0, scratchSprite, 0, spriteEntry.length);
                        // The sum is cast back to short, so results outside the short range wrap.
                        scratchSprite[1] = (short) (scratchSprite[1] + (0 + frameTable[index][j][0]));
                        scratchSprite[2] = (short) (scratchSprite[2] + (0 + frameTable[index][j][1]));
                        scratchSprite[7] = frameTable[index][j][2];
                        drawWidget(g, rows, cols, mode, scratchSprite);
                    }
                    break;
                case 3:
                    int bits = BitField.extract(param, 9);
                    if (bits == 3) {
                        frameSize = frameTable[3].length;
                        for (int j = 0; j < frameSize; j++) {
                            GLLib.arrayCopy(spriteEntry, 0, scratchSprite, 0, spriteEntry.length);
                            scratchSprite[1] = (short) (scratchSprite[1] + (0 + frameTable[3][j][0]));
                            scratchSprite[2] = (short) (scratchSprite[2] + (0 + frameTable[3][j][1]));
                            scratchSprite[7] = frameTable[3][j][2];
                            drawWidget(g, rows, cols, mode, scratchSprite);
                        }
                    } else if (bits == 1) {
                        frameSize = frameTable[8].length;
                        for (int j = 0; j < frameSize; j++) {
                            GLLib.arrayCopy(spriteEntry, 0, scratchSprite, 0, spriteEntry.length);
                            scratchSprite[1] = (short) (scratchSprite[1] + frameTable[8][j][0]);
                            scratchSprite[2] = (short) (scratchSprite[2] + frameTable[8][j][1]);
                            scratchSprite[7] = frameTable[8][j][2];
                            drawWidget(g, rows, cols, mode, scratchSprite);
                        }
                    }
                    break;
                default:
                    frameSize = frameTable[stIdx].length;
                    for (int j = 0; j < frameSize; j++) {
                        GLLib.arrayCopy(spriteEntry, 0, scratchSprite, 0, spriteEntry.length);
                        scratchSprite[1] = (short) (scratchSprite[1] + (0 + frameTable[stIdx][j][0]));
                        scratchSprite[2] = (short) (scratchSprite[2] + (0 + frameTable[stIdx][j][1]));
                        scratchSprite[7] = frameTable[stIdx][j][2];
                        drawWidget(g, rows, cols, mode, scratchSprite);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Caption text with the final flag fixed at false.
     */
    private static void drawCaption(ad g, int rows, int cols, int mode, short[] spriteEntry, String text) {
        drawCaptionText(g, rows, cols, mode, spriteEntry, text, false);
    }

    private static void drawCaptionBox(ad g, int rows, int cols, int mode, short[] spriteEntry, String text, boolean flag) {
        drawTextBox(g, rows, cols, mode, spriteEntry, text, null, 100, flag);
    }

    /**
     * Horizontal shifts applied to HUD kinds 1, 2 and 3 respectively, and only when compactHud is
     * off.
     */
    public static final int[] altOffsets = {20, 50, 83};
    /**
     * Blocks of {dx, dy, replacement field 7} rows used by drawFrames, indexed by block number.
     */
    private static short[][][] frameTable;

    /**
     * Dispatches one HUD entry on field 7. Several kinds are drawn only in or outside state 26 or
     * in compact HUD mode, and unlisted kinds draw plainly.
     */
    private static void drawByType(ad g, int rows, int cols, int mode, short[] spriteEntry) {
        switch (spriteEntry[7]) {
            case 5:
                // Kind 5 is wrapped between beginFrame and endLayer(9) when the fight menu is
                // layered.
                if (GameState.layeredFightMenu) {
                    beginFrame();
                }
                drawWidget(g, rows, cols, mode, spriteEntry);
                if (GameState.layeredFightMenu) {
                    GLLib.endLayer(9);
                }
                break;
            case 1:
            case 2:
                // Kinds 1 and 2 get the same wrapping when the HUD is layered. Kind 2 shows the
                // widget in cash-widget mode and item value 12 otherwise.
                if (GameState.isHudLayered()) {
                    beginFrame();
                }
                if (spriteEntry[7] == 1) {
                    drawWidget(g, rows, cols + (GameState.compactHud ? 0 : altOffsets[0]), mode, spriteEntry);
                } else if (spriteEntry[7] == 2) {
                    if (GameState.cashWidgetMode) {
                        drawWidget(g, rows, cols + (GameState.compactHud ? 0 : altOffsets[1]), mode, spriteEntry);
                    } else {
                        drawItemValue(g, rows, cols + (GameState.compactHud ? 0 : altOffsets[1]), mode, spriteEntry, 12);
                    }
                }
                if (GameState.isHudLayered()) {
                    GLLib.endLayer(9);
                }
                break;
            case 6:
                // Kind 6 draws only when the decoded bar value is positive. Example: value 50,
                // maximum 200 gives 6400 / 200 = 32, and a full width of 80 becomes (32 * 80) >> 7
                // = 20. The min call keeps the width from exceeding the full rectangle when the
                // value is above the maximum.
                if (GameState.decode(GameState.barValue) > 0) {
                    placeItemSprite(cols, mode, spriteEntry, spriteEntry[5], spriteEntry[7], bufferSlots, true);
                    // clip the bar to its filled fraction (in 1/128 steps)
                    int stage1 = (GameState.decode(GameState.barValue) << 7) / GameState.barMaxByLevel[GameState.decode(GameState.barLevel)];
                    bufferSlots[2] = GLLib.min((stage1 * bufferSlots[2]) >> 7, bufferSlots[2]);
                    GLLib.setClip(GLLib.graphics, bufferSlots[0], bufferSlots[1], bufferSlots[2], bufferSlots[3]);
                    drawWidget(g, rows, cols, mode, spriteEntry);
                    // The clip is reset to the full screen before the value is drawn at the filled
                    // edge, cols plus the clipped width.
                    GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    drawItemValue(g, rows, cols + bufferSlots[2], mode, spriteEntry, 7);
                }
                break;
            case 8:
                // Kind 8 is a second bar drawn only in compact HUD mode outside state 26. Its
                // maximum comes from a table indexed by the decoded level minus one, whereas kind
                // 6 uses the level directly.
                if (GameState.compactHud && GameState.currentState != 26) {
                    if (GameState.decode(GameState.secondaryBarValue) > 0) {
                        placeItemSprite(cols, mode, spriteEntry, spriteEntry[5], spriteEntry[7], bufferSlots, true);
                        int stage1 = (GameState.decode(GameState.secondaryBarValue) << 7) / GameState.secondaryBarMaxByLevel[GameState.decode(GameState.barLevel) - 1];
                        bufferSlots[2] = GLLib.min((stage1 * bufferSlots[2]) >> 7, bufferSlots[2]);
                        GLLib.setClip(GLLib.graphics, bufferSlots[0], bufferSlots[1], bufferSlots[2], bufferSlots[3]);
                        drawWidget(g, rows, cols, mode, spriteEntry);
                        GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        drawItemValue(g, rows, cols + bufferSlots[2], mode, spriteEntry, 9);
                    }
                }
                break;

            case 11:
                // Kind 11 appears only in state 26, moved 285 left and 97 down.
                if (GameState.currentState == 26) {
                    drawWidget(g, rows, cols - 285, mode + 97, spriteEntry);
                }
                break;

            case 3:
                drawWidget(g, rows, cols + (GameState.compactHud ? 0 : altOffsets[2]), mode, spriteEntry);
                break;
            case 10:
                if (GameState.currentState == 26) {
                    drawWidget(g, rows, cols, mode, spriteEntry);
                }
                break;
            case 4:
            case 32:
                // Kinds 4 and 32 appear only in compact HUD mode outside state 26.
                if (GameState.compactHud && GameState.currentState != 26) {
                    drawWidget(g, rows, cols, mode, spriteEntry);
                }
                break;
            case 24:
                if (GameState.currentState != 26) {
                    // While the blink is on outside state 26, the value cycles through 24 to 27
                    // and changes every two frames. Example: frameCounter 5 gives 5 / 2 = 2, and 2
                    // % 4 = 2, so value 26 is drawn.
                    if (GameState.isBlinkOn()) {
                        switch ((GameState.frameCounter / 2) % 4) {
                            case 0:
                                drawItemValue(g, rows, cols, mode, spriteEntry, 24);
                                break;
                            case 1:
                                drawItemValue(g, rows, cols, mode, spriteEntry, 25);
                                break;
                            case 2:
                                drawItemValue(g, rows, cols, mode, spriteEntry, 26);
                                break;
                            case 3:
                                drawItemValue(g, rows, cols, mode, spriteEntry, 27);
                                break;
                        }
                    }
                }
                break;
            default:
                drawWidget(g, rows, cols, mode, spriteEntry);
                break;
        }
    }

}
