/*
 * Paints one screen's layout items. Each row of screenData is a short array: element 0 picks the
 * kind (21–25, 27 or 28), and the other columns hold a visibility condition, an item id and style
 * fields. These choose what text, number or sprite is drawn. Drawing goes through the helpers
 * (drawRectangle, drawFrame, drawRect, breakDiscount, drawWidget, drawSprite2, drawSpriteLabeled,
 * drawNumber). The content comes from GameState's shared price, sale, name and currency arrays,
 * read from a window start computed once per call. Several branches write back into the row or
 * into screenLayouts, so those changes persist into later frames. The static percentShown flag
 * links items: percentage rows painted earlier in the pass clear it, and the 4143 widget checks it
 * afterwards.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.ad;

/**
 * Holds only static state and a static painter, so every caller shares the same layout table,
 * sprite table and flags.
 */
public final class MenuScreen implements ScreenFlags, LayoutOffsets {

    /**
     * Three-level layout table. paintItems2 writes element 7 of screenLayouts[scrollX][itemIdx]
     * for case-27 widgets with ids 4143 and 12288–12293, so this table must be filled before those
     * widgets are painted.
     */
    private static short[][][] screenLayouts = null;

    /**
     * Sprite table indexed by sprite id and then by sub-slot. Only sub-slot 0 is read here, and
     * its getSequence() result supplies the frame sizes and painting. The case-27 reward strip and
     * the case-28 id 41 and 67 paths index into it, so it must be loaded by then.
     */
    private static SoundManager[][] sprites = null;

    /**
     * Starts true. It is set to false when a case-24 component row (8202–8207) or percentage row
     * (8256–8261, 4144–4149) is drawn. The case-27 widget with id 4143 is skipped while it is
     * false. No line in this method sets it back to true.
     */
    public static boolean percentShown = true;

    private static boolean disabledButtonShown;

