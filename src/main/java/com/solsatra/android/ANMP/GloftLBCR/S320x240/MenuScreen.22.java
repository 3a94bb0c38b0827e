/*
 * Draws menu screens and handles touches on them, both built from layout tables where each short[]
 * row is one entry whose column 0 gives its kind (23, 24, 27 or 28) and other columns pick the
 * button. Drawing walks a table front to back, while touch handling scans back to front so the
 * entry drawn last is tested first. Shared static flags pick the path: while overlayActive is set,
 * drawOverlay paints on top and menu touches go to getTouchAction instead. A second handler serves
 * a scrolling list of 15 item slots, using levelOffset as the first visible slot and actionLock to
 * block scrolling.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {

    /**
     * Changed here only through setPaused.
     */
    static boolean isPaused;

    /**
     * Game.currentTime at the last change of isPaused, recorded both on entering and on leaving
     * pause.
     */
    private static long timeInPause;

    // Id of the last menu button that was activated
    public static int fadeTransitionType = -1;

    // When set, the overlay draws the game's background layer first
    private static boolean isFadeFromBlack;

    // When set, the overlay dims the whole screen first
    private static boolean isDialogVisible;

    /**
     * Text given to the overlay's kind 24 entries; drawEntries passes null there instead.
     */
    private static String dialogText;

    // Draws the entries of a menu layout; some buttons are hidden or get a label depending on game state.
    private static void drawEntries(Graphics g, int i, int i2, int l, short[][] s) {
        if (s != null) {
            for (int j = 0; j < s.length; j++) {
                // Column 0 picks the drawing routine; kinds not listed here are not drawn.
                switch (s[j][0]) {
                    case 23:
                        drawRect(g, i, i2, l, s[j]);
                        break;
                    case 24:
                        drawTextItem(g, i, i2, l, s[j], null);
                        break;
                    case 27:
                        if (s[j][5] == 37) {
                            drawWidget(g, i, i2, l, s[j]);
                        } else {
                            drawWidget(g, i, i2, l, s[j]);
                        }
                        break;
                    case 28:
                        // For kind 28, column 16 is the button id, the same value runActions2
                        // stores in fadeTransitionType.
                        switch (s[j][16]) {
                            case 0:
                            case 1:
                                // Ids 0 and 1 are hidden: continue moves to the next entry without
                                // drawing.
                                continue;
                            case 3:
                                drawSprite2(g, i, i2, l, s[j]);
                                break;
                            case 8:
                                drawSprite2(g, i, i2, l, s[j]);
                                break;
                            case 7:
                                // Drawn only while Game.canToggleOption holds; while the option is
                                // off it carries string 14370's neighbour 13414 as label, with 23
                                // passed as a layout argument.
                                if (Game.canToggleOption) {
                                    if (!Game.optionToggledOn) {
                                        String label = Game.getString(13414);
                                        drawSpriteLabeled(g, i, i2, l, s[j],
                                                -1, 23, -1, label);
                                    } else {
                                        drawSprite2(g, i, i2, l, s[j]);
                                    }
                                }
                                break;
                            case 99:
                                // Shown only at progressLevel 0 or 13 and above, so it is hidden
                                // at level 5; runActions2 gates its touch with the same rule.
                                if (Game.progressLevel >= 13 || Game.progressLevel == 0) {
                                    // Once feature 1 is owned the button carries string 14370 as
                                    // label.
                                    if (Game.isFeatureOwned(1)) {
                                        String label = Game.getString(14370);
                                        drawSpriteLabeled(g, i, i2, l, s[j], -1,
                                                -1, -1, label);
                                    } else {
                                        drawSprite2(g, i, i2, l, s[j]);
                                    }
                                }
                                break;
                            default:
                                drawSprite2(g, i, i2, l, s[j]);
                                break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    // Handles a touch on the menu entries; while the overlay is active the touch goes to it instead.
    private static boolean runActions2(int i, int i2, int l, short[][] s,
                                                int j, boolean flag) {
        // Holds the result: true when an entry took the touch and ended the scan. When flag is
        // false the method only probes for a hit; when true, it also runs the button's action.
        boolean flag2 = false;
        if (!overlayActive) {
            if (s == null) {
                return false;
            }
            // Starts at the last entry so the entry drawn on top is tested first; the first entry
            // that sets flag2 ends the scan.
            int k = s.length - 1;
            outerloop:
            while (k >= 0) {
                switch (s[k][0]) {
                    default:
                        break;
                    case 23:
                        if (checkRectHit(i, i2, l, s[k], j)) {
                            flag2 = true;
                            break outerloop;
                        }
                        break;
                    case 24:
                        if (checkHit2(i, i2, l, s[k], j)) {
                            flag2 = true;
                            break outerloop;
                        }
                        break;
                    case 27:
                    case 28:
                        flag2 = false;
                        // Kinds 27 and 28 share this dispatch on the button id in column 16; ids
                        // not listed only need a hit.
                        switch (s[k][16]) {
                            default:
                                if (checkHitFull(i, i2, l, s[k], j, true)) {
                                    flag2 = true;
                                }
                                break;
                            case 0:
                            case 1:
                                // Hidden ids 0 and 1 never take a touch, matching drawEntries.
                                flag2 = false;
                                break;
                            case 99:
                                // Below level 13, except level 0, the button is not drawn, so
                                // touches pass through it.
                                if (Game.progressLevel < 13 && Game.progressLevel != 0) {
                                    flag2 = false;
                                    break;
                                }
                                if (checkHitFull(i, i2, l, s[k], j, true)) {
                                    flag2 = true;
                                    // On activation every branch leaves flag2 false, so the scan
                                    // continues past this button; only a probe reports the hit.
                                    if (flag) {
                                        Game.playSound(
                                                23, 1);
                                        if (!Game.isStoreAvailable()) {
                                            // With no store available, message 13437 is shown
                                            // instead.
                                            showMessage(
                                                    1,
                                                    13437,
                                                    true);
                                            flag2 = false;
                                        } else {
                                            if (!Game.isFeatureOwned(1)) {
                                                Game.openStore();
                                                flag2 = false;
                                            } else {
                                                // Owned feature: uses it, applies it, then rebuilds
                                                // the menus, in that order.
                                                Game.useFeature(1);
                                                Game.applyFeature();
                                                Game.refreshMenus();
                                                flag2 = false;
                                            }
                                        }
                                    }
                                } else {
                                    flag2 = false;
                                }
                                break;
                            case 2:
                                if (checkHitFull(i, i2, l, s[k], j, true)) {
                                    flag2 = true;
                                    if (flag) {
                                        // The button id is recorded before the switch to state 22.
                                        fadeTransitionType = s[k][16];
                                        Game.setState(22, true);
                                        Game.playSound(23, 1);
                                    }
                                } else {
                                    flag2 = false;
                                }
                                break;
                            case 3:
                                if (checkHitFull(i, i2, l, s[k], j, true)) {
                                    // After acting, the scan goes on with the remaining entries
                                    flag2 = !flag;
                                    if (flag) {
                                        fadeTransitionType = s[k][16];
                                        openSubScreen(21, true, true);
                                        Game.playSound(23, 1);
                                    }
                                } else {
                                    flag2 = false;
                                }
                                break;
                            case 4:
                                if (checkHitFull(i, i2, l, s[k], j, true)) {
                                    flag2 = true;
                                    if (flag) {
                                        fadeTransitionType = s[k][16];
                                        // Switches to state 18 and resets the menu index to 0; a
                                        // miss leaves flag2 false from the reset above.
                                        Game.setState(18, true);
                                        Game.setMenuIndex(0);
                                        Game.playSound(16, 1);
                                    }
                                }
                                break;
                            case 7:
                                flag2 = false;
                                if (Game.canToggleOption && checkHitFull(i, i2, l, s[k], j, true)) {
                                    flag2 = true;
                                    if (flag) {
                                        fadeTransitionType = s[k][16];
                                        // Flips the option, then applies the new value; turning it
                                        // on clears optionOffFlag and any pending flag, turning it
                                        // off sets optionOffFlag, and both paths save the options.
                                        Game.optionToggledOn = !Game.optionToggledOn;
                                        Game.onOptionToggled();
                                        if (Game.optionToggledOn) {
                                            Game.applyOption(true);
                                            Game.optionOffFlag = false;
                                            if (Game.optionPending) {
                                                Game.optionPending = false;
                                            }
                                        } else {
                                            Game.applyOption(false);
                                            Game.optionOffFlag = true;
                                        }
                                        Game.saveOptions();
                                        Game.playSound(23, 1);
                                    }
                                }
                                break;
                            case 8:
                                // Keeps this button's result apart so flag2 ends false on a miss.
                                boolean flag5 = false;
                                if (checkHitFull(i, i2, l, s[k], j, true)) {
                                    // After acting, the scan goes on with the remaining entries
                                    flag5 = !flag;
                                    if (flag) {
                                        fadeTransitionType = s[k][16];
                                        Game.setState(38, true);
                                        Game.playSound(23, 1);
                                    }
                                }
                                flag2 = flag5;
                                break;
                        }
                        if (flag2) {
                            break outerloop;
                        }
                        break;
                }
                k--;
            }
            return flag2;
        } else {
            // While the overlay is active, every touch goes to getTouchAction and counts as
            // handled, so entries underneath never react.
            getTouchAction(36, i2, l, j, flag);
            return true;
        }
    }

    // Draws the overlay on top of the menu, optionally dimming the screen behind it.
    private static void drawOverlay(Graphics g, int i, int i2, int j, short[][] s) {
        // Nothing is drawn without a layout, while the overlay is inactive, or in mode 0.
        if (s == null || !overlayActive || overlayMode == 0) {
            return;
        }
        if (isDialogVisible) {
            // In state 29 the dimming uses a plain color fill; other states use the blend fill
            // with the same color value.
            int colorSource = Game.currentState;
            if (colorSource == 29) {
                GLLib.setColor(0x77333333);
                GLLib.fillRect(g, 0.0F, 0.0F, ScreenAndKeys.layoutWidth,
                        ScreenAndKeys.layoutHeight);
            } else {
                GLLib.setBlendColor(0x77333333);
                GLLib.fillBlendRect(g, 0.0F, 0.0F, ScreenAndKeys.layoutWidth,
                        ScreenAndKeys.layoutHeight);
            }
        }
        // The background layer is drawn after the dimming, so it paints over it.
        if (isFadeFromBlack) {
            Game.drawOverlayBackground();
        }
        int j1 = 0;
        // Walks the layout front to back and returns once every entry is drawn.
        do {
            if (j1 >= s.length) {
                return;
            }
            switch (s[j1][0]) {
                case 23:
                    drawRect(g, i, i2, j, s[j1]);
                    break;
                case 24:
                    // Text entries show dialogText here.
                    drawTextItem(g, i, i2, j, s[j1], dialogText);
                    break;
                case 27:
                    drawWidget(g, i, i2, j, s[j1]);
                    break;
                case 28:
                    // Column 7 picks the button: ids 2 and 3 appear in every mode but 1, id 4 only
                    // in mode 1, and other ids are not drawn.
                    switch (s[j1][7]) {
                        case 2:
                            if (1 != overlayMode) {
                                // Id 2 gets string 14338 as label when Game.showButtonLabel is
                                // set.
                                if (Game.showButtonLabel) {
                                    String label = Game.getString(14338);
                                    drawSpriteLabeled(g, i, i2, j, s[j1], -1,
                                            -1, -1, label);
                                } else {
                                    drawSprite2(g, i, i2, j, s[j1]);
                                }
                            }
                            break;
                        case 3:
                            if (1 != overlayMode) {
                                drawSprite2(g, i, i2, j, s[j1]);
                            }
                            break;
                        case 4:
                            if (1 == overlayMode) {
                                drawSprite2(g, i, i2, j, s[j1]);
                            }
                            break;
                    }
            }
            j1++;
        } while (true);
    }

    public static void setPaused(boolean flag) {
        // Acts only on a real change, so repeated calls with the same value keep the recorded
        // time; entering pause also calls layoutBars.
        if (isPaused != flag) {
            isPaused = flag;
            timeInPause = Game.currentTime;
            if (flag) {
                layoutBars();
            }
        }
    }

    // Handles a touch on the item list: scroll buttons, item slots and the back button.
    private static boolean checkActions(int i, int j, int k, short[][] s,
                                                 int l, boolean flag) {
        if (s == null) {
            return false;
        }
        // handleTouchEvent runs for every touch before any entry is tested; with l equal to 0 a
        // handled touch ends here, and with l equal to 2 the touch is refused while actionLock is
        // nonzero.
        boolean handled = handleTouchEvent(l);
        switch (l) {
            case 0:
                if (handled) {
                    return true;
                }
                break;
            case 2:
                if (actionLock != 0) {
                    return false;
                }
                break;
        }
        // Back to front, as in runActions2.
        for (int i1 = s.length - 1; i1 >= 0; i1--) {
            switch (s[i1][0]) {
                default:
                    break;
                case 27:
                    // Columns 5 and 7 together name the control: 38 with 7 is back, 38 with 10 or
                    // 11 scrolls, and 20 with 5 is an item slot.
                    short word0 = s[i1][5];
                    short word2 = s[i1][7];
                    if (word0 == 38) {
                        if (word2 == 7) {
                            if (checkHitFull(i, j, k, s[i1], l, true)) {
                                if (!flag) {
                                    return true;
                                }
                                // After acting, the loop goes on instead of returning, so the
                                // method returns false unless a later entry takes the touch.
                                Game.playSound(16, 1);
                                Game.setReturnState(
                                        Game.currentState);
                                Game.setState(25, true);
                            }
                        } else if (word2 == 10) {
                            if (actionLock == 0) {
                                // Scrolls up only when not at the first slot; at offset 0 the
                                // touch goes to processSlotEntry and plays sound 24 instead.
                                if (levelOffset > 0) {
                                    if (checkHitFull(i, j, k, s[i1], l, true)) {
                                        if (!flag) {
                                            return true;
                                        }
                                        Game.playSound(23, 1);
                                        scrollBy(-itemStep);
                                        return true;
                                    }
                                } else if (processSlotEntry(
                                        i, j, k, s[i1], l, true, false)) {
                                    if (!flag) {
                                        return true;
                                    }
                                    Game.playSound(24, 1);
                                    return true;
                                }
                            }
                        } else if (word2 == 11) {
                            if (actionLock == 0) {
                                // Scrolls down only while offset plus 3 stays below 15: offset 11
                                // gives 14 and scrolls, offset 12 gives 15 and does not.
                                if ((levelOffset + 3) < 15) {
                                    if (checkHitFull(i, j, k, s[i1], l, true)) {
                                        if (!flag) {
                                            return true;
                                        }
                                        Game.playSound(23, 1);
                                        scrollBy(itemStep);
                                        return true;
                                    }
                                } else if (processSlotEntry(i, j,
                                        k, s[i1], l, true, false)) {
                                    if (!flag) {
                                        return true;
                                    }
                                    Game.playSound(24, 1);
                                    return true;
                                }
                            }
                        }
                    } else if (word0 == 20 && word2 == 5) {
                        // Slot index is column 17 plus the scroll offset, so column 2 at offset 6
                        // is slot 8; indices outside 0 to 14 are ignored.
                        int k1 = s[i1][17] + levelOffset;
                        if (k1 >= 0 && k1 < 15) {
                            if (GameItem.canUse(k1)) {
                                // The hit test shifts the second position argument by rowOffset.
                                if (checkHitFull(i, j + rowOffset, k, s[i1],
                                        l, true)) {
                                    if (!flag) {
                                        return true;
                                    }
                                    // tryUse runs before currentItem is stored and state 31 is
                                    // entered.
                                    GameItem.tryUse(k1);
                                    currentItem = k1;
                                    Game.setState(31, true);
                                    Game.playSound(36, 1);
                                    return true;
                                }
                            } else if (processSlotEntry(i, j + rowOffset,
                                    k, s[i1], l, true, false)) {
                                if (!flag) {
                                    return true;
                                }
                                Game.playSound(24, 1);
                                return true;
                            }
                        }
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * While nonzero, scroll buttons ignore touches and touches with l equal to 2 are refused.
     */
    public static int actionLock;

    /**
     * Step passed to scrollBy by the scroll buttons, negated for scrolling up.
     */
    private static int itemStep;

    /**
     * First visible item slot, added to each slot entry's column 17.
     */
    private static int levelOffset;
    /**
     * Shift added to the second position argument when testing item slots.
     */
    private static int rowOffset;
    /**
     * Slot index last chosen in checkActions.
     */
    static int currentItem;
    /**
     * When set, drawOverlay paints and runActions2 forwards touches to getTouchAction.
     */
    public static boolean overlayActive;
    /**
     * 0 hides the overlay; 1 shows button id 4 in place of ids 2 and 3.
     */
    public static int overlayMode;
}
