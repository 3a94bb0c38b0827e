package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.ad;

/**
 * Draws the rows of a panel table. Each row is a short[], and column 0 selects the kind of row.
 * Some branches write back into the row or into actionTable, so those changes persist into later
 * frames.
 */
public final class ElementPanel implements DeviceFlags, LayoutConstants {

    private static short[][][] actionTable = null;
    private static Sprite[][] cells = null;
    public static boolean autoSave = true;
    private static boolean dialogOpen;

    /**
     * Walks every row of as in order and draws the ones whose kind and condition allow it. i, j
     * and k are passed through to the draw helpers unchanged, except where a branch shifts one of
     * them. A null table draws nothing. Rows where isTabAt is true are skipped, and so are unknown
     * kinds.
     */
    private static void drawItems(ad graphics, int i, int j, int k, short[][] as) {
        if (as == null) {
            return;
        }
        // l is the index of the first visible list entry: listLength - listMarker, or 0 when there
        // is no marker (-1). A negative result is clamped to 0. For example, listLength 10 and
        // listMarker 4 give l = 6. Rows for the six visible slots read indexes l to l + 5, so the
        // slot arrays must be at least that long.
        int l = GameState.listMarker != -1 ? GameState.listLength - GameState.listMarker : 0;
        if (l < 0) {
            l = 0;
        }
        for (int i1 = 0; i1 < as.length; i1++) {
            if (!isTabAt(i1)) {
                switch (as[i1][0]) {
                    case 21: // '\025'
                        // Each kind keeps its condition in a different column: 11 for kind 21, 12
                        // for kinds 22 and 23, 14 for kinds 24 and 25, and 17 for kinds 27 and 28.
                        if (GameState.isConditionMet(as[i1][11])) {
                            drawHitBox(graphics, i, j, k, as[i1]);
                        }
                        break;

                    case 22: // '\026'
                        if (GameState.isConditionMet(as[i1][12])) {
                            drawFrameItem(graphics, i, j, k, as[i1]);
                        }
                        break;

                    case 23: // '\027'
                        if (GameState.isConditionMet(as[i1][12])) {
                            drawFrameItemAlt(graphics, i, j, k, as[i1]);
                        }
                        break;

                    case 24: { // '\030'
                        // The condition word is split into a 12-bit id (low bits) and a 4-bit
                        // group (top nibble). A row is still drawn when its condition fails, as
                        // long as the id bits are zero and the group equals getConditionGroup().
                        // So 0x2000 with current group 0x2000 is drawn, but 0x2005 is not.
                        int i2 = as[i1][14] & ~0xf000;
                        int j2 = as[i1][14] & 0xf000;
                        if (!GameState.isConditionMet(as[i1][14]) && (i2 != 0 || j2 != GameState.getConditionGroup())) {
                            break;
                        }
                        // Column 13 holds the content id that selects what text this row shows.
                        short word0 = as[i1][13];
                        // 44 and 45 draw their text and then go on to the generic draw at the end
                        if (word0 == 44) {
                            // This writes -1 into column 11 of the shared row, not into a copy, so
                            // the value stays in the table after this frame.
                            as[i1][11] = -1;
                            // Price text: the formatted amount, a newline, then string 16386.
                            // Languages 12 and 10 replace the second line with a fixed word
                            // instead of the string-table entry.
                            String s = "" + GLLib.formatNumber(1400L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s = "" + GLLib.formatNumber(1400L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s = "" + GLLib.formatNumber(1400L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                        }
                        if (word0 == 45) {
                            as[i1][11] = -1;
                            String s = "" + GLLib.formatNumber(8400L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s = "" + GLLib.formatNumber(8400L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s = "" + GLLib.formatNumber(8400L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                        }
                        // Unlike 44 and 45, ids 4113 and 4114 stop after their own text and skip
                        // the generic draw.
                        if (word0 == 4113) {
                            as[i1][11] = -1;
                            String s2 = "" + GLLib.formatNumber(16800L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s2 = "" + GLLib.formatNumber(16800L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s2 = "" + GLLib.formatNumber(16800L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s2);
                            break;
                        }
                        if (word0 == 4114) {
                            as[i1][11] = -1;
                            String s3 = "" + GLLib.formatNumber(28000L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s3 = "" + GLLib.formatNumber(28000L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s3 = "" + GLLib.formatNumber(28000L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s3);
                            break;
                        }
                        // Ids 38, 39, 4101, 4102, 8198 and 8199 show visible slots l to l + 5, but
                        // only once listReady is set. A slot whose base value is 0 shows nothing.
                        // Otherwise the current value is drawn after two spaces.
                        if (word0 == 38 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l]);
                            }
                            // The elapsed time is recorded only once: the flag is cleared right
                            // after. It is divided by 1000 first, so 65432 is recorded as 65. This
                            // runs whenever slot l is drawn with the list ready, even when its
                            // base value is 0.
                            if (GameState.timerPending) {
                                GameState.elapsedTime = GLLib.getTime() - GameState.timerStart;
                                GameState.recordStat(108494, GameState.toStatValue(GameState.elapsedTime / 1000L));
                                GameState.timerPending = false;
                            }
                            break;
                        }
                        if (word0 == 39 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l + 1] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 1]);
                            }
                            break;
                        }
                        if (word0 == 4101 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.getDisplayMode() == 1) {
                                String label = GameState.secondaryLabel;
                            }
                            if (GameState.baseValues[l + 2] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 2]);
                            }
                            break;
                        }
                        if (word0 == 4102 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l + 3] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 3]);
                            }
                            break;
                        }
                        if (word0 == 8198 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l + 4] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 4]);
                            }
                            break;
                        }
                        if (word0 == 8199 && GameState.listReady) {
                            as[i1][11] = -1;
                            if (GameState.baseValues[l + 5] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 5]);
                            }
                            break;
                        }
                        // Ids 8224 to 8229 do not wait for listReady. A nonzero base value is
                        // drawn as text. A positive base value also gets a counter. A zero base
                        // value falls back to the current value after two spaces.
                        if (word0 == 8224) {
                            if (GameState.baseValues[l] != 0) {
                                String s7 = "" + GameState.baseValues[l];
                                drawTextItem(graphics, i, j, k, as[i1], s7);
                                if (GameState.baseValues[l] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l], s7, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l]);
                            }
                            break;
                        }
                        if (word0 == 8225) {
                            if (GameState.baseValues[l + 1] != 0) {
                                String s8 = "" + GameState.baseValues[l + 1];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s8);
                                if (GameState.baseValues[l + 1] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 1], s8, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 1]);
                            }
                            break;
                        }
                        if (word0 == 8226) {
                            if (GameState.baseValues[l + 2] != 0) {
                                String s9 = "" + GameState.baseValues[l + 2];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s9);
                                if (GameState.baseValues[l + 2] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 2], s9, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 2]);
                            }
                            break;
                        }
                        if (word0 == 8227) {
                            if (GameState.baseValues[l + 3] != 0) {
                                String s10 = "" + GameState.baseValues[l + 3];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s10);
                                if (GameState.baseValues[l + 3] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 3], s10, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 3]);
                            }
                            break;
                        }
                        if (word0 == 8228) {
                            if (GameState.baseValues[l + 4] != 0) {
                                String s11 = "" + GameState.baseValues[l + 4];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s11);
                                if (GameState.baseValues[l + 4] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 4], s11, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 4]);
                            }
                            break;
                        }
                        if (word0 == 8229) {
                            if (GameState.baseValues[l + 5] != 0) {
                                String s12 = "" + GameState.baseValues[l + 5];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s12);
                                if (GameState.baseValues[l + 5] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 5], s12, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 5]);
                            }
                            break;
                        }
                        // Ids 46, 47, 4115 and 4116 show getAmount of 4, 6, 11 and 12 followed by
                        // string 16385. Languages 12 and 10 use a fixed word instead.
                        if (word0 == 46) {
                            as[i1][11] = -1;
                            String s = "" + GameState.getAmount(4) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s = "" + GameState.getAmount(4) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s = "" + GameState.getAmount(4) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                            break;
                        }
                        if (word0 == 47) {
                            as[i1][11] = -1;
                            String s = "" + GameState.getAmount(6) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s = "" + GameState.getAmount(6) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s = "" + GameState.getAmount(6) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                            break;
                        }
                        if (word0 == 4115) {
                            as[i1][11] = -1;
                            String s2 = "" + GameState.getAmount(11) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s2 = "" + GameState.getAmount(11) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s2 = "" + GameState.getAmount(11) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s2);
                            break;
                        }
                        if (word0 == 4116) {
                            as[i1][11] = -1;
                            String s5 = "" + GameState.getAmount(12) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s5 = "" + GameState.getAmount(12) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s5 = "" + GameState.getAmount(12) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s5);
                            break;
                        }
                        // The title at slot l + n decides whether a name is shown. The name itself
                        // is read at listOffset + l + n, so slotNames must cover the offset range.
                        // Only ids 36 and 37 wait for listReady; 4103 to 4104 and 8200 to 8201
                        // read the arrays at once.
                        if (word0 == 36) {
                            if (GameState.listReady) {
                                String s13 = GameState.slotTitles[l] != null && !GameState.slotTitles[l].equals("")
                                        ? GameState.slotNames[GameState.listOffset + l] : "";
                                drawTextItem(graphics, i, j, k, as[i1], s13);
                            }
                            break;
                        }
                        if (word0 == 37) {
                            if (GameState.listReady) {
                                String s14 = GameState.slotTitles[l + 1] != null && !GameState.slotTitles[l + 1].equals("")
                                        ? GameState.slotNames[l + 1 + GameState.listOffset] : "";
                                drawTextItem(graphics, i, j, k, as[i1], s14);
                            }
                            break;
                        }
                        if (word0 == 4103) {
                            String s15 = GameState.slotTitles[l + 2] != null && !GameState.slotTitles[l + 2].equals("")
                                    ? GameState.slotNames[l + 2 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s15);
                            break;
                        }
                        if (word0 == 4104) {
                            String s16 = GameState.slotTitles[l + 3] != null && !GameState.slotTitles[l + 3].equals("")
                                    ? GameState.slotNames[l + 3 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s16);
                            break;
                        }
                        if (word0 == 8200) {
                            String s17 = GameState.slotTitles[l + 4] != null && !GameState.slotTitles[l + 4].equals("")
                                    ? GameState.slotNames[l + 4 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s17);
                            break;
                        }
                        if (word0 == 8201) {
                            String s18 = GameState.slotTitles[l + 5] != null && !GameState.slotTitles[l + 5].equals("")
                                    ? GameState.slotNames[l + 5 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s18);
                            break;
                        }
                        if (word0 == 34) {
                            drawTextItem(graphics, i, j, k, as[i1], GLLib.formatNumber(GameState.currentAmount, GameState.language));
                            break;
                        }
                        // One " + name" is appended per item of the selected slot. For example,
                        // two items give " + A + B". No selected slot (-1), or no item array,
                        // leaves the list empty. String 16431 receives the amount and this list as
                        // its two parameters.
                        if (word0 == 31) {
                            String s19 = "";
                            int i3 = GameState.getSelectedSlot();
                            if (i3 != -1 && GameState.slotItems != null && GameState.slotItems[i3] != null) {
                                for (int k1 = 0; k1 < GameState.slotItems[i3].length; k1++) {
                                    s19 = s19 + " + " + getItemName(GameState.lookupId(GameState.slotItems[i3][k1]));
                                }
                            }
                            drawTextItem(graphics, i, j, k, as[i1], GLLib.formatString(GameState.getString(16431), new String[]{
                                GLLib.formatNumber(GameState.currentAmount, GameState.language), s19
                            }));
                            break;
                        }
                        if (word0 == 8209) {
                            int j3 = GameState.getSelectedSlot();
                            if (j3 != -1 && GameState.slotItems != null && GameState.slotItems[j3] != null) {
                                // Passing null as the text makes drawTextItem work from the row's
                                // own data.
                                drawTextItem(graphics, i, j, k, as[i1], null);
                            }
                            break;
                        }
                        // Ids 10 to 19 draw the single digit word0 - 10, so 13 draws "3".
                        if (word0 >= 10 && word0 <= 19) {
                            drawTextItem(graphics, i, j, k, as[i1], "" + (word0 - 10));
                            break;
                        }
                        // Ids 26 to 30 draw option texts 0 to 4.
                        if (word0 >= 26 && word0 <= 30) {
                            drawTextItem(graphics, i, j, k, as[i1], GameState.getOptionText(word0 - 26));
                            break;
                        }
                        // The letter drawn is word0 - 69 counted from 'A', so 69 draws "A" and 94
                        // draws "Z". The character comments on the cases show the id's own
                        // character value, not the letter that is drawn.
                        if (word0 >= 69 && word0 <= 94) {
                            String s20 = "";
                            switch (word0) {
                                case 69: // 'E'
                                    s20 = "A";
                                    break;

                                case 70: // 'F'
                                    s20 = "B";
                                    break;

                                case 71: // 'G'
                                    s20 = "C";
                                    break;

                                case 72: // 'H'
                                    s20 = "D";
                                    break;

                                case 73: // 'I'
                                    s20 = "E";
                                    break;

                                case 74: // 'J'
                                    s20 = "F";
                                    break;

                                case 75: // 'K'
                                    s20 = "G";
                                    break;

                                case 76: // 'L'
                                    s20 = "H";
                                    break;

                                case 77: // 'M'
                                    s20 = "I";
                                    break;

                                case 78: // 'N'
                                    s20 = "J";
                                    break;

                                case 79: // 'O'
                                    s20 = "K";
                                    break;

                                case 80: // 'P'
                                    s20 = "L";
                                    break;

                                case 81: // 'Q'
                                    s20 = "M";
                                    break;

                                case 82: // 'R'
                                    s20 = "N";
                                    break;

                                case 83: // 'S'
                                    s20 = "O";
                                    break;

                                case 84: // 'T'
                                    s20 = "P";
                                    break;

                                case 85: // 'U'
                                    s20 = "Q";
                                    break;

                                case 86: // 'V'
                                    s20 = "R";
                                    break;

                                case 87: // 'W'
                                    s20 = "S";
                                    break;

                                case 88: // 'X'
                                    s20 = "T";
                                    break;

                                case 89: // 'Y'
                                    s20 = "U";
                                    break;

                                case 90: // 'Z'
                                    s20 = "V";
                                    break;

                                case 91: // '['
                                    s20 = "W";
                                    break;

                                case 92: // '\\'
                                    s20 = "X";
                                    break;

                                case 93: // ']'
                                    s20 = "Y";
                                    break;

                                case 94: // '^'
                                    s20 = "Z";
                                    break;

                                default:
                                    break;
                            }
                            drawTextItem(graphics, i, j, k, as[i1], s20);
                            break;
                        }
                        // resultCode is mapped to a string id. 30 and 40 share one message. Any
                        // code not listed falls back to the same message as -1.
                        if (word0 == 40) {
                            int l3;
                            switch (GameState.resultCode) {
                                case 30: // '\036'
                                case 40: // '('
                                    l3 = 16424;
                                    break;

                                case 7: // '\007'
                                    l3 = 16422;
                                    break;

                                case 8: // '\b'
                                    l3 = 16423;
                                    break;

                                case -14:
                                    l3 = 13523;
                                    break;

                                case -10:
                                    l3 = 13501;
                                    break;

                                case -9:
                                    l3 = 13500;
                                    break;

                                case -7:
                                    l3 = 13499;
                                    break;

                                case -6:
                                    l3 = 13498;
                                    break;

                                case -5:
                                    l3 = 13497;
                                    break;

                                case -4:
                                    l3 = 13496;
                                    break;

                                case -2:
                                    l3 = 13495;
                                    break;

                                case -1:
                                    l3 = 13494;
                                    break;

                                case -99999:
                                    l3 = 16425;
                                    break;

                                default:
                                    l3 = 13494;
                                    break;
                            }
                            drawTextItem(graphics, i, j, k, as[i1], GameState.getString(l3));
                            break;
                        }
                        if (word0 == 43) {
                            if (GameState.currentAmount > 0) {
                                int amount = GameState.currentAmount;
                            }
                            String s21;
                            // Display mode 1 shows only the primary label, or the secondary label
                            // when the primary is null. Other modes join the two as
                            // "primary/secondary". The extra label is passed as a second format
                            // parameter only when it is present.
                            if (GameState.getDisplayMode() == 1) {
                                s21 = GameState.primaryLabel;
                                if (s21 == null) {
                                    s21 = GameState.secondaryLabel;
                                }
                            } else {
                                String s22 = GameState.primaryLabel;
                                s21 = s22 + "/" + GameState.secondaryLabel;
                            }
                            String s23 = GameState.extraLabel;
                            if (s23 != null) {
                                GameState state = GloftLBCR.gameState;
                                drawTextItem(graphics, i, j, k, as[i1], GLLib.formatString(GLLib.getLabelFormat(), new String[]{s21, s23}));
                            } else {
                                GameState state = GloftLBCR.gameState;
                                drawTextItem(graphics, i, j, k, as[i1], GLLib.formatString(GLLib.getLabelFormat(), new String[]{s21}));
                            }
                            break;
                        }
                        if (word0 >= 50 && word0 <= 53) {
                            if (((Object[]) null).length > word0 - 50) {
                                boolean selected = GameState.firstSelection == word0 - 50;
                                short savedF2 = as[i1][8];
                                if (selected) {
                                    as[i1][8] = 3;
                                }
                                drawTextItem(graphics, i, j, k, as[i1], (selected ? ">> " : "") + (String) null);
                                if (selected) {
                                    as[i1][8] = savedF2;
                                }
                            }
                            break;
                        }
                        if (word0 >= 54 && word0 <= 57) {
                            if (((Object[]) null).length > word0 - 54) {
                                boolean selected2 = GameState.secondSelection == word0 - 54;
                                short savedF3 = as[i1][8];
                                if (selected2) {
                                    as[i1][8] = 3;
                                }
                                drawTextItem(graphics, i, j, k, as[i1], (selected2 ? ">> " : "") + (String) null);
                                if (selected2) {
                                    as[i1][8] = savedF3;
                                }
                            }
                            break;
                        }
                        // Change of the current value against the base value, in percent
                        if (word0 == 8256 || word0 == 8257 || word0 == 8258 || word0 == 8259 || word0 == 8260 || word0 == 8261) {
                            int statIdx = word0 - 8256;
                            if (GameState.baseValues[l + statIdx] > 0) {
                                String delta;
                                // Language 17 puts "%" before a localized number and adds "+"
                                // after it when positive. Language 11 uses "%25", or "- %25" when
                                // negative, and prefixes "+" when positive, giving "+%25". Every
                                // other language gives "25%" with "+" prefixed when positive.
                                if (GameState.language == 17) {
                                    delta = "%" + GameState.localizeNumber(GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100);
                                    if (GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100 > 0) {
                                        delta += "+";
                                    }
                                } else {
                                    if (GameState.language == 11) {
                                        int pctRatio = GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100;
                                        if (pctRatio < 0) {
                                            delta = "- %" + GLLib.abs(pctRatio);
                                        } else {
                                            delta = "%" + pctRatio;
                                        }
                                    } else {
                                        delta = (GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100) + "%";
                                    }
                                    if (GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100 > 0) {
                                        delta = "+" + delta;
                                    }
                                }
                                drawTextItem(graphics, i, j, k, as[i1], delta);
                                // Clearing autoSave hides any later 4143 control row in this pass,
                                // since that row needs autoSave to be true. Nothing in this method
                                // sets it back to true.
                                autoSave = false;
                            }
                            break;
                        }
                        // A slot with a title shows the title followed by an aligned counter.
                        // Without a title, it shows the name shifted by 15 in k and no counter.
                        if (word0 == 8240 || word0 == 8241 || word0 == 8242 || word0 == 8243 || word0 == 8244 || word0 == 8245) {
                            int finBase = word0 - 8240;
                            String finLabel;
                            boolean hasFin = GameState.slotTitles[l + finBase] != null && !GameState.slotTitles[l + finBase].equals("");
                            if (hasFin) {
                                finLabel = GameState.slotTitles[l + finBase];
                            } else {
                                finLabel = GameState.slotNames[l + finBase];
                            }
                            drawTextItem(graphics, i, j, (hasFin ? k : k - 15), as[i1], finLabel);
                            if (hasFin) {
                                drawCounterAligned(graphics, 0, (hasFin ? GameState.slotTitles[l + finBase] : GameState.slotNames[l + finBase]), as[i1], false, 22);
                            }
                            break;
                        }
                        // Drawn only when the slot has an item array. Like the percent rows, this
                        // clears autoSave.
                        if (word0 == 8202 || word0 == 8203 || word0 == 8204 || word0 == 8205 || word0 == 8206 || word0 == 8207) {
                            int k2 = word0 - 8202;
                            if (GameState.slotItems[l + k2] != null) {
                                drawTextItem(graphics, i, j, k, as[i1], null);
                                autoSave = false;
                            }
                            break;
                        }
                        // When screenMode is not 1, ids 8210 and 8211 do not stop here. They go on
                        // to the generic draw at the end. The same applies to id 60 outside mode 4
                        // or with the feature off.
                        if (word0 == 8210 && 1 == GameState.screenMode) {
                            if (GameState.isAltMode()) {
                                drawTextItem(graphics, i, j, k, as[i1], GameState.detailText);
                            }
                            break;
                        }
                        if (word0 == 8211 && 1 == GameState.screenMode) {
                            if (GameState.noteText != null && !GameState.noteText.equals("")) {
                                drawTextItem(graphics, i, j, k, as[i1], GameState.noteText);
                            }
                            break;
                        }
                        if (word0 == 60 && GameState.screenMode == 4 && GameState.isFeatureEnabled()) {
                            drawTextItem(graphics, i, j, k, as[i1], GameState.getString(16439));
                            break;
                        }
                        // The discount index is word0 + l - 61 + 1. For example, 61 with l = 0
                        // asks for index 1, and 65 with l = 2 asks for index 7. Nothing is drawn
                        // in alt mode or when buildDiscountText returns null.
                        if (word0 == 61 || word0 == 62 || word0 == 63 || word0 == 64 || word0 == 65) {
                            if (!GameState.isAltMode() && buildDiscountText((word0 + l) - 61 + 1) != null) {
                                String s24 = buildDiscountText((word0 + l) - 61 + 1);
                                drawTextItem(graphics, i, j, k, as[i1], s24);
                            }
                            break;
                        }
                        // Id 4118 is never drawn as text.
                        if (word0 == 4118) {
                            break;
                        }
                        // Shows slotPercents directly, using the same per-language formatting as
                        // the percent-change rows. Only slots with a non-empty title are shown,
                        // and each one drawn clears autoSave.
                        if (word0 == 4144 || word0 == 4145 || word0 == 4146 || word0 == 4147 || word0 == 4148 || word0 == 4149) {
                            int l1 = word0 - 4144;
                            if (GameState.slotTitles[l1 + l] != null && !GameState.slotTitles[l1 + l].equals("")) {
                                String s25 = "";
                                if (GameState.language == 17) {
                                    s25 = "%" + GameState.localizeNumber(GameState.slotPercents[l1 + l]);
                                } else if (GameState.language == 11) {
                                    int pct = GameState.slotPercents[l1 + l];
                                    if (pct < 0) {
                                        s25 = "- %" + GLLib.abs(pct);
                                    } else {
                                        s25 = "%" + pct;
                                    }
                                } else {
                                    s25 = GameState.slotPercents[l1 + l] + "%";
                                }
                                drawTextItem(graphics, i, j, k, as[i1], s25);
                                autoSave = false;
                            }
                            break;
                        }
                        if (word0 == 4150 || word0 == 4151 || word0 == 4152 || word0 == 4153 || word0 == 4154 || word0 == 4155) {
                            int slot = word0 - 4150;
                            if (GameState.slotTitles[slot + l] != null && !GameState.slotTitles[slot + l].equals("")) {
                                drawTextItem(graphics, i, j, k, as[i1], null);
                            }
                            break;
                        }
                        if (word0 == 8262 || word0 == 8263 || word0 == 8264 || word0 == 8265 || word0 == 8266 || word0 == 8267) {
                            int statSlot = word0 - 8262;
                            if (GameState.baseValues[statSlot + l] > 0) {
                                drawTextItem(graphics, i, j, k, as[i1], null);
                            }
                            break;
                        }
                        // Id 4160 is hidden in screen modes 2 and 7. Id 4161 is shown only in
                        // those modes. Both are drawn 33 lower in k. Screen mode 11 hides every
                        // row that reaches this point.
                        if (word0 == 4160 && (GameState.screenMode == 2 || GameState.screenMode == 7)) {
                            break;
                        }
                        if (word0 == 4161 && (GameState.screenMode != 2 && GameState.screenMode != 7)) {
                            break;
                        }
                        if (GameState.screenMode == 11) {
                            break;
                        }
                        TextStyle txtStyle = GameState.textStyle;
                        if (word0 == 4161 || word0 == 4160) {
                            drawTextItem(graphics, i, j, k - 33, as[i1], null);
                        } else {
                            drawTextItem(graphics, i, j, k, as[i1], null);

                        }
                        break;
                    }

                    // Counter rows skip the group fallback: a failed condition always hides them.
                    // They are also hidden in screen mode 11.
                    case 25: // '\031'
                        if (!GameState.isConditionMet(as[i1][14]) || GameState.screenMode == 11) {
                            break;
                        }
                        short word0 = as[i1][13];
                        if (word0 == 33) {
                            int j1 = GameState.getCounterValue(GameState.firstCounter);
                            // The first counter is capped at 7 digits (9999999) and the second,
                            // below, at 6 digits (999999).
                            if (j1 > 9999999) {
                                j1 = 9999999;
                            }
                            TextStyle txtStyle1 = GameState.textStyle;
                            drawTextItem(graphics, i, j, k, as[i1], "" + GLLib.formatNumber(j1, GameState.language));
                            break;
                        }
                        if (word0 == 32) {
                            int k1 = GameState.getCounterValue(GameState.secondCounter);
                            if (k1 > 999999) {
                                k1 = 999999;
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + GLLib.formatNumber(k1, GameState.language));
                        }
                        break;

                    case 27: { // '\033'
                        // Control rows keep their id in column 16. Id 4142 is hidden once
                        // listOffset >= listLength - 3; for example, listLength 10 hides it from
                        // offset 7 on. Id 4117 is never drawn. Id 4141 is hidden at offset 0.
                        if (as[i1][16] == 4142 && GameState.listOffset >= GameState.listLength - 3) {
                            break;
                        }
                        TextStyle txtStyle = GameState.textStyle;
                        if (as[i1][16] != 4117 && (as[i1][16] != 4141 || GameState.listOffset != 0)) {
                            // Id 8210 needs screen mode 1 and alt mode. Id 8213 needs alt mode. Id
                            // 8211 is hidden while noteText is null.
                            if (as[i1][16] == 8210
                                    ? 1 != GameState.screenMode || !GameState.isAltMode()
                                    : as[i1][16] == 8213 ? !GameState.isAltMode() : as[i1][16] == 8211 && GameState.noteText == null) {
                                break;
                            }
                            // Id 1 is hidden in screen modes 3, 6, 7 and 8.
                            if (as[i1][16] == 1
                                    && (GameState.screenMode == 3
                                    || GameState.screenMode == 6
                                    || GameState.screenMode == 7
                                    || GameState.screenMode == 8)) {
                                break;
                            }
                            if (as[i1][16] == 4117) {
                                if (GameState.screenMode == 11 || GameState.screenMode == 14 || GameState.screenMode == 3) {
                                    as[i1][12] = 0;
                                    as[i1][13] = 3;
                                    dialogOpen = true;
                                } else {
                                    as[i1][12] = 2;
                                    as[i1][13] = 4;
                                }
                            }
                            if (as[i1][16] == 61
                                    || as[i1][16] == 62
                                    || as[i1][16] == 63
                                    || as[i1][16] == 64
                                    || as[i1][16] == 65) {
                                // In screen mode 1, ids 61 to 65 follow the same visibility rule
                                // as their text rows. They are hidden in alt mode or when they
                                // have no discount text.
                                if (GameState.screenMode == 1
                                        && (GameState.isAltMode() || buildDiscountText((as[i1][16] + l) - 61 + 1) == null)) {
                                    break;
                                }
                            }
                            // Same id/group test as the text rows, but read from column 17.
                            int i2 = as[i1][17] & ~0xf000;
                            int j2 = as[i1][17] & 0xf000;
                            if (!GameState.isConditionMet(as[i1][17]) && (i2 != 0 || j2 != GameState.getConditionGroup())) {
                                break;
                            }
                            if ((as[i1][16] == 4141 || as[i1][16] == 4142) && GameState.screenMode != 1) {
                                break;
                            }
                            if (as[i1][16] == 4143) {
                                // Id 4143 is shown only in mode 1, while autoSave is still true,
                                // and with exactly 6 list entries. It then sets action code 14 in
                                // column 7 of the matching actionTable row. actionTable[i] must
                                // therefore have a row for every index of as.
                                if (GameState.screenMode != 1 || autoSave == false || GameState.listLength != 6) {
                                    break;
                                }
                                actionTable[i][i1][7] = 14;
                            } else if (as[i1][16] == 8256
                                    || as[i1][16] == 8257
                                    || as[i1][16] == 8258
                                    || as[i1][16] == 8259
                                    || as[i1][16] == 8260
                                    || as[i1][16] == 8261) {
                                // Ids 8256 to 8261 are shown only in mode 1, and only for a slot
                                // whose base value is positive.
                                if (GameState.screenMode != 1) {
                                    break;
                                }
                                int k2 = as[i1][16] - 8256;
                                if (GameState.baseValues[k2 + l] <= 0) {
                                    break;
                                }
                            } else if (as[i1][16] == 4144
                                    || as[i1][16] == 4145
                                    || as[i1][16] == 4146
                                    || as[i1][16] == 4147
                                    || as[i1][16] == 4148
                                    || as[i1][16] == 4149) {
                                if (GameState.screenMode != 1) {
                                    break;
                                }
                                int slot = as[i1][16] - 4144;
                                if (GameState.slotTitles[slot + l] == null || GameState.slotTitles[slot + l].equals("")) {
                                    break;
                                }
                            } else if (as[i1][16] == 12288
                                    || as[i1][16] == 12289
                                    || as[i1][16] == 12290
                                    || as[i1][16] == 12291
                                    || as[i1][16] == 12292
                                    || as[i1][16] == 12293) {
                                // Slot types 1 to 6 and their paired values 9010 to 9020 (in steps
                                // of 2) set action codes 4, 8, 9, 10, 11 and 12. Any other type
                                // leaves column 7 as it was.
                                int j4 = (as[i1][16] + l) - 12288;
                                switch (GameState.slotTypes[j4]) {
                                    case 1: // '\001'
                                    case 9010:
                                        actionTable[i][i1][7] = 4;
                                        break;
                                    case 2: // '\002'
                                    case 9012:
                                        actionTable[i][i1][7] = 8;
                                        break;
                                    case 3: // '\003'
                                    case 9014:
                                        actionTable[i][i1][7] = 9;
                                        break;
                                    case 4: // '\004'
                                    case 9016:
                                        actionTable[i][i1][7] = 10;
                                        break;
                                    case 5: // '\005'
                                    case 9018:
                                        actionTable[i][i1][7] = 11;
                                        break;
                                    case 6: // '\006'
                                    case 9020:
                                        actionTable[i][i1][7] = 12;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // In mode 6 with an item list, the control is moved back 60 per item
                            // from j. Each icon then advances by its frame width plus 20. For
                            // example, 3 items with j = 400 start the control at 220, and the
                            // first icon, 40 wide, is placed at column 1 + 280.
                            if (as[i1][16] == 8208 && GameState.screenMode == 6) {
                                GameState state = GloftLBCR.gameState;
                                if (GLLib.getItemList() != null) {
                                    GameState state1 = GloftLBCR.gameState;
                                    String[] as1 = GLLib.getItemList();
                                    int i3 = j;
                                    for (int k4 = 0; k4 < as1.length; k4++) {
                                        i3 -= 60;
                                    }

                                    drawControl(graphics, i, i3, k, as[i1]);
                                    for (int k4 = 0; k4 < as1.length; k4++) {

                                        int l4 = 53;
                                        // Icon sprites start at cell 53, offset by the item's
                                        // index.
                                        l4 += itemIndex(GameState.lookupId(as1[k4]));
                                        // A missing cell array or frame source returns from the
                                        // whole method, so later rows are not drawn this frame.
                                        if (cells[l4] == null) {
                                            GLLib.debugLog("GUI sprite1 null draw_spriteid " + l4);
                                            return;
                                        }
                                        if (cells[l4][0] == null) {
                                            GLLib.debugLog("GUI sprite2 null draw_spriteid " + l4);
                                            // An empty cell 0 is loaded on demand before it is
                                            // read again on the next line.
                                            getCachedSprite(l4, 1);
                                        }
                                        AnimatedSprite sprite = cells[l4][0].getFrameSource();
                                        if (sprite == null) {
                                            GLLib.debugLog("GUI sprite3 null draw_spriteid " + l4);
                                            return;
                                        }

                                        // Column 7 holds the frame index. The icon is centred
                                        // vertically by adding half its frame height.
                                        short word2 = as[i1][7];
                                        int i5 = sprite.getFrameWidth(word2);
                                        i3 += i5 + 20;

                                        int drawRX = as[i1][1] + i3;
                                        int drawRY = as[i1][2] + k + (sprite.getFrameHeight(word2) >> 1);
                                        sprite.paintFrame(graphics, word2, drawRX, drawRY, 0);

                                    }

                                    break;
                                }
                                drawControl(graphics, i, j, k, as[i1]);
                                break;
                            }
                            if (as[i1][16] == 8202
                                    || as[i1][16] == 8203
                                    || as[i1][16] == 8204
                                    || as[i1][16] == 8205
                                    || as[i1][16] == 8206
                                    || as[i1][16] == 8207) {
                                int l2 = as[i1][16] - 8202;
                                // Slot-item controls are drawn only when the item array exists and
                                // holds an entry for this slot.
                                if (GameState.slotItems != null && GameState.slotItems[l2 + l] != null) {
                                    drawControl(graphics, i, j, k, as[i1]);
                                }
                                break;
                            }
                            TextStyle txtStyle1 = GameState.textStyle;
                            if (i1 == 3) {
                                drawControl(graphics, i, j, k, as[i1]);
                                break;
                            }
                            drawControl(graphics, i, j, k, as[i1]);
                            break;
                        }
                        break;
                    }

                    case 28: // '\034'
                        // Ids 4097 and 4098 are never drawn as buttons.
                        if (as[i1][16] == 4097 || as[i1][16] == 4098) {
                            break;
                        }
                        // Id 41 is hidden, with column 10 set to 0, when config value 0 is set to
                        // anything but the two 2d names. Every other row gets column 10 set to 1
                        // before its checks.
                        if (as[i1][16] == 41 && GloftLBCR.gameState.getConfigValue(0) != null && !GloftLBCR.gameState.getConfigValue(0).equals("sms_2d") && !GloftLBCR.gameState.getConfigValue(0).equals("http_2d")) {
                            as[i1][10] = 0;
                            break;
                        }
                        as[i1][10] = 1;
                        // Id 67 adjusts columns 7, 10 and 14 in the table itself, from l and
                        // activeEntry. With l = 0 and no active entry it is hidden. With l > 0 and
                        // an active entry the columns are left as they were.
                        if (as[i1][16] == 67) {
                            if (l == 0 && GameState.activeEntry == -1) {
                                as[i1][10] = 0;
                                break;
                            }
                            if (l == 0 && GameState.activeEntry != -1) {
                                as[i1][7] = 21;
                                as[i1][10] = 0;
                                as[i1][14] = 0;
                            } else if (l > 0 && GameState.activeEntry == -1) {
                                as[i1][7] = 2;
                                as[i1][10] = 1;
                                as[i1][14] = 2;
                            }
                        }
                        // In screen mode 4, ids 8 and 9 are hidden while the feature is on, and id
                        // 58 while it is off.
                        if (GameState.screenMode == 4
                                && (as[i1][16] == 9 || as[i1][16] == 8)
                                && GameState.isFeatureEnabled()
                                || GameState.screenMode == 4
                                && as[i1][16] == 58
                                && !GameState.isFeatureEnabled()) {
                            break;
                        }
                        int i2 = as[i1][17] & ~0xf000;
                        int j2 = as[i1][17] & 0xf000;

                        if (!GameState.isConditionMet(as[i1][17]) && (i2 != 0 || j2 != GameState.getConditionGroup())) {
                            break;
                        }
                        // With one of the two 2d names, id 41 shows the stored "Cash" entry and
                        // draws nothing when that entry is null or empty. At l = 0 with no active
                        // entry it moves down by half the width of frame 2 of the sprite in column
                        // 5.
                        if (as[i1][16] == 41 && (GloftLBCR.gameState.getConfigValue(0).equals("sms_2d") || GloftLBCR.gameState.getConfigValue(0).equals("http_2d"))) {
                            String s = GLLib.readEntry(0, "Cash", "", 0);
                            if (s == null || s == "") {
                                break;
                            }
                            int rankY = j;
                            if (l == 0 && GameState.activeEntry == -1) {
                                rankY += cells[as[i1][5]][0].getFrameSource().getFrameWidth(2) / 2;
                            }
                            drawSpriteNamed(graphics, i, rankY, k, as[i1], -1, -1, -1, GameState.toDisplayText(s));
                            break;
                        }
                        if (as[i1][16] == 8212) {
                            // Id 8212 shows the pending count, substituted into string 16440, only
                            // while the count is above zero.
                            if (GameState.pendingCount > 0) {
                                drawSpriteNamed(graphics, i, j, k, as[i1], -1, -1, -1, GLLib.replaceParam(GameState.getString(16440), String.valueOf(GameState.pendingCount)));
                            }
                        } else {
                            boolean isMpHeader = as[i1][16] == 67;
                            boolean hideIconText = isMpHeader && (GloftLBCR.gameState.getConfigValue(0).equals("sms_2d") || GloftLBCR.gameState.getConfigValue(0).equals("http_2d"));
                            int btnX = i;
                            int btnY = j;
                            int btnZ = k;
                            // Id 67 without the 2d names moves up by half the width of frame 2 of
                            // its sprite, mirroring the downward shift used for id 41.
                            if (isMpHeader && !hideIconText) {
                                btnY -= cells[as[i1][5]][0].getFrameSource().getFrameWidth(2) / 2;
                            }
                            if (hideIconText) {
                                drawButton(graphics, btnX, btnY, btnZ, as[i1]);
                            } else {
                                drawButton(graphics, btnX, btnY, btnZ, as[i1]);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