    /**
     * Returns at once on a null layout. Otherwise it visits rows in array order, so later rows
     * paint over earlier ones. scrollX, scrollY and screenW are passed to the helpers. scrollX
     * also selects the screenLayouts entry written for some widgets, and in the reward strip and
     * the centred cash label scrollY serves as the starting horizontal draw position.
     */
    private static void paintItems2(ad g, int scrollX, int scrollY, int screenW, short[][] screenData) {
        if (screenData == null) return;

        // Offset of the first visible entry in the item lists
        int eventId;
        // Computes the window start shared by all slot lookups below. Example: listSize 10 and
        // listStartIndex 4 give eventId 6, and listStartIndex -1 gives 0. Later branches read up
        // to eventId + 5 in basePrices, currentPrices, saleTexts, discountPercents, itemTypes and
        // slotComponents, so those arrays need at least eventId + 6 entries.
        if (GameState.listStartIndex != -1) {
            eventId = GameState.listSize - GameState.listStartIndex;
        } else {
            eventId = 0;
        }
        // Clamps a negative start to 0 so array indexes stay valid. Example: listStartIndex 12
        // with listSize 10 gives -2, which becomes 0.
        if (eventId < 0) eventId = 0;

        for (int itemIdx = 0; itemIdx < screenData.length; itemIdx++) {
            // Skips every row for whose index isTabHit returns true, for every kind, before any
            // condition is checked.
            if (!isTabHit(itemIdx)) {
                // The column holding the visibility condition depends on the kind: 11 for 21, 12
                // for 22 and 23, 14 for 24 and 25, and 17 for 27 and 28. Kinds not listed reach
                // default and draw nothing.
                switch (screenData[itemIdx][0]) {
                    case 21: {
                        if (GameState.isConditionMet(screenData[itemIdx][11])) {
                            drawRectangle(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                        }
                        break;
                    }
                    case 22: {
                        if (GameState.isConditionMet(screenData[itemIdx][12])) {
                            drawFrame(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                        }
                        break;
                    }
                    case 23: {
                        if (GameState.isConditionMet(screenData[itemIdx][12])) {
                            drawRect(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                        }
                        break;
                    }
                    // Text items. Element 13 holds the content id and element 14 the condition. A
                    // long chain of id tests follows, and the first matching test that breaks ends
                    // the row.
                    case 24: {
                        // The condition is split into its low 12 bits and top 4 bits. A row
                        // rejected by isConditionMet still draws when its low bits are zero and
                        // its top bits equal getConditionGroup(). Example: 0x2000 draws whenever
                        // the current group is 0x2000. The short is sign-extended, so values with
                        // the top bit set keep high bits in conditionId, and the fallback then
                        // does not apply.
                        int conditionId = screenData[itemIdx][14] & ~0xf000;
                        int conditionGroup = screenData[itemIdx][14] & 0xf000;
                        if (!GameState.isConditionMet(screenData[itemIdx][14])
                                && (conditionId != 0 || conditionGroup != GameState.getConditionGroup())) {
                            break;
                        }
                        // Tests that add an extra requirement (pricesReady, menuType, isOnline) do
                        // not break when that requirement fails. Those ids continue down the chain
                        // and end at the generic null-text draw at the bottom, unless menuType is
                        // 11.
                        short itemData = screenData[itemIdx][13];
                        if (itemData == 44) {
                            // Element 11 of the row is overwritten with -1 before drawing, and the
                            // change stays in screenData for later frames. Ids 44 and 45 do not
                            // break, so they also reach the final generic breakDiscount call with
                            // null text unless menuType is 11.
                            screenData[itemIdx][11] = -1;
                            // The text is the formatted amount, a newline, and the text for id
                            // 16386. For language codes 12 and 10, that looked-up word is replaced
                            // by a fixed string. Appending "" only yields the same String.
                            String s2 = GLLib.formatNumber(1400L, GameState.language) + '\n' + GameState.getText(16386);
                            if (GameState.language == 12) s2 = GLLib.formatNumber(1400L, GameState.language) + '\n' + "monet";
                            if (GameState.language == 10) s2 = GLLib.formatNumber(1400L, GameState.language) + '\n' + "монет";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], s2 + "");
                        } else if (itemData == 45) {
                            screenData[itemIdx][11] = -1;
                            String s2 = GLLib.formatNumber(8400L, GameState.language) + '\n' + GameState.getText(16386);
                            if (GameState.language == 12) s2 = GLLib.formatNumber(8400L, GameState.language) + '\n' + "monet";
                            if (GameState.language == 10) s2 = GLLib.formatNumber(8400L, GameState.language) + '\n' + "монет";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], s2 + "");
                        }

                        // Same layout as 44 and 45 with amounts 16800 and 28000, but these
                        // branches break, so each row is drawn once.
                        if (itemData == 4113) {
                            screenData[itemIdx][11] = -1;
                            String s2 = GLLib.formatNumber(16800L, GameState.language) + '\n' + GameState.getText(16386);
                            if (GameState.language == 12) s2 = GLLib.formatNumber(16800L, GameState.language) + '\n' + "monet";
                            if (GameState.language == 10) s2 = GLLib.formatNumber(16800L, GameState.language) + '\n' + "монет";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], s2 + "");
                            break;
                        }
                        if (itemData == 4114) {
                            screenData[itemIdx][11] = -1;
                            String s2 = GLLib.formatNumber(28000L, GameState.language) + '\n' + GameState.getText(16386);
                            if (GameState.language == 12) s2 = GLLib.formatNumber(28000L, GameState.language) + '\n' + "monet";
                            if (GameState.language == 10) s2 = GLLib.formatNumber(28000L, GameState.language) + '\n' + "монет";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], s2 + "");
                            break;
                        }
                        // Ids 38, 39, 4101, 4102, 8198 and 8199 show the current price of slot
                        // eventId + 0 to 5, with two leading spaces, and only after pricesReady is
                        // set. A base price of 0 hides the price for that slot. Example: eventId 6
                        // and id 4102 read slot 9.
                        if (itemData == 38 && GameState.pricesReady) {
                            screenData[itemIdx][11] = -1;
                            int[] prices = GameState.currentPrices;
                            int offset = GameState.scrollOffset;
                            if (GameState.basePrices[eventId] != 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId]);
                            }

                            // The first time row 38 is painted with the timer running, it takes
                            // the elapsed milliseconds, converts them to whole seconds (65432 ms
                            // gives 65), stores the convertTime result as variable 108494, and
                            // clears timerRunning so this happens once. It runs only when this row
                            // passes its condition and prices are ready.
                            if (GameState.timerRunning) {
                                GameState.elapsedTime = GLLib.getTimeMillis() - GameState.timerStart;
                                GameState.setVariable(108494, GameState.convertTime(GameState.elapsedTime / 1000L));
                                GameState.timerRunning = false;
                            }
                            break;
                        }
                        // Same pattern one slot further along. 39 reads eventId + 1, and the
                        // following blocks read +2 (4101), +3 (4102), +4 (8198) and +5 (8199).
                        if (itemData == 39 && GameState.pricesReady) {
                            screenData[itemIdx][11] = -1;
                            int[] prices = GameState.currentPrices;
                            int offset = GameState.scrollOffset;
                            if (GameState.basePrices[eventId + 1] != 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 1]);
                            }
                            break;
                        }
                        if (itemData == 4101 && GameState.pricesReady) {
                            screenData[itemIdx][11] = -1;
                            int[] prices = GameState.currentPrices;
                            int offset = GameState.scrollOffset;
                            if (GameState.getDisplayMode() == 1) {
                                String label = GameState.secondaryLabel;
                            }
                            if (GameState.basePrices[eventId + 2] != 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 2]);
                            }
                            break;
                        }
                        if (itemData == 4102 && GameState.pricesReady) {
                            screenData[itemIdx][11] = -1;
                            int[] prices = GameState.currentPrices;
                            int offset = GameState.scrollOffset;
                            if (GameState.basePrices[eventId + 3] != 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 3]);
                            }
                            break;
                        }
                        if (itemData == 8198 && GameState.pricesReady) {
                            screenData[itemIdx][11] = -1;
                            int[] prices = GameState.currentPrices;
                            int offset = GameState.scrollOffset;
                            if (GameState.basePrices[eventId + 4] != 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 4]);
                            }
                            break;
                        }
                        if (itemData == 8199 && GameState.pricesReady) {
                            screenData[itemIdx][11] = -1;
                            if (GameState.basePrices[eventId + 5] != 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 5]);
                            }
                            break;
                        }
                        // Ids 8224–8229 read slot eventId + 0 to 5 without waiting for
                        // pricesReady. A non-zero base price is drawn as plain text, and a
                        // positive one is also drawn through drawNumber from the same text. A
                        // negative base price gets the text only. A zero base price falls back to
                        // the current price with two leading spaces.
                        if (itemData == 8224) {
                            if (GameState.basePrices[eventId] != 0) {
                                String priceText = "" + GameState.basePrices[eventId];
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], priceText);
                                if (GameState.basePrices[eventId] > 0) {
                                    drawNumber(g, GameState.basePrices[eventId], priceText, screenData[itemIdx], false);
                                }
                            } else {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId]);
                            }
                            break;
                        }
                        if (itemData == 8225) {
                            if (GameState.basePrices[eventId + 1] != 0) {
                                String priceText = "" + GameState.basePrices[eventId + 1];
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], priceText);
                                if (GameState.basePrices[eventId + 1] > 0) {
                                    drawNumber(g, GameState.basePrices[eventId + 1], priceText, screenData[itemIdx], false);
                                }
                            } else {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 1]);
                            }
                            break;
                        }
                        if (itemData == 8226) {
                            if (GameState.basePrices[eventId + 2] != 0) {
                                String priceText = "" + GameState.basePrices[eventId + 2];
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], priceText);
                                if (GameState.basePrices[eventId + 2] > 0) {
                                    drawNumber(g, GameState.basePrices[eventId + 2], priceText, screenData[itemIdx], false);
                                }
                            } else {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 2]);
                            }
                            break;
                        }
                        if (itemData == 8227) {
                            if (GameState.basePrices[eventId + 3] != 0) {
                                String priceText = "" + GameState.basePrices[eventId + 3];
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], priceText);
                                if (GameState.basePrices[eventId + 3] > 0) {
                                    drawNumber(g, GameState.basePrices[eventId + 3], priceText, screenData[itemIdx], false);
                                }
                            } else {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 3]);
                            }
                            break;
                        }
                        if (itemData == 8228) {
                            if (GameState.basePrices[eventId + 4] != 0) {
                                String priceText = "" + GameState.basePrices[eventId + 4];
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], priceText);
                                if (GameState.basePrices[eventId + 4] > 0) {
                                    drawNumber(g, GameState.basePrices[eventId + 4], priceText, screenData[itemIdx], false);
                                }
                            } else {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 4]);
                            }
                            break;
                        }
                        if (itemData == 8229) {
                            if (GameState.basePrices[eventId + 5] != 0) {
                                String priceText = "" + GameState.basePrices[eventId + 5];
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], priceText);
                                if (GameState.basePrices[eventId + 5] > 0) {
                                    drawNumber(g, GameState.basePrices[eventId + 5], priceText, screenData[itemIdx], false);
                                }
                            } else {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "  " + GameState.currentPrices[eventId + 5]);
                            }
                            break;
                        }
                        // The slot is eventId plus the id's distance from 8240. Example: 8243 with
                        // eventId 6 gives slot 9. A non-empty sale text is drawn at full width and
                        // then again through drawTextAligned with 22. Otherwise the item name is
                        // drawn with the width reduced by 7.
                        if (itemData == 8240 || itemData == 8241 || itemData == 8242 || itemData == 8243 || itemData == 8244 || itemData == 8245) {
                            int slot = eventId + itemData - 8240;
                            boolean onSale = GameState.saleTexts[slot] != null && !GameState.saleTexts[slot].equals("");
                            breakDiscount(g, scrollX, scrollY, onSale ? screenW : screenW - 7, screenData[itemIdx], onSale ? GameState.saleTexts[slot] : GameState.itemNames[slot]);
                            if (onSale) {
                                drawTextAligned(g, 0, onSale ? GameState.saleTexts[slot] : GameState.itemNames[slot], screenData[itemIdx], false, 22);
                            }
                            break;
                        }
                        // Ids 8202–8207 draw with null text only when the component list for slot
                        // eventId + index exists. Drawing clears percentShown, which hides a later
                        // 4143 widget in this and later passes.
                        if (itemData == 8202 || itemData == 8203 || itemData == 8204 || itemData == 8205 || itemData == 8206 || itemData == 8207) {
                            int index = itemData - 8202;

                            if (GameState.slotComponents[index + eventId] != null) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], null);
                                percentShown = false;
                            }
                            break;
                        }
                        // Ids 46, 47, 4115 and 4116 show getAmountText for keys 4, 6, 11 and 12,
                        // followed by a space and the text for id 16385. For language codes 12 and
                        // 10, a fixed suffix that includes its own space replaces that text.
                        // Element 11 is set to -1 first, as in the price branches.
                        if (itemData == 46) {
                            screenData[itemIdx][11] = -1;
                            String amountText = GameState.getAmountText(4) + " " + GameState.getText(16385);
                            if (GameState.language == 12) amountText = GameState.getAmountText(4) + " gotówki";
                            if (GameState.language == 10) amountText = GameState.getAmountText(4) + " банкнот";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], amountText);
                            break;
                        }
                        if (itemData == 47) {
                            screenData[itemIdx][11] = -1;
                            String amountText = GameState.getAmountText(6) + " " + GameState.getText(16385);
                            if (GameState.language == 12) amountText = GameState.getAmountText(6) + " gotówki";
                            if (GameState.language == 10) amountText = GameState.getAmountText(6) + " банкнот";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], amountText);
                            break;
                        }
                        if (itemData == 4115) {
                            screenData[itemIdx][11] = -1;
                            String amountText = GameState.getAmountText(11) + " " + GameState.getText(16385);
                            if (GameState.language == 12) amountText = GameState.getAmountText(11) + " gotówki";
                            if (GameState.language == 10) amountText = GameState.getAmountText(11) + " банкнот";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], amountText);
                            break;
                        }
                        if (itemData == 4116) {
                            screenData[itemIdx][11] = -1;
                            String amountText = GameState.getAmountText(12) + " " + GameState.getText(16385);
                            if (GameState.language == 12) amountText = GameState.getAmountText(12) + " gotówki";
                            if (GameState.language == 10) amountText = GameState.getAmountText(12) + " банкнот";
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], amountText);
                            break;
                        }
                        // Ids 36, 37, 4103, 4104, 8200 and 8201 show an item name for slot eventId
                        // + 0 to 5 only when that slot's sale text is non-empty, and an empty
                        // string otherwise. itemNames is indexed with scrollOffset added while
                        // saleTexts is not. Example: eventId 6, scrollOffset 2 and id 4103 test
                        // saleTexts[8] and show itemNames[10].
                        if (itemData == 36) {
                            if (GameState.pricesReady) {
                                String name = GameState.saleTexts[eventId] != null && !GameState.saleTexts[eventId].equals("")
                                        ? GameState.itemNames[GameState.scrollOffset + eventId] : "";
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], name);
                            }
                            break;
                        }
                        if (itemData == 37) {
                            if (GameState.pricesReady) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx],
                                        GameState.saleTexts[eventId + 1] != null && !GameState.saleTexts[eventId + 1].equals("")
                                        ? GameState.itemNames[eventId + 1 + GameState.scrollOffset] : "");
                            }
                            break;
                        }
                        if (itemData == 4103) {
                            // Unlike 36 and 37, ids 4103 and above are drawn without waiting for
                            // pricesReady.
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx],
                                    GameState.saleTexts[eventId + 2] != null && !GameState.saleTexts[eventId + 2].equals("")
                                    ? GameState.itemNames[eventId + 2 + GameState.scrollOffset] : "");
                            break;
                        }
                        if (itemData == 4104) {
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx],
                                    GameState.saleTexts[eventId + 3] != null && !GameState.saleTexts[eventId + 3].equals("")
                                    ? GameState.itemNames[eventId + 3 + GameState.scrollOffset] : "");
                            break;
                        }
                        if (itemData == 8200) {
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx],
                                    GameState.saleTexts[eventId + 4] != null && !GameState.saleTexts[eventId + 4].equals("")
                                    ? GameState.itemNames[eventId + 4 + GameState.scrollOffset] : "");
                            break;
                        }
                        if (itemData == 8201) {
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx],
                                    GameState.saleTexts[eventId + 5] != null && !GameState.saleTexts[eventId + 5].equals("")
                                    ? GameState.itemNames[eventId + 5 + GameState.scrollOffset] : "");
                            break;
                        }
                        if (itemData == 34) {
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GLLib.formatNumber(GameState.selectedAmount, GameState.language));
                            break;
                        }
                        // Builds a suffix with " + " before each component's description of the
                        // selected slot. Example: components A and B give " + A + B". With no
                        // selected slot (-1) or no component list, the suffix stays empty.
                        if (itemData == 31) {
                            String components = "";
                            int slot = GameState.getSelectedSlot();

                            if (slot != -1 && GameState.slotComponents != null && GameState.slotComponents[slot] != null) {
                                for (int n = 0; n < GameState.slotComponents[slot].length; n++) {
                                    // Each component string is turned into an item id by
                                    // parseItemId, and getDescription supplies the text added to
                                    // the suffix.
                                    int itemId = GameState.parseItemId(GameState.slotComponents[slot][n]);
                                    String description = getDescription(itemId);
                                    components = components + " + " + description;
                                }
                            }

                            // The template for text id 16431 receives the formatted selected
                            // amount as its first argument and the component suffix as its second.
                            String[] args = new String[]
                            {
                                GLLib.formatNumber(GameState.selectedAmount, GameState.language), components
                            };
                            String text = GLLib.formatText(GameState.getText(16431), args);
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], text);
                            break;
                        }
                        // Draws with null text only when the selected slot has a component list,
                        // using the same checks as id 31.
                        if (itemData == 8209) {
                            int slot = GameState.getSelectedSlot();

                            if (slot != -1 && GameState.slotComponents != null && GameState.slotComponents[slot] != null) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], null);
                            }
                            break;
                        }
                        // Ids 10–19 map to single digits by subtracting 10, so 17 draws "7".
                        if (itemData >= 10 && itemData <= 19) {
                            // 0 - 9
                            String digit = "" + (itemData - 10);
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], digit);
                            break;
                        }
                        // Ids 26–30 map to getKeyLabel indexes 0–4.
                        if (itemData >= 26 && itemData <= 30) {
                            String keyLabel = GameState.getKeyLabel(itemData - 26);
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], keyLabel);
                            break;
                        }
                        // Ids 69–94 map to the letters A–Z in order, so 75 draws "G". The range
                        // check means one case in the switch matches every id that gets here.
                        if (itemData >= 69 && itemData <= 94) {
                            // A-Z
                            String letter = "";
                            switch (itemData) {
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
                            }
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], letter);
                            break;
                        }
                        // Maps resultCode to a text id. Codes not listed keep 13494, the same text
                        // as -1, and codes 30 and 40 share 16424.
                        if (itemData == 40) {
                            int textId = 13494;
                            switch (GameState.resultCode) {
                                case 7:
                                    textId = 16422;
                                    break;
                                case 8:
                                    textId = 16423;
                                    break;
                                case -1:
                                    textId = 13494;
                                    break;
                                case -2:
                                    textId = 13495;
                                    break;
                                case 30:
                                    textId = 16424;
                                    break;
                                case -4:
                                    textId = 13496;
                                    break;
                                case -5:
                                    textId = 13497;
                                    break;
                                case -6:
                                    textId = 13498;
                                    break;
                                case -7:
                                    textId = 13499;
                                    break;
                                case -9:
                                    textId = 13500;
                                    break;
                                case -14:
                                    textId = 13523;
                                    break;
                                case -10:
                                    textId = 13501;
                                    break;
                                case 40:
                                    textId = 16424;
                                    break;
                                case -99999:
                                    textId = 16425;
                                    break;
                            }
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GameState.getText(textId));
                            break;
                        }
                        if (itemData == 43) {
                            if (GameState.selectedAmount > 0) {
                                int amount = GameState.selectedAmount;
                            }
                            String label;
                            // In display mode 1 the primary label is used, falling back to the
                            // secondary label when it is null. Other modes join both with "/".
                            if (GameState.getDisplayMode() == 1) {
                                label = GameState.primaryLabel;
                                if (label == null) {
                                    label = GameState.secondaryLabel;
                                }
                            } else {
                                // A null label is concatenated as the four characters "null" by
                                // Java string conversion.
                                label = GameState.primaryLabel + "/" + GameState.secondaryLabel;
                            }
                            String extra = GameState.extraLabel;
                            // With an extra label the format receives two arguments, label then
                            // extra; otherwise it receives the label alone.
                            if (extra != null) {
                                GameState state = GloftLBCR.gameState;
                                String text = GLLib.formatText(GLLib.getLabelFormat(), new String[]{label, extra});
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], text);
                                break;
                            }
                            GameState state = GloftLBCR.gameState;
                            String text = GLLib.formatText(GLLib.getLabelFormat(), new String[]{label});
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], text);
                            break;
                        }
                        if (itemData >= 50 && itemData <= 53) {
                            if ((new Object[0]).length > itemData - 50) {
                                boolean selected = GameState.selectedOption == itemData - 50;
                                short previousStyle = screenData[itemIdx][8];

                                if (selected) {
                                    screenData[itemIdx][8] = 3;
                                }

                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "" + (selected ? ">> " : "") + (String) null);

                                if (selected) {
                                    screenData[itemIdx][8] = previousStyle;
                                }
                            }
                            break;
                        }
                        if (itemData >= 54 && itemData <= 57) {
                            if ((new Object[0]).length > itemData - 54) {
                                boolean selected = GameState.selectedSubOption == itemData - 54;
                                short previousStyle = screenData[itemIdx][8];

                                if (selected) {
                                    screenData[itemIdx][8] = 3;
                                }

                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], "" + (selected ? ">> " : "") + (String) null);

                                if (selected) {
                                    screenData[itemIdx][8] = previousStyle;
                                }
                            }
                            break;
                        }
                        // Ids 8256–8261 show the change of current price over base price for slot
                        // eventId + index. Requiring a positive base price avoids division by
                        // zero. Integer division truncates toward zero: base 200 and current 150
                        // give -25, and current 333 gives 66. A current price above 21474836
                        // overflows the multiplication by 100.
                        if (itemData == 8256 || itemData == 8257 || itemData == 8258 || itemData == 8259 || itemData == 8260 || itemData == 8261) {
                            int index = itemData - 8256;
                            if (GameState.basePrices[index + eventId] > 0) {
                                // Price change against the base price, in percent
                                int change = GameState.currentPrices[index + eventId] * 100 / GameState.basePrices[index + eventId] - 100;
                                String percentText;
                                // Language 17 puts "%" before the localized number and appends "+"
                                // after a positive change. Language 11 gives "- %25" or "%66" and
                                // then prefixes "+" when positive. Others give "-25%" or "+66%". A
                                // zero change gets no sign.
                                if (GameState.language == 17) {
                                    percentText = "%" + GameState.localizeNumber(change);
                                    if (change > 0) {
                                        percentText = percentText + "+";
                                    }
                                } else {
                                    if (GameState.language == 11) {
                                        if (change < 0) {
                                            percentText = "- %" + GLLib.abs(change);
                                        } else {
                                            percentText = "%" + change;
                                        }
                                    } else {
                                        percentText = change + "%";
                                    }
                                    if (change > 0) {
                                        percentText = "+" + percentText;
                                    }
                                }

                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], percentText);
                                // Clearing the flag here hides the 4143 widget when it is checked
                                // after this row.
                                percentShown = false;
                            }
                            break;
                        }
                        // Ids 4144–4149 show the stored discount percent for the slot, only when
                        // its sale text is non-empty. The formats match the price-change branch,
                        // except that no "+" is added for positive values.
                        if (itemData == 4144 || itemData == 4145 || itemData == 4146 || itemData == 4147 || itemData == 4148 || itemData == 4149) {
                            int index = itemData - 4144;
                            if (GameState.saleTexts[index + eventId] != null && !GameState.saleTexts[index + eventId].equals("")) {
                                String percentText;
                                if (GameState.language == 17) {
                                    percentText = "%" + GameState.localizeNumber(GameState.discountPercents[index + eventId]);
                                } else if (GameState.language == 11) {
                                    int percent = GameState.discountPercents[index + eventId];
                                    if (percent < 0) {
                                        percentText = "- %" + GLLib.abs(percent);
                                    } else {
                                        percentText = "%" + percent;
                                    }
                                } else {
                                    percentText = GameState.discountPercents[index + eventId] + "%";
                                }

                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], percentText);
                                percentShown = false;
                            }
                            break;
                        }
                        // In menuType 1, 8210 draws the upgrade name when hasUpgrade() holds, and
                        // 8211 draws a non-empty selected description. In other menu types both
                        // ids continue down the chain to the generic draw.
                        if (itemData == 8210 && 1 == GameState.menuType) {
                            if (GameState.hasUpgrade()) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GameState.upgradeName);
                            }
                            break;
                        }
                        if (itemData == 8211 && 1 == GameState.menuType) {
                            if (GameState.selectedDescription != null && !GameState.selectedDescription.equals("")) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GameState.selectedDescription);
                            }
                            break;
                        }
                        // Id 60 shows text 16439 only in menuType 4 while online. Otherwise it
                        // continues to the generic draw.
                        if (itemData == 60 && GameState.menuType == 4 && GameState.isOnline()) {
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GameState.getText(16439));
                            break;
                        }
                        if (itemData == 61 || itemData == 62 || itemData == 63 || itemData == 64 || itemData == 65) {
                            // Ids 61–65 ask formatDiscount for slot eventId + id - 60; eventId 6
                            // and id 63 give 9. The text is drawn only without an upgrade and only
                            // when the result is non-null. formatDiscount is called again to get
                            // the text that is drawn.
                            if (!GameState.hasUpgrade() && (formatDiscount(eventId + itemData - 61 + 1) != null)) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], formatDiscount(eventId + itemData - 61 + 1));
                            }
                            break;
                        }
                        MenuScreen2 menu = GameState.secondaryMenu;
                        // Id 4118 draws nothing in this kind.
                        if (itemData == 4118) {
                            break;
                        }
                        // Ids 4150–4155 draw with null text when the slot's sale text is
                        // non-empty. Ids 8262–8267 below draw when the slot's base price is
                        // positive.
                        if (itemData >= 4150 && itemData <= 4155) {
                            int index = itemData - 4150;
                            if (GameState.saleTexts[index + eventId] != null && !GameState.saleTexts[index + eventId].equals("")) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], null);
                            }
                            break;
                        }
                        if (itemData >= 8262 && itemData <= 8267) {
                            int index = itemData - 8262;
                            if (GameState.basePrices[index + eventId] > 0) {
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], null);
                            }
                            break;
                        }
                        // 4160 is hidden in menu types 2 and 7, and 4161 in every other menu type.
                        // Every id that reaches this point is hidden in menuType 11.
                        if ((itemData == 4160 && (GameState.menuType == 2 || GameState.menuType == 7))
                                || (itemData == 4161 && GameState.menuType != 2 && GameState.menuType != 7)
                                || GameState.menuType == 11) {
                            break;
                        }
                        MenuScreen2 currentMenu = GameState.secondaryMenu;
                        // The generic draw for ids not handled above passes null text. 4160 and
                        // 4161 are drawn 7 units lower in scrollY with a width 10 smaller.
                        if (itemData != 4161 && itemData != 4160) {
                            breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], null);
                        } else {
                            breakDiscount(g, scrollX, (scrollY + 7), (screenW - 10), screenData[itemIdx], null);
                        }
                        break;
                    }
                    case 25: {
                        // Currency readouts use a plain isConditionMet test on element 14, without
                        // the group fallback, and are hidden in menuType 11. Ids other than 33 and
                        // 32 draw nothing.
                        if (GameState.isConditionMet(screenData[itemIdx][14]) && GameState.menuType != 11) {
                            short id = screenData[itemIdx][13];
                            if (id == 33) {
                                // Id 33 caps the primary currency at 9999999 and id 32 caps the
                                // secondary at 999999. Example: 12345678 is shown as 9999999.
                                int amount = GameState.readSecureValue(GameState.primaryCurrency);
                                if (amount > 9999999) {
                                    amount = 9999999;
                                }
                                MenuScreen2 menu = GameState.secondaryMenu;
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GLLib.formatNumber(amount, GameState.language) + "");
                                break;
                            }
                            if (id == 32) {
                                int amount = GameState.readSecureValue(GameState.secondaryCurrency);
                                if (amount > 999999) {
                                    amount = 999999;
                                }
                                breakDiscount(g, scrollX, scrollY, screenW, screenData[itemIdx], GLLib.formatNumber(amount, GameState.language) + "");
                            }
                        }
                        break;
                    }
                    case 27: {
                        // Id 4142 is hidden once scrollOffset reaches listSize - 3. Example: with
                        // listSize 10, offsets 7 and above hide it.
                        if (screenData[itemIdx][16] == 4142 && GameState.scrollOffset >= GameState.listSize - 3) {
                            break;
                        }
                        MenuScreen2 menu = GameState.secondaryMenu;
                        // Widgets hidden in the current menu state are skipped
                        if (screenData[itemIdx][16] != 4117
                                && (screenData[itemIdx][16] != 4141 || GameState.scrollOffset != 0)
                                && (screenData[itemIdx][16] == 8210
                                        ? 1 == GameState.menuType && GameState.hasUpgrade()
                                        : screenData[itemIdx][16] == 8213 ? GameState.hasUpgrade()
                                        : screenData[itemIdx][16] != 8211 || GameState.selectedDescription != null)
                                && (screenData[itemIdx][16] != 1 || GameState.menuType != 3 && GameState.menuType != 6
                                        && GameState.menuType != 7 && GameState.menuType != 8)) {
                            if (screenData[itemIdx][16] == 4117) {
                                if (GameState.menuType != 11 && GameState.menuType != 14 && GameState.menuType != 3) {
                                    screenData[itemIdx][12] = 2;
                                    screenData[itemIdx][13] = 4;
                                } else {
                                    screenData[itemIdx][12] = 0;
                                    screenData[itemIdx][13] = 3;
                                    disabledButtonShown = true;
                                }
                            }
                            // In menuType 1, ids 61–65 draw only without an upgrade and with a
                            // non-null formatDiscount result for their slot, matching the case-24
                            // text rows. In any other menu type they are not held back here.
                            if (screenData[itemIdx][16] != 61 && screenData[itemIdx][16] != 62 && screenData[itemIdx][16] != 63
                                    && screenData[itemIdx][16] != 64 && screenData[itemIdx][16] != 65
                                    || GameState.menuType != 1
                                    || !GameState.hasUpgrade() && formatDiscount(screenData[itemIdx][16] + eventId - 61 + 1) != null) {
                                // Same split condition as the text items, read from element 17.
                                // 4141 and 4142 are also dropped outside menuType 1.
                                int conditionId = screenData[itemIdx][17] & ~0xf000;
                                int conditionGroup = screenData[itemIdx][17] & 0xf000;
                                if (!GameState.isConditionMet(screenData[itemIdx][17])
                                        && (conditionId != 0 || conditionGroup != GameState.getConditionGroup())
                                        || (screenData[itemIdx][16] == 4141 || screenData[itemIdx][16] == 4142) && GameState.menuType != 1) {
                                    break;
                                }
                                // Widget 4143 appears only in menuType 1, with exactly six list
                                // entries, and while percentShown is still true. It sets its
                                // screenLayouts frame to 14 and then reaches the ordinary
                                // drawWidget call below.
                                if (screenData[itemIdx][16] == 4143) {
                                    if (GameState.menuType != 1 || !percentShown || GameState.listSize != 6) {
                                        break;
                                    }
                                    screenLayouts[scrollX][itemIdx][7] = 14;
                                } else if (screenData[itemIdx][16] != 8256 && screenData[itemIdx][16] != 8257
                                        && screenData[itemIdx][16] != 8258 && screenData[itemIdx][16] != 8259
                                        && screenData[itemIdx][16] != 8260 && screenData[itemIdx][16] != 8261) {
                                    if (screenData[itemIdx][16] != 4144 && screenData[itemIdx][16] != 4145
                                            && screenData[itemIdx][16] != 4146 && screenData[itemIdx][16] != 4147
                                            && screenData[itemIdx][16] != 4148 && screenData[itemIdx][16] != 4149) {
                                        // Ids 12288–12293 choose the frame in screenLayouts
                                        // element 7 from the slot's item type. Types 1 or 9010
                                        // give 4, 2 or 9012 give 8, 3 or 9014 give 9, 4 or 9016
                                        // give 10, 5 or 9018 give 11, and 6 or 9020 give 12. Other
                                        // types leave the frame unchanged. Example: eventId 6 and
                                        // id 12290 read itemTypes[8].
                                        if (screenData[itemIdx][16] == 12288 || screenData[itemIdx][16] == 12289
                                                || screenData[itemIdx][16] == 12290 || screenData[itemIdx][16] == 12291
                                                || screenData[itemIdx][16] == 12292 || screenData[itemIdx][16] == 12293) {
                                            int slot = screenData[itemIdx][16] + eventId - 12288;
                                            switch (GameState.itemTypes[slot]) {
                                                case 1:
                                                case 9010:
                                                    screenLayouts[scrollX][itemIdx][7] = 4;
                                                    break;
                                                case 2:
                                                case 9012:
                                                    screenLayouts[scrollX][itemIdx][7] = 8;
                                                    break;
                                                case 3:
                                                case 9014:
                                                    screenLayouts[scrollX][itemIdx][7] = 9;
                                                    break;
                                                case 4:
                                                case 9016:
                                                    screenLayouts[scrollX][itemIdx][7] = 10;
                                                    break;
                                                case 5:
                                                case 9018:
                                                    screenLayouts[scrollX][itemIdx][7] = 11;
                                                    break;
                                                case 6:
                                                case 9020:
                                                    screenLayouts[scrollX][itemIdx][7] = 12;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        // Discount widgets 4144–4149 use the same gate as their
                                        // text rows: menuType 1 and a non-empty sale text for the
                                        // slot.
                                        if (GameState.menuType != 1) {
                                            break;
                                        }
                                        int index = screenData[itemIdx][16] - 4144;
                                        if (GameState.saleTexts[index + eventId] == null || GameState.saleTexts[index + eventId].equals("")) {
                                            break;
                                        }
                                    }
                                } else {
                                    // Price-change widgets 8256–8261 use the same gate as their
                                    // text rows: menuType 1 and a positive base price for the
                                    // slot.
                                    if (GameState.menuType != 1) {
                                        break;
                                    }
                                    int index = screenData[itemIdx][16] - 8256;
                                    if (GameState.basePrices[index + eventId] <= 0) {
                                        break;
                                    }
                                }
                                // In menuType 6, widget 8208 becomes a reward strip when
                                // getRewardItems() is non-null. Otherwise it is drawn normally.
                                if (screenData[itemIdx][16] == 8208 && GameState.menuType == 6) {
                                    GameState state = GloftLBCR.gameState;
                                    if (GLLib.getRewardItems() != null) {
                                        GameState current = GloftLBCR.gameState;
                                        String[] rewardItems = GLLib.getRewardItems();
                                        // The strip starts 60 units left of scrollY for each
                                        // reward. Example: three rewards start at scrollY - 180,
                                        // and the widget is drawn there.
                                        int drawX = scrollY;
                                        for (int itemNo = 0; itemNo < rewardItems.length; itemNo++) {
                                            drawX -= 60;
                                        }
                                        drawWidget(g, scrollX, drawX, screenW, screenData[itemIdx]);
                                        for (int itemNo = 0; itemNo < rewardItems.length; itemNo++) {
                                            // Each reward's sprite id is its item sprite index
                                            // plus 53.
                                            int spriteIndex = getItemSpriteIndex(GameState.parseItemId(rewardItems[itemNo])) + 53;
                                            // A missing sprite row or a missing sequence logs and
                                            // returns from the whole method, so the rows after
                                            // this one are not painted in this call. A missing
                                            // sub-slot 0 is logged and loaded with
                                            // loadSprite(spriteIndex, 1) before use.
                                            if (sprites[spriteIndex] == null) {
                                                GLLib.debugLog("GUI sprite1 null draw_spriteid " + spriteIndex);
                                                return;
                                            }
                                            if (sprites[spriteIndex][0] == null) {
                                                GLLib.debugLog("GUI sprite2 null draw_spriteid " + spriteIndex);
                                                loadSprite(spriteIndex, 1);
                                            }
                                            SpriteFrame spriteFrame = sprites[spriteIndex][0].getSequence();
                                            if (spriteFrame == null) {
                                                GLLib.debugLog("GUI sprite3 null draw_spriteid " + spriteIndex);
                                                return;
                                            }
                                            short frame = screenData[itemIdx][7];
                                            // drawX is advanced by the frame width plus 20 before
                                            // each icon is painted, so even the first icon sits
                                            // right of the widget's start. The icon uses frame
                                            // element 7 at row x + drawX and row y + screenW plus
                                            // half the frame height.
                                            drawX += spriteFrame.getFrameWidth(frame) + 20;
                                            spriteFrame.paintFrame(g, frame, screenData[itemIdx][1] + drawX,
                                                    screenData[itemIdx][2] + screenW + (spriteFrame.getFrameHeight(frame) >> 1), 0);
                                        }
                                        break;
                                    }
                                    drawWidget(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                                    break;
                                }
                                // Widgets other than 8202–8207 are drawn directly. The itemIdx 3
                                // branch makes the same call.
                                if (screenData[itemIdx][16] != 8202 && screenData[itemIdx][16] != 8203
                                        && screenData[itemIdx][16] != 8204 && screenData[itemIdx][16] != 8205
                                        && screenData[itemIdx][16] != 8206 && screenData[itemIdx][16] != 8207) {
                                    MenuScreen2 currentMenu = GameState.secondaryMenu;
                                    if (itemIdx == 3) {
                                        drawWidget(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                                        break;
                                    }
                                    drawWidget(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                                    break;
                                }
                                // Component widgets 8202–8207 draw only when slotComponents exists
                                // and has a list for slot eventId + index.
                                int index = screenData[itemIdx][16] - 8202;
                                if (GameState.slotComponents != null && GameState.slotComponents[index + eventId] != null) {
                                    drawWidget(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                                }
                            }
                        }
                        break;
                    }
                    case 28: {
                        // Sprite buttons. Ids 4097 and 4098 are never drawn here.
                        if (screenData[itemIdx][16] != 4097 && screenData[itemIdx][16] != 4098) {
                            // Id 41 is disabled (element 10 set to 0) and skipped when purchase
                            // mode 0 is set to anything other than "sms_2d" or "http_2d". Every
                            // other button first gets element 10 set to 1.
                            if (screenData[itemIdx][16] == 41 && GloftLBCR.gameState.getPurchaseMode(0) != null
                                    && !GloftLBCR.gameState.getPurchaseMode(0).equals("sms_2d")
                                    && !GloftLBCR.gameState.getPurchaseMode(0).equals("http_2d")) {
                                screenData[itemIdx][10] = 0;
                                break;
                            }
                            screenData[itemIdx][10] = 1;

                            // Button 67 changes its own row by window position and pending state.
                            // At the first window with nothing pending it is disabled and skipped.
                            // At the first window with a pending index it uses frame 24 with
                            // elements 10 and 14 set to 0. Further along with nothing pending it
                            // uses frame 23 with 10 set to 1 and 14 set to 2. Further along with a
                            // pending index it keeps its stored frame.
                            if (screenData[itemIdx][16] == 67) {
                                if (eventId == 0 && GameState.pendingIndex == -1) {
                                    screenData[itemIdx][10] = 0;
                                    break;
                                }
                                if (eventId == 0 && GameState.pendingIndex != -1) {
                                    screenData[itemIdx][7] = 24;
                                    screenData[itemIdx][10] = 0;
                                    screenData[itemIdx][14] = 0;
                                } else if (eventId > 0 && GameState.pendingIndex == -1) {
                                    screenData[itemIdx][7] = 23;
                                    screenData[itemIdx][10] = 1;
                                    screenData[itemIdx][14] = 2;
                                }
                            }

                            // In menuType 4, ids 8 and 9 are hidden while online and id 58 is
                            // hidden while offline.
                            if ((GameState.menuType == 4 && (screenData[itemIdx][16] == 9 || screenData[itemIdx][16] == 8) && GameState.isOnline())
                                    || (GameState.menuType == 4 && screenData[itemIdx][16] == 58 && !GameState.isOnline())) {
                                break;
                            }

                            // Same split condition check on element 17 as the widgets.
                            int conditionId = screenData[itemIdx][17] & ~0xf000;
                            int conditionGroup = screenData[itemIdx][17] & 0xf000;
                            if (!GameState.isConditionMet(screenData[itemIdx][17])
                                    && (conditionId != 0 || conditionGroup != GameState.getConditionGroup())) {
                                break;
                            }

                            // In the two purchase modes, id 41 shows the stored "Cash" record read
                            // through GLLib.readRecord, formatted by formatStoredValue, and only
                            // when the record is non-empty.
                            if (screenData[itemIdx][16] == 41 && (GloftLBCR.gameState.getPurchaseMode(0).equals("sms_2d")
                                    || GloftLBCR.gameState.getPurchaseMode(0).equals("http_2d"))) {
                                String cash = GLLib.readRecord(0, "Cash", "", 0);

                                if (cash != null && !cash.equals("")) {
                                    int drawX;
                                    // At the first window with nothing pending, the label is
                                    // centred on half the screen width less half the width of
                                    // frame 22. Example: width 320 and a frame 80 wide give 120.
                                    // Otherwise it starts at scrollY.
                                    if (eventId == 0 && GameState.pendingIndex == -1) {
                                        SpriteFrame spriteFrame = sprites[screenData[itemIdx][5]][0].getSequence();
                                        drawX = (GameConfig.screenWidth >> 1) - spriteFrame.getFrameWidth(22) / 2;
                                    } else {
                                        drawX = scrollY;
                                    }

                                    drawSpriteLabeled(g, scrollX, drawX, screenW, screenData[itemIdx], -1, -1, -1, GameState.formatStoredValue(cash));
                                }
                                break;
                            }
                            // Id 8212 substitutes pendingCount into text 16440 and draws only when
                            // the count is positive.
                            if (screenData[itemIdx][16] == 8212) {
                                if (GameState.pendingCount > 0) {
                                    drawSpriteLabeled(g, scrollX, scrollY, screenW, screenData[itemIdx], -1, -1, -1,
                                            GLLib.replaceParameter(GameState.getText(16440), String.valueOf(GameState.pendingCount)));
                                }
                                break;
                            }
                            // Outside the two purchase modes, button 67 is shifted left by half
                            // the width of frame 22 of its sprite (element 5). Inside them it is
                            // drawn at scrollY.
                            if (screenData[itemIdx][16] == 67) {
                                if (!GloftLBCR.gameState.getPurchaseMode(0).equals("sms_2d")
                                        && !GloftLBCR.gameState.getPurchaseMode(0).equals("http_2d")) {
                                    drawSprite2(g, scrollX, scrollY - sprites[screenData[itemIdx][5]][0].getSequence().getFrameWidth(22) / 2, screenW, screenData[itemIdx]);
                                    break;
                                }
                                drawSprite2(g, scrollX, scrollY, screenW, screenData[itemIdx]);
                                break;
                            }
                            // Any other button that passed the checks above is drawn with
                            // drawSprite2 at the plain position.
                            drawSprite2(g, scrollX, scrollY, screenW, screenData[itemIdx]);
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

}
