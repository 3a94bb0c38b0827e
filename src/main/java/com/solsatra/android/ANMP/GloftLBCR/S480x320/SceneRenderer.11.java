/*
 * Draws screen and HUD elements described as short arrays, deciding for each element whether to
 * draw it, where, with which frame and with which effect, based on GameState and QuestManager
 * fields. drawLayout walks a layout table and dispatches on each element's kind at index 0.
 * drawByType dispatches on index 7 for status widgets such as progress bars and alert animations.
 * drawDecorations draws shifted copies of one element using rows from decorationOffsets. clipRect
 * and buffInfo are static scratch buffers shared by these methods, so their contents hold only
 * within one call; initDialog and advanceSprite keep dialog state and sprite timing between
 * frames.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.Graphics;

/**
 * All shown members are static, so the class holds no per-instance state; constants such as
 * USE_EXTRA_RESOURCE are read unqualified and come through the implemented interfaces.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {

    /**
     * Scratch rectangle {x, y, width, height} filled by computeElementRect for the progress bars.
     * Its width is then shrunk to the filled part, so it must be recomputed before each use.
     */
    private static int[] clipRect = new int[4];

    /**
     * Scratch copy of an element that drawDecorations edits for each decoration entry, leaving the
     * caller's array untouched. It holds 18 shorts, so copying a longer element throws, and
     * drawDecorations swallows that.
     */
    private static short[] buffInfo = new short[18];

    /**
     * Horizontal shifts added to element types 1, 2 and 3 in drawByType when the alternate layout
     * is off; in the alternate layout those types are drawn at x unshifted.
     */
    public static final int[] edgeOffsets = {20, 50, 83};

    /**
     * Draws one element whose behaviour is chosen by index 7. Most cases return after drawing or
     * skipping. Only types 10 and 11 in mode 26, and any type not listed, reach the plain
     * drawElement call at the end.
     */
    private static void drawByType(Graphics g, int screen, int x, int y, short[] element) {
        switch (element[7]) {
            case 1:
            case 2:
                // Effect 9 is enabled just before drawing and disabled just after, so the
                // highlight affects only this element and not later draws.
                if (GameState.isHighlightActive()) {
                    enableHighlightEffect();
                }
                if (element[7] == 1) {
                    drawElement(g, screen, (!GameState.alternateLayout ? edgeOffsets[0] : 0) + x, y, element);
                } else if (element[7] == 2) {
                    // In simple icon mode type 2 uses the element's own frame; otherwise it is
                    // drawn with frame 12.
                    if (GameState.simpleIconMode) {
                        drawElement(g, screen, x + (!GameState.alternateLayout ? edgeOffsets[1] : 0), y, element);
                    } else {
                        drawElementFrame(g, screen, x + (!GameState.alternateLayout ? edgeOffsets[1] : 0), y, element, 12);
                    }
                }
                if (GameState.isHighlightActive()) {
                    GLLib.disableEffect(9);
                }
                return;
            case 3:
                drawElement(g, screen, x + (!GameState.alternateLayout ? edgeOffsets[2] : 0), y, element);
                return;
            case 4:
            case 32:
                // Types 4 and 32 appear only in the alternate layout and outside mode 26; in any
                // other case nothing is drawn.
                if (GameState.alternateLayout && GameState.currentMode != 26) {
                    drawElement(g, screen, x, y, element);
                    return;
                }
                return;
            case 5:
                // Uses the same effect 9 pairing as types 1 and 2, but it is driven by
                // statusHighlighted.
                if (GameState.statusHighlighted) {
                    enableHighlightEffect();
                }
                drawElement(g, screen, x, y, element);
                if (GameState.statusHighlighted) {
                    GLLib.disableEffect(9);
                    return;
                }
                return;
            case 6:
                // Progress bar: nothing is drawn when the decoded progress is zero or negative.
                if (GameState.decodeValue(GameState.encodedProgress) > 0) {
                    computeElementRect(x, y, element, element[5], element[7], clipRect, true);
                    // Fill ratio in 128ths of the level's requirement. Example: progress 50 of 200
                    // gives (50 << 7) / 200 = 32, and a 100 px rect becomes (32 * 100) >> 7 = 25
                    // px wide. A zero requirement for the level would divide by zero.
                    int progressRatio = (GameState.decodeValue(GameState.encodedProgress) << 7) / GameState.progressPerLevel[GameState.decodeValue(GameState.encodedLevel)];
                    // min caps the fill at full width when progress exceeds the requirement; for
                    // example, ratio 160 on 100 px would otherwise give 125.
                    clipRect[2] = GLLib.min((progressRatio * clipRect[2]) >> 7, clipRect[2]);
                    // draw the bar clipped to its filled width, then its end piece after it
                    GLLib.setClip(GLLib.graphics, clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                    drawElement(g, screen, x, y, element);
                    // Restoring the full-screen clip before drawing the end piece keeps that piece
                    // from being cut off and leaves later draws unclipped.
                    GLLib.setClip(g, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                    // End piece frame 7 starts exactly where the fill stops, at x + 25 in the
                    // example above.
                    drawElementFrame(g, screen, x + clipRect[2], y, element, 7);
                    return;
                }
                return;
            case 8:
                // Bonus bar is drawn only in the alternate layout, outside mode 26, and with
                // positive bonus progress.
                if (!GameState.alternateLayout || GameState.currentMode == 26 || GameState.decodeValue(GameState.encodedBonusProgress) <= 0) {
                    return;
                }
                computeElementRect(x, y, element, element[5], element[7], clipRect, true);
                // Same 128ths scaling as the progress bar, but the per-level table is indexed by
                // level minus 1, so the level must be at least 1 here.
                int bonusRatio = (GameState.decodeValue(GameState.encodedBonusProgress) << 7) / GameState.bonusProgressPerLevel[GameState.decodeValue(GameState.encodedLevel) - 1];
                clipRect[2] = GLLib.min((bonusRatio * clipRect[2]) >> 7, clipRect[2]);
                GLLib.setClip(GLLib.graphics, clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                drawElement(g, screen, x, y, element);
                GLLib.setClip(g, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                // Frame 9 is the bonus bar's end piece, placed at the end of the clipped fill.
                drawElementFrame(g, screen, x + clipRect[2], y, element, 9);
                return;
            case 10:
            case 11:
                // Types 10 and 11 are drawn only in mode 26; breaking out of the switch sends them
                // to the plain draw below.
                if (GameState.currentMode != 26) {
                    return;
                }
                break;
            case 24:
                // Alert animation runs only outside mode 26. Each of frames 24 to 27 holds for two
                // counter ticks; counter 5 gives (5 / 2) % 4 = 2, so frame 26 is drawn. A negative
                // counter gives a negative remainder and draws nothing through default.
                if (GameState.currentMode != 26 && GameState.hasAlert()) {
                    // cycle through four frames as the counter advances
                    switch ((GameState.frameCounter / 2) % 4) {
                        case 0:
                            drawElementFrame(g, screen, x, y, element, 24);
                            return;
                        case 1:
                            drawElementFrame(g, screen, x, y, element, 25);
                            return;
                        case 2:
                            drawElementFrame(g, screen, x, y, element, 26);
                            return;
                        case 3:
                            drawElementFrame(g, screen, x, y, element, 27);
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
        }
        // Fallback for types not handled above and for types 10 and 11 in mode 26.
        drawElement(g, screen, x, y, element);
    }

    /**
     * Draws one element several times. Each copy is shifted by dx and dy from a decorationOffsets
     * row, and that row's frame replaces index 7. The row set comes from decorationType, except
     * for types 7 and 3, which choose a set by the item's category attribute 9. Any exception,
     * such as an out-of-range set index or a null table, ends drawing silently, possibly after
     * some copies were already drawn.
     */
    private static void drawDecorations(Graphics g, int screen, int x, int y, short[] element, int decorationType, int itemId) {
        try {
            int offsetSet = 1;
            int entry = 0;
            switch (decorationType) {
                case 7:
                    // Type 7: attribute 5 selects set 2, attribute 6 selects set 3, and any other
                    // value keeps set 1.
                    switch (CityMap.getCategoryAttribute(itemId, 9)) {
                        case 5:
                            offsetSet = 2;
                            break;
                        case 6:
                            offsetSet = 3;
                            break;
                    }
                    while (entry < decorationOffsets[offsetSet].length) {
                        // Each entry starts from a fresh copy of the element, so offsets do not
                        // accumulate across entries.
                        GLLib.arrayCopy(element, 0, buffInfo, 0, element.length);
                        buffInfo[1] = (short) (buffInfo[1] + 0 + decorationOffsets[offsetSet][entry][0]);
                        buffInfo[2] = (short) (buffInfo[2] + decorationOffsets[offsetSet][entry][1]);
                        buffInfo[7] = decorationOffsets[offsetSet][entry][2];
                        drawElement(g, screen, x, y, buffInfo);
                        entry++;
                    }
                    return;
                case 3:
                    // Type 3: attribute 3 uses set 3, attribute 1 uses set 8, and any other value
                    // draws nothing.
                    int categoryAttribute = CityMap.getCategoryAttribute(itemId, 9);
                    if (categoryAttribute == 3) {
                        while (entry < decorationOffsets[decorationType].length) {
                            GLLib.arrayCopy(element, 0, buffInfo, 0, element.length);
                            buffInfo[1] = (short) (buffInfo[1] + 0 + decorationOffsets[decorationType][entry][0]);
                            buffInfo[2] = (short) (buffInfo[2] + decorationOffsets[decorationType][entry][1]);
                            buffInfo[7] = decorationOffsets[decorationType][entry][2];
                            drawElement(g, screen, x, y, buffInfo);
                            entry++;
                        }
                        return;
                    } else if (categoryAttribute == 1) {
                        while (entry < decorationOffsets[8].length) {
                            GLLib.arrayCopy(element, 0, buffInfo, 0, element.length);
                            buffInfo[1] = (short) (buffInfo[1] + decorationOffsets[8][entry][0]);
                            buffInfo[2] = (short) (buffInfo[2] + decorationOffsets[8][entry][1]);
                            buffInfo[7] = decorationOffsets[8][entry][2];
                            drawElement(g, screen, x, y, buffInfo);
                            entry++;
                        }
                        return;
                    } else {
                        return;
                    }
                default:
                    while (entry < decorationOffsets[decorationType].length) {
                        GLLib.arrayCopy(element, 0, buffInfo, 0, element.length);
                        buffInfo[1] = (short) (buffInfo[1] + 0 + decorationOffsets[decorationType][entry][0]);
                        buffInfo[2] = (short) (buffInfo[2] + decorationOffsets[decorationType][entry][1]);
                        buffInfo[7] = decorationOffsets[decorationType][entry][2];
                        drawElement(g, screen, x, y, buffInfo);
                        entry++;
                    }
                    return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the string in the element's text style, passing false as the last flag to
     * drawElementText.
     */
    private static void drawLabel(Graphics g, int screen, int x, int y, short[] element, String str) {
        drawElementText(g, screen, x, y, element, str, false);
    }

    /**
     * Forwards to drawFormattedText with no second string and the value 100, passing flag through
     * unchanged.
     */
    private static void drawScaledText(Graphics g, int screen, int x, int y, short[] element, String str, boolean flag) {
        drawFormattedText(g, screen, x, y, element, str, null, 100, flag);
    }

    /**
     * Draws every element of a layout table for the given screen, dispatching on index 0; kinds
     * other than 24 to 28 are skipped, and a null table draws nothing. Several rules depend on
     * fixed screen numbers and on positions in the table, so reordering the table changes what is
     * drawn.
     */
    private static void drawLayout(Graphics g, int screen, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 24:
                        // On screen 17 the element at position 26 shows quest field 31 as a
                        // number, only while it is positive and field 1 is not 5. Every other
                        // kind-24 element gets a null label.
                        if (screen == 17 && index == 26) {
                            if (QuestManager.quests[QuestManager.currentQuest][31] > 0 && QuestManager.quests[QuestManager.currentQuest][1] != 5) {
                                drawElementLabel(g, screen, x, y, elements[index], String.valueOf(QuestManager.quests[QuestManager.currentQuest][31]));
                                break;
                            }
                        } else {
                            drawElementLabel(g, screen, x, y, elements[index], null);
                            break;
                        }
                        break;
                    case 25:
                        // Reward labels are drawn on screen 18 for elements whose index 13 is -1;
                        // any other kind-25 element is not drawn here.
                        if (screen == 18 && elements[index][13] == -1) {
                            // The two rewards are decoded from quest fields 27 and 28.
                            int primaryReward = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][27]);
                            int secondaryReward = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][28]);
                            int rewardCount = 0;
                            int[] rewards = new int[3];
                            // Positive rewards are packed to the front. With primary 0 and
                            // secondary 150, rewards[0] is 150 and the count is 1, so a single
                            // label is drawn at x.
                            if (primaryReward > 0) {
                                rewards[0] = primaryReward;
                                rewardCount = 0 + 1;
                            }
                            if (secondaryReward > 0) {
                                rewards[rewardCount] = secondaryReward;
                                rewardCount++;
                            }
                            // language 17 puts the plus sign after the number
                            if (rewardCount == 1) {
                                if (GameState.languageIndex != 17) {
                                    drawElementLabel(g, screen, x, y, elements[index], new StringBuffer("+ ").append(GLLib.formatNumber(rewards[0], GameState.languageIndex)).toString());
                                    break;
                                } else {
                                    drawElementLabel(g, screen, x, y, elements[index], new StringBuffer().append(GLLib.formatNumber(rewards[0], GameState.languageIndex)).append(" +").toString());
                                    break;
                                }
                            } else if (rewardCount == 2) {
                                if (GameState.languageIndex != 17) {
                                    // Two rewards are drawn 70 px left and right of x, 140 px
                                    // apart; with no positive reward nothing is drawn.
                                    drawElementLabel(g, screen, x - 70, y, elements[index], new StringBuffer("+ ").append(GLLib.formatNumber(rewards[0], GameState.languageIndex)).toString());
                                    drawElementLabel(g, screen, x + 70, y, elements[index], new StringBuffer("+ ").append(GLLib.formatNumber(rewards[1], GameState.languageIndex)).toString());
                                    break;
                                } else {
                                    drawElementLabel(g, screen, x - 70, y, elements[index], new StringBuffer().append(GLLib.formatNumber(rewards[0], GameState.languageIndex)).append(" +").toString());
                                    drawElementLabel(g, screen, x + 70, y, elements[index], new StringBuffer().append(GLLib.formatNumber(rewards[1], GameState.languageIndex)).append(" +").toString());
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                        break;
                    case 26:
                        // Quest text block: the string comes from QuestManager via indices 7 and
                        // 12, and it is skipped when null or when isElementHidden reports the
                        // element hidden.
                        short[] textElement = elements[index];
                        if (textElement != null) {
                            String questText = QuestManager.getQuestText(textElement[7], textElement[12]);
                            if (questText != null && !isElementHidden(1, screen, textElement)) {
                                AnimationSet animationSet = GameState.fonts[textElement[8]];
                                // The font's palette is saved, reset to 0, set to index 9 only
                                // when that is a valid palette number, and restored after drawing,
                                // so later users of the shared font keep their palette.
                                int savedPalette = animationSet.getPalette();
                                animationSet.setPalette(0);
                                if (textElement[9] >= 0 && textElement[9] < animationSet.getPaletteCount()) {
                                    animationSet.setPalette(textElement[9]);
                                }
                                int textX = x;
                                int textY = y;
                                int anchor = 0;
                                // Index 10 sets horizontal alignment and index 11 vertical
                                // alignment within a box of width index 5 and height index 6. The
                                // anchor bits match the MIDP Graphics constants LEFT 4, HCENTER 1,
                                // RIGHT 8, TOP 16, VCENTER 2 and BOTTOM 32. Example: width 120
                                // with index 10 equal to 1 gives HCENTER at x + 60. Unlisted
                                // values leave that axis with no bits at the unshifted position.
                                switch (textElement[10]) {
                                    case 0:
                                        anchor = 0 | 4;
                                        break;
                                    case 1:
                                        anchor = 0 | 1;
                                        textX = x + (textElement[5] >> 1);
                                        break;
                                    case 2:
                                        anchor = 0 | 8;
                                        textX = x + textElement[5];
                                        break;
                                }
                                switch (textElement[11]) {
                                    case 0:
                                        anchor |= 16;
                                        break;
                                    case 1:
                                        anchor |= 2;
                                        textY = y + (textElement[6] >> 1);
                                        break;
                                    case 2:
                                        anchor |= 32;
                                        textY = y + textElement[6];
                                        break;
                                }
                                // Text is wrapped to the box size, and indices 1 and 2 are added
                                // as offsets on top of the aligned position.
                                animationSet.drawWrappedText(g, questText, animationSet.wrapText(questText, textElement[5], textElement[6]), textX + textElement[1], textY + textElement[2], 0, 999, anchor);
                                animationSet.setPalette(savedPalette);
                                break;
                            } else {
                                break;
                            }
                        }
                        break;
                    case 27:
                        short[] item = elements[index];
                        if (screen == 16) {
                            // On screens 16 and 18, the element with type 11 and frame 0 is drawn
                            // with the frame stored in quest field 30.
                            if (item[5] == 11 && item[7] == 0) {
                                drawElementFrame(g, screen, x, y, item, QuestManager.quests[QuestManager.currentQuest][30]);
                                break;
                            } else {
                                drawElement(g, screen, x, y, item);
                                break;
                            }
                        } else if (screen == 17) {
                            // On screen 17, index 16 ties the element to an objective. It is drawn
                            // only when unbound (negative) or when its objective index is below
                            // quest field 9.
                            int objectiveIndex = item[16];
                            short itemType = item[5];
                            short itemFrame = item[7];
                            if (objectiveIndex < 0 || QuestManager.quests[QuestManager.currentQuest][9] > objectiveIndex) {
                                // Type 8 frame 2 skips this branch and is drawn below only for a
                                // bound objective whose quest field at objectiveIndex + 2 equals
                                // 5.
                                if (itemType != 8 || itemFrame != 2) {
                                    if (itemType == 8 && itemFrame == 1) {
                                        // Type 8 frame 1 is drawn unless the objective's target id
                                        // is -2.
                                        if (QuestManager.getQuestTargetId(QuestManager.currentQuest, objectiveIndex) != -2) {
                                            drawElement(g, screen, x, y, item);
                                            break;
                                        }
                                    } else if (itemType == 53) {
                                        // Type 53 draws the objective's help icon with its offset,
                                        // and is skipped when the icon is -1.
                                        int helpIcon = QuestManager.helpIcons[objectiveIndex];
                                        int helpIconOffset = QuestManager.helpIconOffsets[objectiveIndex];
                                        if (helpIcon != -1) {
                                            drawHelpIcon(g, screen, x, y, item, helpIcon, helpIconOffset, -1);
                                            break;
                                        }
                                    } else {
                                        drawElement(g, screen, x, y, item);
                                        break;
                                    }
                                } else if (objectiveIndex >= 0 && QuestManager.quests[QuestManager.currentQuest][objectiveIndex + 2] == 5) {
                                    drawElement(g, screen, x, y, item);
                                    break;
                                }
                            }
                        } else if (screen == 18) {
                            if (item[5] == 11 && item[7] == 0) {
                                drawElementFrame(g, screen, x, y, item, QuestManager.quests[QuestManager.currentQuest][30]);
                                break;
                            } else if (item[5] == 38 && item[7] == 46) {
                                // Reward icons mirror the reward labels: frame 48 for a positive
                                // primary reward and 46 for a positive secondary one, packed and
                                // spaced 70 px either side the same way, so each icon lines up
                                // with its label.
                                int primaryValue = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][27]);
                                int secondaryValue = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][28]);
                                int iconCount = 0;
                                int[] rewardIcons = new int[3];
                                if (primaryValue > 0) {
                                    rewardIcons[0] = 48;
                                    iconCount = 0 + 1;
                                }
                                if (secondaryValue > 0) {
                                    rewardIcons[iconCount] = 46;
                                    iconCount++;
                                }
                                if (iconCount != 1) {
                                    if (iconCount != 2) {
                                        break;
                                    } else {
                                        drawElementFrame(g, screen, x - 70, y, item, rewardIcons[0]);
                                        drawElementFrame(g, screen, x + 70, y, item, rewardIcons[1]);
                                        break;
                                    }
                                } else {
                                    drawElementFrame(g, screen, x, y, item, rewardIcons[0]);
                                    break;
                                }
                            } else {
                                drawElement(g, screen, x, y, item);
                                break;
                            }
                        } else {
                            break;
                        }
                        break;
                    case 28:
                        // Element 10 on screen 18 is highlighted with effect 9 (params 2 and 64)
                        // when questIconHighlight is set, and the same condition disables the
                        // effect afterwards.
                        if (screen == 18 && index == 10) {
                            if (GameState.questIconHighlight) {
                                GLLib.enableEffect(9);
                                GLLib.setEffectParams(9, 2, 64);
                            }
                        }
                        // The type 38 frame 37 icon uses the same visibility rule as the counter
                        // label on screen 17: field 31 positive and field 1 not 5.
                        if (elements[index][5] == 38 && elements[index][7] == 37) {
                            if (QuestManager.quests[QuestManager.currentQuest][31] > 0 && QuestManager.quests[QuestManager.currentQuest][1] != 5) {
                                drawIconElement(g, screen, x, y, elements[index]);
                            }
                        } else if (GameState.hintStep <= 0 || GameState.hintStep >= 13 || index != 10) {
                            drawIconElement(g, screen, x, y, elements[index]);
                        }
                        if (screen == 18 && index == 10 && GameState.questIconHighlight) {
                            GLLib.disableEffect(9);
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sprites indexed by an element's indices 5 and 6. The outer array starts null and must be set
     * before advanceSprite runs.
     */
    private static SoundLayer[][] spriteCache = null;

    private static boolean firstPass = true;

    private static int dialogId = -1;

    private static int currentItemIndex = -1;

    /**
     * Stores the dialog's first-pass flag, id and selected item index, then enables layer 9 and
     * sets resource 25 to state 1, plus resource 23 when USE_EXTRA_RESOURCE is set.
     */
    private static void initDialog(boolean z, int dialog, int itemIndex) {
        firstPass = z;
        dialogId = dialog;
        currentItemIndex = itemIndex;
        GameState.setLayerEnabled(9, true);
        GameState.setResourceState(25, 1);
        if (USE_EXTRA_RESOURCE) {
            GameState.setResourceState(23, 1);
        }
    }

    /**
     * Advances the cached sprite by the frame's time delta. A null element or an empty slot is
     * skipped, but spriteCache itself must be non-null.
     */
    private static void advanceSprite(short[] element) {
        if (element != null && spriteCache[element[5]][element[6]] != null) {
            spriteCache[element[5]][element[6]].advance(GLLib.frameDelta);
        }
    }

    /**
     * Decoration table of [set][entry] rows holding {dx, dy, frame}, read by drawDecorations. Set
     * 8 serves type 3 items whose category attribute is 1.
     */
    private static short[][][] decorationOffsets;

}
