/*
 * Draws a list of layout commands at an offset, where field 0 of each command row selects its
 * kind: sprites, images, text labels, number labels, panels or buttons. Text commands branch on an
 * id in field 13, and panel and button commands on an id in field 16. Each branch builds its label
 * from shared GameState data such as reward counts and values, text overrides, discounts, money
 * and balances. A per-call slot base derived from GameState.firstSlot offsets every per-slot array
 * lookup. Several branches write back into the command rows (fields 7, 10, 11, 13, 14), into
 * commandTable and into the static isSfxOn flag, so the order of commands and of frames matters.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.ad;

public final class SceneRenderer implements DeviceFlags, LayoutConstants {
    /**
     * Command groups indexed as [group][command][field]. The panel branches write a frame number
     * into field 7 of the entry addressed by the x argument and the loop index, so the change
     * lasts beyond this call.
     */
    private static short[][][] commandTable = null;
    /**
     * Sprite groups indexed by sprite id, where entry 0 supplies the AnimationSet used for
     * drawing. The pending-items panel calls loadSpriteEntry to fill an empty entry 0, and stops
     * the whole draw if the group or its animation is null.
     */
    private static SoundLayer[][] spriteCache = null;
    /**
     * Starts true and is cleared whenever a discount, bonus-percent or linked-slot label or panel
     * is drawn. Panel 4143 is drawn only while the flag is still true, so that panel disappears
     * once any of those labels has been drawn, and nothing here sets the flag back to true.
     */
    public static boolean isSfxOn = true;
    private static boolean isHolding;

    // Draws the command groups at the given offset onto the screen.
    private static void drawCommands(ad g, int x, int y, int z, short[][] cmds) {
        // A null command list draws nothing and leaves all shared state untouched.
        if (cmds == null) {
            return;
        }

        // Slot base added to every per-slot index below. If firstSlot is -1 the base is 0,
        // otherwise it is totalSlots - firstSlot clamped at 0. Example: totalSlots 10 and
        // firstSlot 4 give 6, while firstSlot 12 gives -2, which is clamped to 0.
        int totalSlots = GameState.firstSlot != -1 ? GameState.totalSlots - GameState.firstSlot : 0;
        if (totalSlots < 0) {
            totalSlots = 0;
        }

        // Commands are handled in list order. A label earlier in the list can clear isSfxOn before
        // a later 4143 panel tests it, so reordering rows changes what is drawn.
        for (int i = 0; i < cmds.length; ++i) {
            // Rows for which isTabHit reports true are skipped entirely, whatever their kind.
            if (isTabHit(i)) {
                continue;
            }

            // Field 0 is the command kind. Kinds 21 to 25, 27 and 28 are handled, and any other
            // kind draws nothing.
            switch (cmds[i][0]) {
            case 21:
                // Sprites keep their visibility condition in field 11, while kinds 22 and 23 keep
                // it in field 12.
                if (GameState.checkCondition(cmds[i][11])) {
                    drawSprite(g, x, y, z, cmds[i]);
                }
                break;
            case 22:
                if (GameState.checkCondition(cmds[i][12])) {
                    paintSprite(g, x, y, z, cmds[i]);
                }
                break;
            case 23:
                if (GameState.checkCondition(cmds[i][12])) {
                    paintImage(g, x, y, z, cmds[i]);
                }
                break;
            case 24: {
                // Text element: the id at index 13 selects the text to show.
                int actsUntil = cmds[i][14] & ~0xf000;
                int tier = cmds[i][14] & 0xf000;
                // Tier gate: tier takes bits 12–15 of field 14 and actsUntil takes the remaining
                // bits. The text is skipped unless checkCondition passes, or actsUntil is zero and
                // the tier matches getTierCode(). Example: a field of 0x2000 gives actsUntil 0 and
                // tier 0x2000, so the text is shown whenever the tier code is 0x2000, even if the
                // condition fails.
                if (!GameState.checkCondition(cmds[i][14]) && (actsUntil != 0 || tier != GameState.getTierCode())) {
                    break;
                }
                short textId = cmds[i][13];
                // Ids 44, 45, 4113 and 4114 show a fixed amount (1400, 8400, 16800 or 28000)
                // formatted for the language, then a newline and text 16386. Languages 12 and 10
                // replace that second line with a literal word instead.
                if (textId == 44) {
                    // Sets field 11 of the command row itself to -1, so later frames and readers
                    // see the changed row.
                    cmds[i][11] = -1;
                    String str = GLLib.formatAmount(1400L, GameState.language) + '\n' + GameState.getText(16386);
                    // These checks run after the default string is built, so a matching language
                    // overwrites it, and language 10 is tested last.
                    if (GameState.language == 12) {
                        str = GLLib.formatAmount(1400L, GameState.language) + '\n' + "monet";
                    }
                    if (GameState.language == 10) {
                        str = GLLib.formatAmount(1400L, GameState.language) + '\n' + "\u043c\u043e\u043d\u0435\u0442";
                    }
                    drawLabel(g, x, y, z, cmds[i], str);
                    break;
                } else if (textId == 45) {
                    cmds[i][11] = -1;
                    String str = GLLib.formatAmount(8400L, GameState.language) + '\n' + GameState.getText(16386);
                    if (GameState.language == 12) {
                        str = GLLib.formatAmount(8400L, GameState.language) + '\n' + "monet";
                    }
                    if (GameState.language == 10) {
                        str = GLLib.formatAmount(8400L, GameState.language) + '\n' + "\u043c\u043e\u043d\u0435\u0442";
                    }
                    drawLabel(g, x, y, z, cmds[i], str);
                    break;
                }
                if (textId == 4113) {
                    cmds[i][11] = -1;
                    String str = GLLib.formatAmount(16800L, GameState.language) + '\n' + GameState.getText(16386);
                    if (GameState.language == 12) {
                        str = GLLib.formatAmount(16800L, GameState.language) + '\n' + "monet";
                    }
                    if (GameState.language == 10) {
                        str = GLLib.formatAmount(16800L, GameState.language) + '\n' + "\u043c\u043e\u043d\u0435\u0442";
                    }
                    drawLabel(g, x, y, z, cmds[i], str);
                    break;
                }
                if (textId == 4114) {
                    cmds[i][11] = -1;
                    String str = GLLib.formatAmount(28000L, GameState.language) + '\n' + GameState.getText(16386);
                    if (GameState.language == 12) {
                        str = GLLib.formatAmount(28000L, GameState.language) + '\n' + "monet";
                    }
                    if (GameState.language == 10) {
                        str = GLLib.formatAmount(28000L, GameState.language) + '\n' + "\u043c\u043e\u043d\u0435\u0442";
                    }
                    drawLabel(g, x, y, z, cmds[i], str);
                    break;
                }
                // Ids 38, 39, 4101, 4102, 8198 and 8199 each read one row (0 to 5) past the slot
                // base, and only when hasRewards is set. A value is drawn with two leading spaces
                // only when the matching count is nonzero, otherwise nothing is drawn.
                if (textId == 38 && GameState.hasRewards) {
                    cmds[i][11] = -1;
                    int[] values = GameState.rewardValues;
                    int base = GameState.textBase;
                    // Example: with slot base 6, id 38 reads rewardCounts[6] and rewardValues[6],
                    // and id 8199 reads index 11.
                    if (GameState.rewardCounts[totalSlots] != 0) {
                        drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots]);
                    }
                    // Runs at most once per pending timer. It measures the milliseconds since
                    // startTime, stores them as whole seconds in text 108494 and then clears
                    // timerPending. Example: 65432 ms elapsed passes 65 to formatSeconds.
                    if (GameState.timerPending) {
                        GameState.elapsedTime = GLLib.getTime() - GameState.startTime;
                        GameState.setText(108494, GameState.formatSeconds(GameState.elapsedTime / 1000L));
                        GameState.timerPending = false;
                    }
                    break;
                }
                if (textId == 39 && GameState.hasRewards) {
                    cmds[i][11] = -1;
                    int[] values = GameState.rewardValues;
                    int base = GameState.textBase;
                    if (GameState.rewardCounts[totalSlots + 1] != 0) {
                        drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 1]);
                    }
                    break;
                }
                if (textId == 4101 && GameState.hasRewards) {
                    cmds[i][11] = -1;
                    int[] values = GameState.rewardValues;
                    int base = GameState.textBase;
                    if (GameState.getNameMode() == 1) {
                        String name = GameState.nameShort;
                    }
                    if (GameState.rewardCounts[totalSlots + 2] != 0) {
                        drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 2]);
                    }
                    break;
                }
                if (textId == 4102 && GameState.hasRewards) {
                    cmds[i][11] = -1;
                    int[] values = GameState.rewardValues;
                    int base = GameState.textBase;
                    if (GameState.rewardCounts[totalSlots + 3] != 0) {
                        drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 3]);
                    }
                    break;
                }
                if (textId == 8198 && GameState.hasRewards) {
                    cmds[i][11] = -1;
                    int[] values = GameState.rewardValues;
                    int base = GameState.textBase;
                    if (GameState.rewardCounts[totalSlots + 4] != 0) {
                        drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 4]);
                    }
                    break;
                }
                if (textId == 8199 && GameState.hasRewards) {
                    cmds[i][11] = -1;
                    if (GameState.rewardCounts[totalSlots + 5] != 0) {
                        drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 5]);
                    }
                    break;
                }
                // Ids 8224 to 8229 map to rows 0 to 5. A nonzero count is shown as the count
                // itself, and a positive count also gets drawCountEffect. A zero count falls back
                // to the value with two leading spaces.
                if (textId == 8224) {
                    if (GameState.rewardCounts[totalSlots] != 0) {
                        String str = "" + GameState.rewardCounts[totalSlots];
                        drawLabel(g, x, y, z, cmds[i], str);
                        // A negative count is still drawn as text but gets no count effect.
                        if (GameState.rewardCounts[totalSlots] > 0) {
                            drawCountEffect(g, GameState.rewardCounts[totalSlots], str, cmds[i], false);
                        }
                        break;
                    }
                    drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots]);
                    break;
                }
                if (textId == 8225) {
                    if (GameState.rewardCounts[totalSlots + 1] != 0) {
                        String str = "" + GameState.rewardCounts[totalSlots + 1];
                        drawLabel(g, x, y, z, cmds[i], str);
                        if (GameState.rewardCounts[totalSlots + 1] > 0) {
                            drawCountEffect(g, GameState.rewardCounts[totalSlots + 1], str, cmds[i], false);
                        }
                        break;
                    }
                    drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 1]);
                    break;
                }
                if (textId == 8226) {
                    if (GameState.rewardCounts[totalSlots + 2] != 0) {
                        String str = "" + GameState.rewardCounts[totalSlots + 2];
                        drawLabel(g, x, y, z, cmds[i], str);
                        if (GameState.rewardCounts[totalSlots + 2] > 0) {
                            drawCountEffect(g, GameState.rewardCounts[totalSlots + 2], str, cmds[i], false);
                        }
                        break;
                    }
                    drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 2]);
                    break;
                }
                if (textId == 8227) {
                    if (GameState.rewardCounts[totalSlots + 3] != 0) {
                        String str = "" + GameState.rewardCounts[totalSlots + 3];
                        drawLabel(g, x, y, z, cmds[i], str);
                        if (GameState.rewardCounts[totalSlots + 3] > 0) {
                            drawCountEffect(g, GameState.rewardCounts[totalSlots + 3], str, cmds[i], false);
                        }
                        break;
                    }
                    drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 3]);
                    break;
                }
                if (textId == 8228) {
                    if (GameState.rewardCounts[totalSlots + 4] != 0) {
                        String str = "" + GameState.rewardCounts[totalSlots + 4];
                        drawLabel(g, x, y, z, cmds[i], str);
                        if (GameState.rewardCounts[totalSlots + 4] > 0) {
                            drawCountEffect(g, GameState.rewardCounts[totalSlots + 4], str, cmds[i], false);
                        }
                        break;
                    }
                    drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 4]);
                    break;
                }
                if (textId == 8229) {
                    if (GameState.rewardCounts[totalSlots + 5] != 0) {
                        String str = "" + GameState.rewardCounts[totalSlots + 5];
                        drawLabel(g, x, y, z, cmds[i], str);
                        if (GameState.rewardCounts[totalSlots + 5] > 0) {
                            drawCountEffect(g, GameState.rewardCounts[totalSlots + 5], str, cmds[i], false);
                        }
                        break;
                    }
                    drawLabel(g, x, y, z, cmds[i], "  " + GameState.rewardValues[totalSlots + 5]);
                    break;
                }
                // Ids 8240 to 8245 skip this whole block and are handled by the code after it. Ids
                // 8202 to 8207 skip the next block and are handled just before it ends.
                if (textId != 8240 && textId != 8241 && textId != 8242 && textId != 8243 && textId != 8244 && textId != 8245) {
                    if (textId != 8202 && textId != 8203 && textId != 8204 && textId != 8205 && textId != 8206 && textId != 8207) {
                        // Ids 46, 47, 4115 and 4116 show getMoney(4), getMoney(6), getMoney(11) or
                        // getMoney(12) followed by text 16385. Language 12 uses a literal suffix
                        // instead, and language 10 replaces the whole label with another literal
                        // suffix.
                        if (textId == 46) {
                            cmds[i][11] = -1;
                            String str = GameState.getMoney(4) + " " + GameState.getText(16385);
                            if (GameState.language == 12) {
                                str = GameState.getMoney(4) + " got\u00f3wki";
                            }
                            String label = GameState.language == 10
                                    ? GameState.getMoney(4) + " \u0431\u0430\u043d\u043a\u043d\u043e\u0442"
                                    : str;
                            drawLabel(g, x, y, z, cmds[i], label);
                            break;
                        }
                        if (textId == 47) {
                            cmds[i][11] = -1;
                            String str = GameState.getMoney(6) + " " + GameState.getText(16385);
                            if (GameState.language == 12) {
                                str = GameState.getMoney(6) + " got\u00f3wki";
                            }
                            String label = GameState.language == 10
                                    ? GameState.getMoney(6) + " \u0431\u0430\u043d\u043a\u043d\u043e\u0442"
                                    : str;
                            drawLabel(g, x, y, z, cmds[i], label);
                            break;
                        }
                        if (textId == 4115) {
                            cmds[i][11] = -1;
                            String str = GameState.getMoney(11) + " " + GameState.getText(16385);
                            if (GameState.language == 12) {
                                str = GameState.getMoney(11) + " got\u00f3wki";
                            }
                            String label = GameState.language == 10
                                    ? GameState.getMoney(11) + " \u0431\u0430\u043d\u043a\u043d\u043e\u0442"
                                    : str;
                            drawLabel(g, x, y, z, cmds[i], label);
                            break;
                        }
                        if (textId == 4116) {
                            cmds[i][11] = -1;
                            String str = GameState.getMoney(12) + " " + GameState.getText(16385);
                            if (GameState.language == 12) {
                                str = GameState.getMoney(12) + " got\u00f3wki";
                            }
                            String label = GameState.language == 10
                                    ? GameState.getMoney(12) + " \u0431\u0430\u043d\u043a\u043d\u043e\u0442"
                                    : str;
                            drawLabel(g, x, y, z, cmds[i], label);
                            break;
                        }
                        // Ids 36, 37, 4103, 4104, 8200 and 8201 use rows 0 to 5. They draw the
                        // slot's stored text only when its override is non-empty, otherwise an
                        // empty string. Only ids 36 and 37 also require hasRewards.
                        if (textId == 36) {
                            if (GameState.hasRewards) {
                                // The override index omits textBase while the text index adds it.
                                // Example: textBase 20, slot base 2 and id 4103 read
                                // textOverrides[4] but texts[24].
                                String str = GameState.textOverrides[totalSlots] != null && !GameState.textOverrides[totalSlots].equals("")
                                        ? GameState.texts[GameState.textBase + totalSlots] : "";
                                drawLabel(g, x, y, z, cmds[i], str);
                            }
                            break;
                        }
                        if (textId == 37) {
                            if (GameState.hasRewards) {
                                drawLabel(g, x, y, z, cmds[i],
                                        GameState.textOverrides[totalSlots + 1] != null && !GameState.textOverrides[totalSlots + 1].equals("")
                                        ? GameState.texts[totalSlots + 1 + GameState.textBase] : "");
                            }
                            break;
                        }
                        if (textId == 4103) {
                            drawLabel(g, x, y, z, cmds[i],
                                    GameState.textOverrides[totalSlots + 2] != null && !GameState.textOverrides[totalSlots + 2].equals("")
                                    ? GameState.texts[totalSlots + 2 + GameState.textBase] : "");
                            break;
                        }
                        if (textId == 4104) {
                            drawLabel(g, x, y, z, cmds[i],
                                    GameState.textOverrides[totalSlots + 3] != null && !GameState.textOverrides[totalSlots + 3].equals("")
                                    ? GameState.texts[totalSlots + 3 + GameState.textBase] : "");
                            break;
                        }
                        if (textId == 8200) {
                            drawLabel(g, x, y, z, cmds[i],
                                    GameState.textOverrides[totalSlots + 4] != null && !GameState.textOverrides[totalSlots + 4].equals("")
                                    ? GameState.texts[totalSlots + 4 + GameState.textBase] : "");
                            break;
                        }
                        if (textId == 8201) {
                            drawLabel(g, x, y, z, cmds[i],
                                    GameState.textOverrides[totalSlots + 5] != null && !GameState.textOverrides[totalSlots + 5].equals("")
                                    ? GameState.texts[totalSlots + 5 + GameState.textBase] : "");
                            break;
                        }
                        // Shows the title id as a formatted amount.
                        if (textId == 34) {
                            drawLabel(g, x, y, z, cmds[i], GLLib.formatAmount(GameState.titleId, GameState.language));
                            break;
                        }
                        // Id 31 builds " + name" for each id linked to the selected slot, then
                        // fills text 16431 with the formatted title id and that list. Example: two
                        // links give " + A + B" as the second parameter.
                        if (textId == 31) {
                            String items = "";
                            int selected = GameState.getSelectedIndex();
                            // With no selection, no link table or no links for the slot, the list
                            // stays empty but the label is still drawn.
                            if (selected != -1 && GameState.slotLinks != null && GameState.slotLinks[selected] != null) {
                                for (int link = 0; link < GameState.slotLinks[selected].length; link++) {
                                    String itemText = getItemText(GameState.resolveId(GameState.slotLinks[selected][link]));
                                    items = items + " + " + itemText;
                                }
                            }
                            String title = GLLib.formatParams(GameState.getText(16431),
                                    new String[] { GLLib.formatAmount(GameState.titleId, GameState.language), items });
                            drawLabel(g, x, y, z, cmds[i], title);
                            break;
                        }
                        // Id 8209 draws the row with null text, and only when the selected slot
                        // has links.
                        if (textId == 8209) {
                            int selected = GameState.getSelectedIndex();
                            if (selected != -1 && GameState.slotLinks != null && GameState.slotLinks[selected] != null) {
                                drawLabel(g, x, y, z, cmds[i], null);
                            }
                            break;
                        }
                        // Ids 10 to 19 show a single digit, textId - 10. Example: id 13 shows "3".
                        if (textId >= 10 && textId <= 19) {
                            drawLabel(g, x, y, z, cmds[i], "" + (textId - 10));
                            break;
                        }
                        // Ids 26 to 30 show getLabel(0) to getLabel(4).
                        if (textId >= 26 && textId <= 30) {
                            String label = GameState.getLabel(textId - 26);
                            drawLabel(g, x, y, z, cmds[i], label);
                            break;
                        }
                        // Ids 69 to 94 show one capital letter, 'A' plus (textId - 69). Example:
                        // id 71 shows "C" and id 94 shows "Z".
                        if (textId >= 69 && textId <= 94) {
                            String letter = "";
                            switch (textId) {
                            case 69:
                                letter = "A";
                                break;
                            case 70:
                                letter = "B";
                                break;
                            case 71:
                                letter = "C";
                                break;
                            case 72:
                                letter = "D";
                                break;
                            case 73:
                                letter = "E";
                                break;
                            case 74:
                                letter = "F";
                                break;
                            case 75:
                                letter = "G";
                                break;
                            case 76:
                                letter = "H";
                                break;
                            case 77:
                                letter = "I";
                                break;
                            case 78:
                                letter = "J";
                                break;
                            case 79:
                                letter = "K";
                                break;
                            case 80:
                                letter = "L";
                                break;
                            case 81:
                                letter = "M";
                                break;
                            case 82:
                                letter = "N";
                                break;
                            case 83:
                                letter = "O";
                                break;
                            case 84:
                                letter = "P";
                                break;
                            case 85:
                                letter = "Q";
                                break;
                            case 86:
                                letter = "R";
                                break;
                            case 87:
                                letter = "S";
                                break;
                            case 88:
                                letter = "T";
                                break;
                            case 89:
                                letter = "U";
                                break;
                            case 90:
                                letter = "V";
                                break;
                            case 91:
                                letter = "W";
                                break;
                            case 92:
                                letter = "X";
                                break;
                            case 93:
                                letter = "Y";
                                break;
                            case 94:
                                letter = "Z";
                                break;
                            default:
                                break;
                            }
                            drawLabel(g, x, y, z, cmds[i], letter);
                            break;
                        }
                        if (textId == 40) {
                            // Maps the current mode code to its message text.
                            int textKey;
                            // Mode codes -1 and any unlisted code both give text 13494, and codes
                            // 30 and 40 share text 16424.
                            switch (GameState.modeCode) {
                            case -99999:
                                textKey = 16425;
                                break;
                            case -14:
                                textKey = 13523;
                                break;
                            case -10:
                                textKey = 13501;
                                break;
                            case -9:
                                textKey = 13500;
                                break;
                            case -7:
                                textKey = 13499;
                                break;
                            case -6:
                                textKey = 13498;
                                break;
                            case -5:
                                textKey = 13497;
                                break;
                            case -4:
                                textKey = 13496;
                                break;
                            case -2:
                                textKey = 13495;
                                break;
                            case -1:
                                textKey = 13494;
                                break;
                            case 7:
                                textKey = 16422;
                                break;
                            case 8:
                                textKey = 16423;
                                break;
                            case 30:
                            case 40:
                                textKey = 16424;
                                break;
                            default:
                                textKey = 13494;
                                break;
                            }
                            drawLabel(g, x, y, z, cmds[i], GameState.getText(textKey));
                            break;
                        }
                        // Id 43 shows the player name through getNameFormat, adding the suffix as
                        // a second parameter when one is set.
                        if (textId == 43) {
                            if (GameState.titleId > 0) {
                                int title = GameState.titleId;
                            }
                            String name;
                            // In name mode 1 the long name is used, falling back to the short name
                            // when it is null. Other modes show "long/short".
                            if (GameState.getNameMode() == 1) {
                                name = GameState.nameLong;
                                if (name == null) {
                                    name = GameState.nameShort;
                                }
                            } else {
                                name = GameState.nameLong + "/" + GameState.nameShort;
                            }
                            String suffix = GameState.suffix;
                            if (suffix != null) {
                                GameState state = GloftLBCR.gameState;
                                String str = GLLib.formatParams(GLLib.getNameFormat(), new String[] { name, suffix });
                                drawLabel(g, x, y, z, cmds[i], str);
                                break;
                            }
                            GameState state = GloftLBCR.gameState;
                            String str = GLLib.formatParams(GLLib.getNameFormat(), new String[] { name });
                            drawLabel(g, x, y, z, cmds[i], str);
                            break;
                        }
                        if (textId >= 50 && textId <= 53) {
                            if ((new Object[0]).length > textId - 50) {
                                boolean selected = GameState.activeTab == textId - 50;
                                // The row's color field 8 is set to 3 while the selected entry is
                                // drawn and then restored, so the highlight never stays in the
                                // shared command row.
                                short oldColor = cmds[i][8];
                                if (selected) {
                                    cmds[i][8] = 3;
                                }
                                drawLabel(g, x, y, z, cmds[i], (selected ? ">> " : "") + (String) null);
                                if (selected) {
                                    cmds[i][8] = oldColor;
                                }
                            }
                            break;
                        }
                        if (textId >= 54 && textId <= 57) {
                            if ((new Object[0]).length > textId - 54) {
                                boolean selected = GameState.activeFilter == textId - 54;
                                short oldColor = cmds[i][8];
                                if (selected) {
                                    cmds[i][8] = 3;
                                }
                                drawLabel(g, x, y, z, cmds[i], (selected ? ">> " : "") + (String) null);
                                if (selected) {
                                    cmds[i][8] = oldColor;
                                }
                            }
                            break;
                        }
                        // Ids 8256 to 8261 are handled by the last section of this block, and ids
                        // 4144 to 4149 by the section just before it.
                        if (textId != 8256 && textId != 8257 && textId != 8258 && textId != 8259 && textId != 8260
                                && textId != 8261) {
                            if (textId != 4144 && textId != 4145 && textId != 4146 && textId != 4147 && textId != 4148
                                    && textId != 4149) {
                                // Id 8210 is handled only in view mode 1, where it shows
                                // statusText if isEnabled(). In other modes it falls through to
                                // the generic cases below.
                                if (textId == 8210 && 1 == GameState.viewMode) {
                                    if (GameState.isEnabled()) {
                                        drawLabel(g, x, y, z, cmds[i], GameState.statusText);
                                    }
                                    break;
                                }
                                // Id 8211 in view mode 1 shows noteText only when it is non-null
                                // and non-empty.
                                if (textId == 8211 && 1 == GameState.viewMode) {
                                    if (GameState.noteText != null && !GameState.noteText.equals("")) {
                                        drawLabel(g, x, y, z, cmds[i], GameState.noteText);
                                    }
                                    break;
                                }
                                // Id 60 shows text 16439 in view mode 4 for premium state only.
                                // Otherwise it falls through and is drawn with null text by the
                                // generic case.
                                if (textId == 60 && GameState.viewMode == 4 && GameState.isPremium()) {
                                    drawLabel(g, x, y, z, cmds[i], GameState.getText(16439));
                                    break;
                                }
                                // Ids 61 to 65 go to the discount label after this block. Id 4118
                                // reaches the break with nothing drawn. Ids 4150 to 4155 and 8262
                                // to 8267 are handled just below.
                                if (textId != 61 && textId != 62 && textId != 63 && textId != 64 && textId != 65) {
                                    if (textId != 4118) {
                                        if (textId != 4150 && textId != 4151 && textId != 4152 && textId != 4153
                                                && textId != 4154 && textId != 4155) {
                                            if (textId != 8262 && textId != 8263 && textId != 8264 && textId != 8265
                                                    && textId != 8266 && textId != 8267) {
                                                // Id 4160 is hidden in view modes 2 and 7 and id
                                                // 4161 in every other mode, so exactly one of the
                                                // two shows. Every remaining id is hidden in view
                                                // mode 11.
                                                if (textId == 4160 && (GameState.viewMode == 2 || GameState.viewMode == 7)
                                                        || textId == 4161 && GameState.viewMode != 2 && GameState.viewMode != 7
                                                        || GameState.viewMode == 11) {
                                                    break;
                                                }
                                                TextStyle style = GameState.textStyle;
                                                // Remaining ids draw with null text. Ids 4160 and
                                                // 4161 are drawn 33 units up, at z - 33.
                                                if (textId != 4161 && textId != 4160) {
                                                    drawLabel(g, x, y, z, cmds[i], null);
                                                    break;
                                                }
                                                drawLabel(g, x, y, z - 33, cmds[i], null);
                                                break;
                                            }
                                            // Ids 8262 to 8267 draw with null text only when that
                                            // row's count is positive.
                                            int slot = textId - 8262;
                                            if (GameState.rewardCounts[slot + totalSlots] > 0) {
                                                drawLabel(g, x, y, z, cmds[i], null);
                                            }
                                            break;
                                        }
                                        // Ids 4150 to 4155 draw with null text only when that
                                        // row's override is non-empty.
                                        int slot = textId - 4150;
                                        if (GameState.textOverrides[slot + totalSlots] != null && !GameState.textOverrides[slot + totalSlots].equals("")) {
                                            drawLabel(g, x, y, z, cmds[i], null);
                                        }
                                    }
                                    break;
                                }
                                // Ids 61 to 65 ask formatDiscount for index slot base + (textId -
                                // 61) + 1, so id 61 with base 0 asks for 1. They draw only when
                                // isEnabled() is false and the result is non-null.
                                if (!GameState.isEnabled() && formatDiscount(totalSlots + textId - 61 + 1) != null) {
                                    drawLabel(g, x, y, z, cmds[i], formatDiscount(totalSlots + textId - 61 + 1));
                                }
                                break;
                            }
                            // Ids 4144 to 4149 show the row's discount percent, but only when its
                            // override is non-empty.
                            int slot = textId - 4144;
                            if (GameState.textOverrides[slot + totalSlots] != null && !GameState.textOverrides[slot + totalSlots].equals("")) {
                                String str;
                                // Percent layout depends on the language. Language 17 puts "%"
                                // before formatNumber's output. Language 11 gives "%5" for 5 and
                                // "- %5" for -5. All others give "5%".
                                if (GameState.language == 17) {
                                    str = "%" + GameState.formatNumber(GameState.discounts[slot + totalSlots]);
                                } else if (GameState.language == 11) {
                                    int percent = GameState.discounts[slot + totalSlots];
                                    str = percent < 0
                                            ? "- %" + GLLib.abs(percent)
                                            : "%" + percent;
                                } else {
                                    str = GameState.discounts[slot + totalSlots] + "%";
                                }
                                drawLabel(g, x, y, z, cmds[i], str);
                                // Clears isSfxOn, which hides any 4143 panel that follows in this
                                // list and in later frames.
                                isSfxOn = false;
                            }
                            break;
                        }
                        // Ids 8256 to 8261 show a bonus percent, value*100/count - 100 with
                        // integer division. Count must be positive, so no division by zero is
                        // reached. Example: value 150 and count 100 give 50, and value 90 gives
                        // -10.
                        int slot = textId - 8256;
                        if (GameState.rewardCounts[slot + totalSlots] > 0) {
                            String str;
                            if (GameState.language == 17) {
                                // Language 17 appends "+" after a positive result, for example "%"
                                // followed by formatNumber(50) and then "+".
                                str = "%" + GameState.formatNumber(GameState.rewardValues[slot + totalSlots] * 100 / GameState.rewardCounts[slot + totalSlots] - 100);
                                if (GameState.rewardValues[slot + totalSlots] * 100 / GameState.rewardCounts[slot + totalSlots] - 100 > 0) {
                                    str = str + "+";
                                }
                            } else {
                                // Language 11 gives "%50" or "- %10", and other languages give
                                // "50%" or "-10%". The check below then prefixes "+" to positive
                                // results, giving "+%50" or "+50%".
                                if (GameState.language == 11) {
                                    int percent = GameState.rewardValues[slot + totalSlots] * 100 / GameState.rewardCounts[slot + totalSlots] - 100;
                                    if (percent < 0) {
                                        str = "- %" + GLLib.abs(percent);
                                    } else {
                                        str = "%" + percent;
                                    }
                                } else {
                                    str = (GameState.rewardValues[slot + totalSlots] * 100 / GameState.rewardCounts[slot + totalSlots] - 100) + "%";
                                }
                                if (GameState.rewardValues[slot + totalSlots] * 100 / GameState.rewardCounts[slot + totalSlots] - 100 > 0) {
                                    str = "+" + str;
                                }
                            }
                            drawLabel(g, x, y, z, cmds[i], str);
                            // Drawing a bonus label also clears isSfxOn.
                            isSfxOn = false;
                        }
                        break;
                    }
                    // Ids 8202 to 8207 draw with null text when the row has a link entry, and
                    // clear isSfxOn.
                    int slot = textId - 8202;
                    if (GameState.slotLinks != null && GameState.slotLinks[slot + totalSlots] != null) {
                        drawLabel(g, x, y, z, cmds[i], null);
                        isSfxOn = false;
                    }
                    break;
                }
                // Ids 8240 to 8245 index by slot base plus row without textBase. Example: base 6
                // and id 8242 use index 8.
                int slot = totalSlots + textId - 8240;
                boolean hasOverride = GameState.textOverrides[slot] != null && !GameState.textOverrides[slot].equals("");
                // A non-empty override is drawn at z followed by drawOverrideEffect with 22.
                // Otherwise the stored text is drawn 9 units higher, at z - 9, with no effect.
                drawLabel(g, x, y, hasOverride ? z : z - 9, cmds[i], hasOverride ? GameState.textOverrides[slot] : GameState.texts[slot]);
                if (hasOverride) {
                    drawOverrideEffect(g, 0, hasOverride ? GameState.textOverrides[slot] : GameState.texts[slot], cmds[i], false, 22);
                }
                break;
            }
            case 25:
                // Balance labels use the condition in field 14 and are hidden in view mode 11.
                if (GameState.checkCondition(cmds[i][14]) && GameState.viewMode != 11) {
                    short textId = cmds[i][13];
                    if (textId == 33) {
                        // Coins are shown at most as 9999999 and gems at most as 999999, after
                        // getCappedValue. Example: 12000000 coins show as 9999999.
                        int amount = GameState.getCappedValue(GameState.coinBalance);
                        if (amount > 9999999) {
                            amount = 9999999;
                        }
                        TextStyle style = GameState.textStyle;
                        drawLabel(g, x, y, z, cmds[i], "" + GLLib.formatAmount(amount, GameState.language));
                        break;
                    }
                    if (textId == 32) {
                        int amount = GameState.getCappedValue(GameState.gemBalance);
                        if (amount > 999999) {
                            amount = 999999;
                        }
                        drawLabel(g, x, y, z, cmds[i], "" + GLLib.formatAmount(amount, GameState.language));
                    }
                }
                break;
            case 27: {
                // Panel kind, keyed by field 16. Panel 4142 is hidden once textBase reaches
                // totalSlots - 3. Example: with 6 slots it hides at textBase 3 and above.
                if (cmds[i][16] == 4142 && GameState.textBase >= GameState.totalSlots - 3) {
                    break;
                }
                TextStyle style = GameState.textStyle;
                // Panel 4141 shows only when textBase is 0. Panel 8210 needs view mode 1 and
                // isEnabled(), 8213 needs isEnabled(), and 8211 needs a non-null noteText. Panel
                // id 1 is hidden in view modes 3, 6, 7 and 8.
                if (cmds[i][16] != 4117 && (cmds[i][16] != 4141 || GameState.textBase != 0) && (cmds[i][16] == 8210
                        ? 1 == GameState.viewMode && GameState.isEnabled()
                        : cmds[i][16] == 8213 ? GameState.isEnabled() : cmds[i][16] != 8211 || GameState.noteText != null)
                        && (cmds[i][16] != 1 || GameState.viewMode != 3 && GameState.viewMode != 6 && GameState.viewMode != 7 && GameState.viewMode != 8)) {
                    if (cmds[i][16] == 4117) {
                        if (GameState.viewMode != 11 && GameState.viewMode != 14 && GameState.viewMode != 3) {
                            cmds[i][12] = 2;
                            cmds[i][13] = 4;
                        } else {
                            cmds[i][12] = 0;
                            cmds[i][13] = 3;
                            isHolding = true;
                        }
                    }
                    // In view mode 1, panels 61 to 65 follow the same rule as their text labels:
                    // they need isEnabled() false and a non-null formatDiscount for that index.
                    if (cmds[i][16] != 61 && cmds[i][16] != 62 && cmds[i][16] != 63 && cmds[i][16] != 64
                            && cmds[i][16] != 65 || GameState.viewMode != 1
                            || !GameState.isEnabled() && formatDiscount(cmds[i][16] + totalSlots - 61 + 1) != null) {
                        int actsUntil = cmds[i][17] & ~0xf000;
                        int tier = cmds[i][17] & 0xf000;
                        // Same tier gate as for text, but read from field 17. Panels 4141 and 4142
                        // are also shown only in view mode 1.
                        if (!GameState.checkCondition(cmds[i][17]) && (actsUntil != 0 || tier != GameState.getTierCode())
                                || (cmds[i][16] == 4141 || cmds[i][16] == 4142) && GameState.viewMode != 1) {
                            break;
                        }
                        // Panel 4143 needs view mode 1, isSfxOn still true and exactly 6 slots. It
                        // then sets frame 14 in the commandTable entry before being painted.
                        if (cmds[i][16] == 4143) {
                            if (GameState.viewMode != 1 || !isSfxOn || GameState.totalSlots != 6) {
                                break;
                            }
                            commandTable[x][i][7] = 14;
                        } else if (cmds[i][16] != 8256 && cmds[i][16] != 8257 && cmds[i][16] != 8258
                                && cmds[i][16] != 8259 && cmds[i][16] != 8260 && cmds[i][16] != 8261) {
                            if (cmds[i][16] != 4144 && cmds[i][16] != 4145 && cmds[i][16] != 4146
                                    && cmds[i][16] != 4147 && cmds[i][16] != 4148 && cmds[i][16] != 4149) {
                                if (cmds[i][16] == 12288 || cmds[i][16] == 12289 || cmds[i][16] == 12290
                                        || cmds[i][16] == 12291 || cmds[i][16] == 12292
                                        || cmds[i][16] == 12293) {
                                    // Picks the frame from the slot's type.
                                    int slot = cmds[i][16] + totalSlots - 12288;
                                    // Slot type n and type 9008 + 2n share a frame: type 1 gives
                                    // frame 4, and types 2 to 6 give frames 8 to 12. Any other
                                    // type leaves the frame unchanged.
                                    switch (GameState.slotTypes[slot]) {
                                    case 1:
                                    case 9010:
                                        commandTable[x][i][7] = 4;
                                        break;
                                    case 2:
                                    case 9012:
                                        commandTable[x][i][7] = 8;
                                        break;
                                    case 3:
                                    case 9014:
                                        commandTable[x][i][7] = 9;
                                        break;
                                    case 4:
                                    case 9016:
                                        commandTable[x][i][7] = 10;
                                        break;
                                    case 5:
                                    case 9018:
                                        commandTable[x][i][7] = 11;
                                        break;
                                    case 6:
                                    case 9020:
                                        commandTable[x][i][7] = 12;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            } else {
                                // Panels 4144 to 4149 need view mode 1 and a non-empty override
                                // for their row.
                                if (GameState.viewMode != 1) {
                                    break;
                                }
                                int slot = cmds[i][16] - 4144;
                                if (GameState.textOverrides[slot + totalSlots] == null || GameState.textOverrides[slot + totalSlots].equals("")) {
                                    break;
                                }
                            }
                        } else {
                            // Panels 8256 to 8261 need view mode 1 and a positive count for their
                            // row.
                            if (GameState.viewMode != 1) {
                                break;
                            }
                            int slot = cmds[i][16] - 8256;
                            if (GameState.rewardCounts[slot + totalSlots] <= 0) {
                                break;
                            }
                        }
                        // In view mode 6 with pending items, panel 8208 is painted moved left by
                        // 60 per item, and then one icon is drawn for each item. Without pending
                        // items it is painted at y.
                        if (cmds[i][16] == 8208 && GameState.viewMode == 6) {
                            GameState state = GloftLBCR.gameState;
                            if (GLLib.getPendingItems() != null) {
                                GameState state1 = GloftLBCR.gameState;
                                String[] items = GLLib.getPendingItems();
                                // Example: y 200 with two items puts the panel at 80. Icons are
                                // then placed rightwards from there.
                                int offset = y;
                                for (int item = 0; item < items.length; item++) {
                                    offset -= 60;
                                }
                                paintPanel(g, x, offset, z, cmds[i]);
                                for (int item = 0; item < items.length; item++) {
                                    // The icon sprite id is the item's index from findItemIndex
                                    // plus 53.
                                    int spriteId = findItemIndex(GameState.resolveId(items[item])) + 53;
                                    // A missing sprite group or animation returns from the whole
                                    // method, so the rest of the command list is not drawn in this
                                    // call.
                                    if (spriteCache[spriteId] == null) {
                                        GLLib.log("GUI sprite1 null draw_spriteid " + spriteId);
                                        return;
                                    }
                                    if (spriteCache[spriteId][0] == null) {
                                        GLLib.log("GUI sprite2 null draw_spriteid " + spriteId);
                                        loadSpriteEntry(spriteId, 1);
                                    }
                                    AnimationSet animation = spriteCache[spriteId][0].getAnimation();
                                    if (animation == null) {
                                        GLLib.log("GUI sprite3 null draw_spriteid " + spriteId);
                                        return;
                                    }
                                    short frame = cmds[i][7];
                                    // The offset grows by the frame width plus 20 before each
                                    // paint, so the first icon already sits one width plus 20 past
                                    // the panel. Each icon is lowered by half its frame height.
                                    offset += animation.getFrameWidth(frame) + 20;
                                    animation.paintFrame(g, frame, cmds[i][1] + offset, cmds[i][2] + z + (animation.getFrameHeight(frame) >> 1), 0);
                                }
                                break;
                            }
                            paintPanel(g, x, y, z, cmds[i]);
                            break;
                        }
                        // Panels outside 8202 to 8207 are painted directly, while 8202 to 8207 are
                        // painted only when their row has a link entry.
                        if (cmds[i][16] != 8202 && cmds[i][16] != 8203 && cmds[i][16] != 8204
                                && cmds[i][16] != 8205 && cmds[i][16] != 8206 && cmds[i][16] != 8207) {
                            TextStyle style1 = GameState.textStyle;
                            if (i == 3) {
                                paintPanel(g, x, y, z, cmds[i]);
                                break;
                            }
                            paintPanel(g, x, y, z, cmds[i]);
                            break;
                        }
                        int slot = cmds[i][16] - 8202;
                        if (GameState.slotLinks != null && GameState.slotLinks[slot + totalSlots] != null) {
                            paintPanel(g, x, y, z, cmds[i]);
                        }
                    }
                }
                break;
            }
            case 28:
                // Button kind, keyed by field 16. Buttons 4097 and 4098 are never drawn here.
                if (cmds[i][16] != 4097 && cmds[i][16] != 4098) {
                    // When the first service type is non-null and neither "sms_2d" nor "http_2d",
                    // button 41 sets field 10 to 0 and is not drawn.
                    if (cmds[i][16] == 41 && GloftLBCR.gameState.getServiceType(0) != null
                            && !GloftLBCR.gameState.getServiceType(0).equals("sms_2d")
                            && !GloftLBCR.gameState.getServiceType(0).equals("http_2d")) {
                        cmds[i][10] = 0;
                        break;
                    }
                    // Field 10 is reset to 1 on every pass, so a 0 written in an earlier frame
                    // does not persist unless a branch sets it again.
                    cmds[i][10] = 1;
                    // Button 67 depends on the slot base and activeSlot. With no slots and no
                    // active slot it sets field 10 to 0 and is not drawn.
                    if (cmds[i][16] == 67) {
                        if (totalSlots == 0 && GameState.activeSlot == -1) {
                            cmds[i][10] = 0;
                            break;
                        }
                        // No slots but an active slot sets frame 24 and zeroes fields 10 and 14.
                        // Slots with no active slot set frame 23, field 10 to 1 and field 14 to 2.
                        // Slots plus an active slot keep the current values.
                        if (totalSlots == 0 && GameState.activeSlot != -1) {
                            cmds[i][7] = 24;
                            cmds[i][10] = 0;
                            cmds[i][14] = 0;
                        } else if (totalSlots > 0 && GameState.activeSlot == -1) {
                            cmds[i][7] = 23;
                            cmds[i][10] = 1;
                            cmds[i][14] = 2;
                        }
                    }
                    // In view mode 4, premium state hides buttons 8 and 9, while non-premium state
                    // hides button 58.
                    if (GameState.viewMode == 4 && (cmds[i][16] == 9 || cmds[i][16] == 8) && GameState.isPremium()
                            || GameState.viewMode == 4 && cmds[i][16] == 58 && !GameState.isPremium()) {
                        break;
                    }
                    int actsUntil = cmds[i][17] & ~0xf000;
                    int tier = cmds[i][17] & 0xf000;
                    // Same tier gate as for panels, read from field 17.
                    if (!GameState.checkCondition(cmds[i][17]) && (actsUntil != 0 || tier != GameState.getTierCode())) {
                        break;
                    }
                    // With an "sms_2d" or "http_2d" service, button 41 shows the parsed stored
                    // "Cash" value rather than a button graphic.
                    if (cmds[i][16] == 41 && (GloftLBCR.gameState.getServiceType(0).equals("sms_2d")
                            || GloftLBCR.gameState.getServiceType(0).equals("http_2d"))) {
                        String cash = GLLib.getStoredValue(0, "Cash", "", 0);
                        if (cash != null && cash != "") {
                            int offset;
                            // With no slots and no active slot, the value is centred using frame
                            // 22's width. Example: screen width 480 and frame width 100 give 240 -
                            // 50 = 190. Otherwise it is drawn at y.
                            if (totalSlots == 0 && GameState.activeSlot == -1) {
                                AnimationSet animation = spriteCache[cmds[i][5]][0].getAnimation();
                                offset = (GameConfig.screenWidth >> 1) - animation.getFrameWidth(22) / 2;
                            } else {
                                offset = y;
                            }
                            drawTextAt(g, x, offset, z, cmds[i], -1, -1, -1, GameState.parseAmount(cash));
                        }
                        break;
                    }
                    // Button 8212 shows text 16440 filled with pendingCount, and only when the
                    // count is positive.
                    if (cmds[i][16] == 8212) {
                        if (GameState.pendingCount > 0) {
                            drawTextAt(g, x, y, z, cmds[i], -1, -1, -1,
                                    GLLib.fillParam(GameState.getText(16440), String.valueOf(GameState.pendingCount)));
                        }
                        break;
                    }
                    // For services other than "sms_2d" and "http_2d", button 67 is moved left by
                    // half the width of frame 22 from its own sprite.
                    if (cmds[i][16] == 67) {
                        if (!GloftLBCR.gameState.getServiceType(0).equals("sms_2d") && !GloftLBCR.gameState.getServiceType(0).equals("http_2d")) {
                            paintButton(g, x, y - spriteCache[cmds[i][5]][0].getAnimation().getFrameWidth(22) / 2, z, cmds[i]);
                            break;
                        }
                        paintButton(g, x, y, z, cmds[i]);
                        break;
                    }
                    // Every other button that passes the gates above is painted at the given
                    // offset unchanged.
                    paintButton(g, x, y, z, cmds[i]);
                }
                break;
            default:
                break;
            }
        }
    }
}
