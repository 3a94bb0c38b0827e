/*
 * Draws and runs menu and HUD screens laid out for a 480x320 base and shifted for larger screens.
 * drawEntryList walks a table of short[] entries, picks an x/y camera shift from the layout kind
 * and menu, and draws each entry by its type code. handleTriggers tests the same entries for input
 * from last to first and performs button actions such as scrolling a shop list, selecting an item
 * or closing the screen. Scrolling is shared state: cellOffsets[0] is the current offset and
 * cellOffsets[1] its maximum, and scrollState chooses easing (3) or inertia (4), which stepScroll
 * advances once per call. initUnlockTables must run before refreshUnlocks or updateUnlocks,
 * because it builds the item tables those methods walk by a running flat index.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * All members are static, so the whole class acts as one shared screen controller. It implements
 * DeviceFlags and LayoutOffsets to reach constants such as startSoundEnabled, centerX and centerY.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * One row per qualifying group, with room for 50 item ids read from category column 4; only
     * the first itemCounts[row] slots of a row are filled.
     */
    private static short[][] itemIds;
    /**
     * Parallel to itemIds, with the same shape, but filled from category column 5.
     */
    private static short[][] itemIds2;
    /**
     * Number of rows in the unlock tables: one for each of the first 8 groupIds that has at least
     * one valid category entry.
     */
    private static int entityCount;
    private static short[] itemCounts;
    /**
     * Flat index of each row's first item, as a running sum of itemCounts; counts {3,5,2} give
     * bases {0,3,8}.
     */
    private static short[] groupBases;
    /**
     * One unlock flag per item, in the same row-by-row order as groupBases. updateUnlocks only
     * ever sets flags; refreshUnlocks clears them first.
     */
    public static boolean[] dirtyFlags;
    /**
     * Chooses which cursorState value is subtracted from the scroll maximum: index 3 when 0, index
     * 2 otherwise.
     */
    private static int layoutMode;
    /**
     * 0 means idle, 3 means easing toward scrollLimit, and 4 means inertial scrolling with
     * scrollLimit as the velocity. handleTriggers ignores track 2 input while this is not 0.
     */
    public static int scrollState;
    /**
     * Set to the shop item count after a selection and compared with dragThreshold to decide
     * whether the list overflows the view.
     */
    private static int scrollPos;
    /**
     * Divisor in the scroll-range formula, so it must not be zero when an item is selected.
     */
    private static int itemsPerRow;
    private static int dragThreshold;
    /**
     * Height of one row of cells; it is also the distance the arrow buttons scroll and the unit of
     * cellOffsets[1].
     */
    private static int scrollStep2;
    /**
     * Holds the target offset in scroll state 3 and the per-step velocity in state 4.
     */
    private static int scrollLimit;
    private static boolean isBusy;
    private static boolean menuBusy;
    private static Vector cacheList = null;
    /**
     * Index of the first visible shop item: a cell maps to item accentX + entry[16], and the arrow
     * buttons test this value before scrolling.
     */
    private static int accentX = 0;
    /**
     * Added to the width argument when testing shop cells for hits.
     */
    private static int accentY = 0;
    /**
     * State restored by exitLevel; the value 28 also clears overlayActive and setting 11.
     */
    private static int lastPage = -1;
    private static int comboCount = 0;
    private static int focusTarget = -1;
    private static int comboTimer = 0;
    private static int itemCount;
    private static boolean confirmPending;
    public static int[] groupIds;
    static boolean gridMode;
    static int bottomBound;
    /**
     * Two-element x/y shift, recomputed for every entry in drawEntryList and added to most
     * layout-relative draw positions.
     */
    private static int[] cameraOffset;
    /**
     * Slots holding sprite indices; -1 marks an empty slot.
     */
    private static int[] activeIndices;
    /**
     * Pool of 20 animated sprites, with positions kept in particleX and particleY at the same
     * index.
     */
    private static AnimSprite[] particles;
    private static int[] particleX;
    private static int[] particleY;
    private static int cursorIndex2;
    private static boolean overlayActive;
    public static boolean modalOpen;
    public static int autoPlayDelay;
    private static String currentTitle;
    public static boolean bonusActive;
    public static int helpPage;
    private static int hudSlot0;
    private static int hudSlot1;
    private static int hudSlot2;
    private static int hudSlot3;
    private static int hudSlot4;
    private static int hudSlot5;
    private static int extraValueA;
    private static int extraValueB;
    private static int extraValueC;
    private static String hoverText;
    /**
     * Only indices 2 and 3 are read here, as the amount subtracted from the scroll maximum.
     */
    private static int[] cursorState;
    /**
     * Index 0 is the current scroll offset and index 1 the largest allowed. The clamps in
     * handleTriggers and stepScroll keep 0 <= [0] <= [1].
     */
    private static int[] cellOffsets;
    private static boolean dragActive;
    private static boolean dragPending;
    /**
     * Drag start coordinates; -1 means no drag has started.
     */
    private static int dragStartX;
    private static int dragStartY;

    /**
     * Draws every entry in table order, dispatching on entry[0]: 23 is a sprite, 24 a dialog image
     * with optional text, and 27 a panel. The value passed as cy is combined with
     * interfaceState[12], panelOffsetX and scrollX, and width with interfaceState[13],
     * panelOffsetY and scrollY.
     */
    private static void drawEntryList(javax.microedition.lcdui.ad painter, int cx, int cy, int width, short[][] entries) {
        // A null table draws nothing.
        if (entries != null) {
            for (short[] entry : entries) {
                // The camera shift depends only on the menu and the layout kind in
                // interfaceState[11], yet it is recomputed for each entry.
                int menuId = Game.menuId;
                int layout = Game.interfaceState[11];
                // Centering margins for screens larger than the 480x320 base layout
                int marginX = (GameCanvas.screenWidth - 480) / 2;
                // With marginX from the line above, an 800x480 screen gives marginX 160 and
                // marginY 80; a screen smaller than the base gives negative margins.
                int marginY = (GameCanvas.screenHeight - 320) / 2;
                // In layout 1 only menu 15 is pulled back by the margins; every other menu is
                // unshifted.
                if (layout == 1) {
                    switch (menuId) {
                        case 15:
                            cameraOffset[0] = -marginX;
                            cameraOffset[1] = -marginY;
                            break;
                        default:
                            cameraOffset[0] = 0;
                            cameraOffset[1] = 0;
                            break;
                    }
                } else if (layout == 2) {
                    // In layout 2, menus 7, 8, 22 and 23 move forward by the margins, while 13 and
                    // 27 move back.
                    switch (menuId) {
                        case 7:
                        case 8:
                        case 22:
                        case 23:
                            cameraOffset[0] = marginX;
                            cameraOffset[1] = marginY;
                            break;
                        case 13:
                        case 27:
                            cameraOffset[0] = -marginX;
                            cameraOffset[1] = -marginY;
                            break;
                        default:
                            cameraOffset[0] = 0;
                            cameraOffset[1] = 0;
                            break;
                    }
                } else if (layout == 3) {
                    switch (menuId) {
                        case 5:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                        case 26:
                        case 27:
                            cameraOffset[0] = -marginX;
                            cameraOffset[1] = -marginY;
                            break;
                        // Menus 28 and 29 move back horizontally but forward vertically.
                        case 28:
                        case 29:
                            cameraOffset[0] = -marginX;
                            cameraOffset[1] = marginY;
                            break;
                        default:
                            cameraOffset[0] = 0;
                            cameraOffset[1] = 0;
                            break;
                    }
                }
                // For layouts other than 1 to 3, cameraOffset keeps whatever value was set
                // earlier.
                switch (entry[0]) {
                    case 23:
                        drawSprite(painter, cx, cy, width, entry);
                        break;
                    case 24:
                        // entry[13] ties a dialog to a layout: 0 draws only in layout 2, 1 only in
                        // layout 3, and any other value draws untexted at raw coordinates when it
                        // equals the layout number.
                        switch (entry[13]) {
                            case 0:
                                if (Game.interfaceState[11] == 2 && Game.interfaceState[14] >= 0) {
                                    // The text id is entry[11] plus interfaceState[14]: a base of
                                    // 500 with state 3 reads text 503. A negative
                                    // interfaceState[14] skips drawing altogether.
                                    String text = Game.getText(entry[11] + Game.interfaceState[14]);
                                    // Screen 11 adds the panel offsets, so the dialog follows a
                                    // moving panel.
                                    if (Game.getScreen() == 11) {
                                        drawDialogImage(painter, cx,
                                                Game.interfaceState[12] + cy + Game.panelOffsetX + cameraOffset[0],
                                                cameraOffset[1] + width + Game.interfaceState[13] + Game.panelOffsetY,
                                                entry, text);
                                        // continue moves on to the next entry and skips the
                                        // unscrolled draw below.
                                        continue;
                                    }
                                    drawDialogImage(painter, cx, Game.interfaceState[12] + cy + cameraOffset[0],
                                            cameraOffset[1] + width + Game.interfaceState[13], entry, text);
                                }
                                continue;
                            case 1:
                                if (Game.interfaceState[11] == 3 && Game.interfaceState[14] >= 0) {
                                    String text = Game.getText(entry[11] + Game.interfaceState[14]);
                                    // Screen 18 draws the layout-3 dialog unscrolled; every other
                                    // screen subtracts scrollX/scrollY, so the dialog moves with
                                    // the scrolled view.
                                    if (18 == Game.getScreen()) {
                                        drawDialogImage(painter, cx, Game.interfaceState[12] + cy + cameraOffset[0],
                                                cameraOffset[1] + width + Game.interfaceState[13], entry, text);
                                        continue;
                                    }
                                    drawDialogImage(painter, cx,
                                            Game.interfaceState[12] + cy - Game.scrollX + cameraOffset[0],
                                            cameraOffset[1] + width + Game.interfaceState[13] - Game.scrollY,
                                            entry, text);
                                }
                                continue;
                            default:
                                // Dialogs tied to any other layout draw at the raw position with
                                // no text.
                                if (entry[13] == Game.interfaceState[11]) {
                                    drawDialogImage(painter, cx, cy, width, entry, null);
                                }
                                continue;
                        }
                    case 27:
                        // Entries with entry[7] < 0 and entry[8] >= 0 are HUD items, drawn only
                        // while hudVisible. All other type 27 entries draw only when
                        // interfaceState[8] is 1.
                        if (entry[7] < 0 && entry[8] >= 0) {
                            if (Game.hudVisible) {
                                switch (entry[8]) {
                                    case 0:
                                        // Reposition some elements on very wide screens
                                        if (BaseCanvas.screenWidth > 1024) {
                                            if (Game.interfaceState[12] == 180 && Game.interfaceState[13] == 141) {
                                                Game.interfaceState[13] -= 150;
                                            }
                                            if (Game.interfaceState[12] == 326 && Game.interfaceState[13] == 223) {
                                                Game.interfaceState[12] -= 345;
                                                Game.interfaceState[13] += 222;
                                            }
                                            if (Game.interfaceState[12] == 87 && Game.interfaceState[13] == 141) {
                                                Game.interfaceState[13] -= 150;
                                            }
                                        }
                                        if (BaseCanvas.screenWidth > 1024) {
                                            if (Game.interfaceState[12] == 738 && Game.interfaceState[13] == 454) {
                                                Game.interfaceState[12] -= 20;
                                                Game.interfaceState[13] -= 5;
                                            }
                                            if (Game.interfaceState[12] == 737 && Game.interfaceState[13] == 120) {
                                                Game.interfaceState[12] -= 5;
                                                Game.interfaceState[13] -= 95;
                                            }
                                        }
                                        if (BaseCanvas.screenWidth > 1024 && Game.interfaceState[12] == 59
                                                && Game.interfaceState[13] == 454) {
                                            Game.interfaceState[12] += 15;
                                            Game.interfaceState[13] -= 5;
                                        }
                                        // This choice of offsets depends on the layout kind;
                                        // layouts not listed below draw nothing.
                                        switch (Game.interfaceState[11]) {
                                            case 1:
                                                // On screen 13 with a player, the panel also follows
                                                // the player: shifting by 7 divides by 128 and
                                                // rounds down, so posX 25600 adds 200 pixels before
                                                // scrollX is subtracted.
                                                if (Game.getScreen() == 13 && PlayerManager.player != null) {
                                                    paintPanel(painter, cx,
                                                            Game.interfaceState[12] + cy + (PlayerManager.player.posX >> 7)
                                                                    - Game.scrollX + cameraOffset[0],
                                                            cameraOffset[1] + width + Game.interfaceState[13]
                                                                    + (PlayerManager.player.posY >> 7) - Game.scrollY,
                                                            entry);
                                                    continue;
                                                }
                                                paintPanel(painter, cx, Game.interfaceState[12] + cy + cameraOffset[0],
                                                        cameraOffset[1] + width + Game.interfaceState[13], entry);
                                                continue;
                                            case 2:
                                                if (Game.getScreen() == 11) {
                                                    paintPanel(painter, cx,
                                                            Game.interfaceState[12] + cy + Game.panelOffsetX + cameraOffset[0],
                                                            cameraOffset[1] + width + Game.interfaceState[13] + Game.panelOffsetY,
                                                            entry);
                                                    continue;
                                                }
                                                paintPanel(painter, cx, Game.interfaceState[12] + cy + cameraOffset[0],
                                                        cameraOffset[1] + width + Game.interfaceState[13], entry);
                                                continue;
                                            case 3:
                                                // Layout 3 is scrolled except on screen 18. There,
                                                // and in layout 4, the switch breaks out to the
                                                // unscrolled draw just after it.
                                                if (Game.getScreen() != 18) {
                                                    paintPanel(painter, cx,
                                                            Game.interfaceState[12] + cy - Game.scrollX + cameraOffset[0],
                                                            cameraOffset[1] + width + Game.interfaceState[13] - Game.scrollY,
                                                            entry);
                                                    continue;
                                                }
                                                break;
                                            case 4:
                                                break;
                                            default:
                                                continue;
                                        }
                                        paintPanel(painter, cx, Game.interfaceState[12] + cy + cameraOffset[0],
                                                cameraOffset[1] + width + Game.interfaceState[13], entry);
                                        break;
                                    case 1:
                                        // HUD kinds 1 and 2 draw only in layouts 5 and 6, with no
                                        // camera shift.
                                        if (Game.interfaceState[11] == 5) {
                                            paintPanel(painter, cx, Game.interfaceState[12] + cy,
                                                    Game.interfaceState[13] + width, entry);
                                        }
                                        break;
                                    case 2:
                                        if (Game.interfaceState[11] == 6) {
                                            paintPanel(painter, cx, Game.interfaceState[12] + cy,
                                                    Game.interfaceState[13] + width, entry);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        if (Game.interfaceState[8] == 1) {
                            paintPanel(painter, cx, cy, width, entry);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true at the first entry that takes the input, so later (topmost) entries win. When
     * touchTriggered is false, a hit is only reported; when it is true, the button's action and
     * sound run as well. Entries of type 23 and 24 are handed to their own hit tests.
     */
    private static boolean handleTriggers(int cx, int cy, int width, short[][] entries, int track, boolean touchTriggered) {
        boolean retVal = false;
        if (entries != null) {
            // handleDrag runs for every track. On track 0 a drag consumes the input before any
            // button is tested.
            boolean dragged = handleDrag(track);
            switch (track) {
                case 0:
                    if (dragged) {
                        return true;
                    }
                    break;
                case 2:
                    if (scrollState != 0) {
                        return false;
                    }
                    break;
                default:
                    break;
            }

            // Walks backward so the entry drawn last, on top, is tested first.
            for (int i = entries.length - 1; i >= 0; --i) {
                switch (entries[i][0]) {
                    case 23:
                        if (checkSpriteHit(cx, cy, width, entries[i], track)) {
                            return true;
                        }
                        break;
                    case 24:
                        if (checkEntityHit(cx, cy, width, entries[i], track)) {
                            return true;
                        }
                        break;
                    case 27: {
                        short[] entry = entries[i];
                        boolean hit = false;
                        if (null == entry) {
                            hit = false;
                        } else if (entry[5] == 5) {
                            switch (entry[7]) {
                                case 13:
                                case 15:
                                    // Buttons 13 and 15 respond only while scrolling is idle and
                                    // pass false as the final hit-test argument.
                                    if (scrollState == 0
                                            && checkButtonHit(cx, cy, width, entry, track, false)) {
                                        if (!touchTriggered) {
                                            hit = true;
                                        } else {
                                            Game.playSound(24, 1);
                                            hit = true;
                                        }
                                    }
                                    break;
                                case 14:
                                    if (scrollState == 0) {
                                        // Button 14 scrolls back one row while rows exist above;
                                        // at the first item it falls back to handleSelect instead.
                                        if (accentX > 0) {
                                            if (checkButtonHit(cx, cy, width, entry, track, true)) {
                                                if (!touchTriggered) {
                                                    hit = true;
                                                } else {
                                                    scrollBy(-scrollStep2);
                                                    Game.playSound(23, 1);
                                                    hit = true;
                                                }
                                            }
                                        } else if (handleSelect(cx, cy, width, entry, track, true, false)) {
                                            if (!touchTriggered) {
                                                hit = true;
                                            } else {
                                                Game.playSound(24, 1);
                                                hit = true;
                                            }
                                        }
                                    }
                                    break;
                                case 16:
                                    if (scrollState == 0) {
                                        // Button 16 scrolls forward only while item accentX+3
                                        // exists. With 10 items, accentX 6 scrolls because 9 < 10,
                                        // but accentX 7 falls back to handleSelect.
                                        if (accentX + 3 < Game.countEntries(Game.shopItems)) {
                                            if (checkButtonHit(cx, cy, width, entry, track, true)) {
                                                if (!touchTriggered) {
                                                    hit = true;
                                                } else {
                                                    scrollBy(scrollStep2);
                                                    Game.playSound(23, 1);
                                                    hit = true;
                                                }
                                            }
                                        } else if (handleSelect(cx, cy, width, entry, track, true, false)) {
                                            if (!touchTriggered) {
                                                hit = true;
                                            } else {
                                                Game.playSound(24, 1);
                                                hit = true;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    if (checkButtonHit(cx, cy, width, entry, track, true)) {
                                        hit = true;
                                    }
                                    break;
                            }
                        } else if (entry[5] == 38) {
                            switch (entry[7]) {
                                case 7:
                                    if (checkButtonHit(cx, cy, width, entry, track, true)) {
                                        if (!touchTriggered) {
                                            hit = true;
                                        } else {
                                            // On screen 38, button 7 resets the screen before
                                            // playing its sound.
                                            resetScreen(false);
                                            Game.playSound(16, 1);
                                            hit = true;
                                        }
                                    }
                                    break;
                                default:
                                    if (checkButtonHit(cx, cy, width, entry, track, true)) {
                                        hit = true;
                                    }
                                    break;
                            }
                        }
                        if (hit) {
                            return true;
                        }
                    }
                    break;
                    case 28:
                        // Cells with entry[7] 22 stand for shop item accentX + entry[16]. A cell
                        // past the end of the list ignores input.
                        if (entries[i][7] == 22) {
                            int selectedIndex = accentX + entries[i][16];
                            if (selectedIndex < Game.countEntries(Game.shopItems)) {
                                boolean hit = false;
                                // On track 3, when the list overflows (scrollPos > dragThreshold),
                                // the hit test runs with false as its final argument.
                                if (track == 3
                                        && scrollPos > dragThreshold) {
                                    hit = checkButtonHit(cx,
                                            cy, width + accentY, entries[i], track, false);
                                } else {
                                    hit = checkButtonHit(cx,
                                            cy, width + accentY, entries[i], track, true);
                                }
                                if (hit) {
                                    if (!touchTriggered) {
                                        return true;
                                    }
                                    // After a selection the scroll range is rebuilt from the new
                                    // item count, since the list may have changed.
                                    Game.selectItem(selectedIndex);
                                    if (Game.countEntries(Game.shopItems) > 0) {
                                        scrollPos = Game.countEntries(Game.shopItems);
                                        // The maximum is (rows needed - rows visible) *
                                        // scrollStep2, floored at 0. For 10 items, 3 per row,
                                        // dragThreshold 6 and a step of 50, that is ((1 + 3) - 2)
                                        // * 50 = 100.
                                        cellOffsets[1] = GLLib.max(
                                                ((scrollPos % itemsPerRow == 0 ? 0 : 1)
                                                        + (scrollPos / itemsPerRow) - (dragThreshold / itemsPerRow)) * scrollStep2, 0);
                                        // When the list overflows, the visible rows' height minus
                                        // the cursorState margin is added: 100 + 50*2 - 80 gives
                                        // 120 for a margin of 80.
                                        if (scrollPos > dragThreshold) {
                                            cellOffsets[1] += scrollStep2 * (dragThreshold / itemsPerRow) - (layoutMode
                                                    == 0 ? cursorState[3] : cursorState[2]);
                                        }
                                        // Clamps the current offset, and any easing target, into
                                        // the new range so the view cannot sit beyond the end.
                                        cellOffsets[0] = GLLib.min(GLLib.max(0, cellOffsets[0]), cellOffsets[1]);
                                        if (scrollState == 3) {
                                            scrollLimit = GLLib.min(GLLib.max(0, scrollLimit), cellOffsets[1]);
                                        }

                                    } else {
                                        // An empty list resets the screen.
                                        resetScreen(false);
                                    }
                                    Game.playSound(23, 1);
                                    return true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // No entry took the input.
            retVal = false;
        }

        return retVal;
    }

    public static void resetLayer() {
        shutdownAudio(false);
    }

    /**
     * Unloads module 18 and returns to lastPage. Leaving to page 28 also drops the overlay and
     * sets setting 11 to 0.
     */
    public static void exitLevel() {
        Game.unloadModule(18);
        Game.changeState(lastPage, false);
        if (lastPage == 28) {
            overlayActive = false;
            Game.setSetting(11, 0);
        }

        // Any exception from the platform request is swallowed so the exit sound still plays.
        try {
            GloftLBCR.instance.platformRequest("MIDlet://stayAwake");
        } catch (Exception e) {
        }

        Game.playSound(16, 1);
    }

    /**
     * Resets cursorIndex2 and sets up a layout anchored at LayoutOffsets.centerX/centerY before
     * switching to state 30.
     */
    public static void openStartScreen() {
        cursorIndex2 = 0;
        setupLayout(LayoutOffsets.centerX, LayoutOffsets.centerY, 265, 198, 1, 1, 15, 3, 3, 265);
        Game.changeState(30, true);
    }

    /**
     * Sets the new-game and reload flags before preparing level 6 and entering state 44. The sound
     * depends on a device flag.
     */
    public static void startGame() {
        Game.newGame = true;
        Game.needsReload = true;
        Game.prepareLevel(6);
        Game.changeState(44, true);
        if (DeviceFlags.startSoundEnabled) {
            Game.playSound(23, 1);
        }
    }

    /**
     * Reapplies the unlock rules to every item not yet unlocked. A positive attribute 30 unlocks
     * the item once the reputation stat reaches it. Otherwise the item unlocks in game mode 2 when
     * attribute 8 is 1, or when cash reaches attribute 29. For example, with attribute 30 at 0 and
     * a price of 500, cash of 600 unlocks it.
     */
    private static void updateUnlocks() {
        int k = 0;
        for (int j = 0; j < entityCount; ++j) {
            for (int item = 0; item < itemCounts[j]; ++item) {
                if (!dirtyFlags[k]) {
                    int ecrScreen = CityMap.getCategoryAttribute(itemIds[j][item], 30);
                    boolean valid = CityMap.getCategoryAttribute(itemIds[j][item], 8) == 1;
                    if (ecrScreen > 0) {
                        if (Game.getStat(Game.reputationStat) >= ecrScreen) {
                            dirtyFlags[k] = true;
                        }
                    } else if ((Game.gameMode == 2 && valid)
                            || Game.getStat(Game.cashStat) >= CityMap.getCategoryAttribute(itemIds[j][item], 29)) {
                        dirtyFlags[k] = true;
                    }
                }
                // k advances for every item, including ones already unlocked, so it stays aligned
                // with groupBases.
                k++;
            }
        }
    }

    /**
     * Stops at the first active flag among the first effectCount; an effectCount of 0 gives false.
     */
    public static boolean anyEffectActive() {
        boolean anyActive = false;
        for (int i = 0; i < Game.effectCount; ++i) {
            if (Game.effectActive[i]) {
                anyActive = true;
                break;
            }
        }

        return anyActive;
    }

    public static void resetState() {
        modalOpen = false;
        autoPlayDelay = 0;
        currentTitle = null;
        isBusy = false;
        menuBusy = false;
        // clearFocus must run before focusedEntry is set to -1, because it reads that index to
        // clear the entry.
        clearFocus();
        Game.focusedEntry = -1;
        Game.focusLocked = false;
        // -1 marks the last pointer position as unknown.
        GLLib.lastPointerX = -1;
        GLLib.lastPointerY = -1;
        Game.dragging = false;
    }

    public static void openDialog() {
        setupDialog(3, 13438, 13439, 13440, 13441, -1, 0, 35, 35, -1, null);
    }

    /**
     * Marks all HUD slots and extra values empty with -1 and drops the hover text.
     */
    public static void clearHud() {
        bonusActive = false;
        helpPage = 0;
        hudSlot0 = -1;
        hudSlot1 = -1;
        hudSlot2 = -1;
        hudSlot3 = -1;
        hudSlot4 = -1;
        hudSlot5 = -1;
        extraValueA = -1;
        extraValueB = -1;
        extraValueC = -1;
        hoverText = null;
    }

    /**
     * Jumps an easing scroll straight to its target and stops it; an inertial scroll is left
     * running.
     */
    private static void settleScroll() {
        if (scrollState == 3) {
            cellOffsets[0] = scrollLimit;
            scrollState = 0;
            scrollLimit = 0;
        }
    }

    /**
     * Advances one step of the current scroll animation and returns true while one was running.
     * Call it once per update.
     */
    private static boolean stepScroll() {
        boolean active = true;
        if (scrollState == 3) {
            // Ease towards the target position
            cellOffsets[0] += scrollLimit - cellOffsets[0] >> 1;
            if (GLLib.abs(scrollLimit - cellOffsets[0]) <= 2) {
                cellOffsets[0] = scrollLimit;
                scrollState = 0;
                scrollLimit = 0;
            }
        } else if (scrollState == 4) {
            // Inertial scroll, slowing down each step
            cellOffsets[0] = GLLib.min(GLLib.max(0, cellOffsets[0] + scrollLimit), cellOffsets[1]);
            // Keeps 90% of the speed, truncated: 30, 27, 24, 21, 18 and so on.
            scrollLimit = scrollLimit * 90 / 100;
            // Inertia stops on reaching either end of the range or once the speed falls to 2 or
            // less.
            if (cellOffsets[0] == 0 || cellOffsets[1] == cellOffsets[0] || GLLib.abs(scrollLimit) <= 2) {
                scrollState = 0;
                scrollLimit = 0;
            }
        } else {
            active = false;
        }
        return active;
    }

    /**
     * Clears the first itemCount flags, then reapplies the rules, so an item whose condition no
     * longer holds locks again.
     */
    public static void refreshUnlocks() {
        for (int i = 0; i < itemCount; ++i) {
            dirtyFlags[i] = false;
        }

        updateUnlocks();
    }

    /**
     * Resets column 11 of the focused entry, but only when the index is valid for the current menu
     * table.
     */
    public static void clearFocus() {
        if (Game.focusedEntry >= 0
                && Game.menuEntries != null
                && Game.menuEntries.length > Game.focusedEntry) {
            Game.menuEntries[Game.focusedEntry][11] = 0;
        }
    }

    public static void onIdle() {
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Maps each known menu type to itself, except 20, which shares index 4. Unknown types give 0.
     */
    public static int getMenuIndex() {
        int index = 0;
        switch (Game.menuType) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
            case 20:
                index = 4;
                break;
            case 5:
                index = 5;
                break;
            case 10:
                index = 10;
                break;
            case 11:
                index = 11;
                break;
            case 12:
                index = 12;
                break;
            case 15:
                index = 15;
                break;
            case 16:
                index = 16;
                break;
            case 17:
                index = 17;
                break;
            default:
                break;
        }

        return index;
    }

    /**
     * Gives a separate ordering for the same menu types: 1 and 2 swap places, as do 10 and 11.
     * Unknown types give 0.
     */
    public static int getMenuOrder() {
        int order = 0;
        switch (Game.menuType) {
            case 1:
                order = 2;
                break;
            case 2:
                order = 1;
                break;
            case 3:
                order = 3;
                break;
            case 4:
            case 20:
                order = 4;
                break;
            case 5:
                order = 5;
                break;
            case 10:
                order = 7;
                break;
            case 11:
                order = 6;
                break;
            case 12:
                order = 8;
                break;
            case 15:
                order = 9;
                break;
            case 16:
                order = 10;
                break;
            case 17:
                order = 11;
                break;
            default:
                break;
        }

        return order;
    }

    private static void resetDrag() {
        dragActive = false;
        dragPending = false;
        dragStartX = -1;
        dragStartY = -1;
    }

    public static void resetDragAndCursor() {
        resetDrag();
        // Also releases the sprites of level 63.
        releaseLevelSprites(63);
    }

    /**
     * True only in game state 25 while the active mission's state is 1, 3 or 4. The mission is
     * fetched up to three times, so it must exist in that state.
     */
    public static boolean isSpecialLevel() {
        return Game.gameState == 25
                && (Game.getActiveMission().state == 3
                || Game.getActiveMission().state == 1
                || Game.getActiveMission().state == 4);
    }

    public static void markPending() {
        confirmPending = true;
    }

    /**
     * Resource 9 is loaded before it is configured; teardownFont unloads it.
     */
    private static void setupFont() {
        GLLib.loadResource(9);
        GLLib.configureResource(9, 2, 64);
    }

    private static void teardownFont() {
        GLLib.unloadResource(9);
    }

    public static void resetPendingEvents() {
        cacheList = null;
        // Replaces the cached list with a new empty Vector.
        cacheList = new Vector();
    }

    private static int getFooterY() {
        // The footer offset is 22 pixels with the large font and 17 otherwise.
        return Game.largeFont ? 22 : 17;
    }

    static void initLayout() {
        // Positions are anchored to the right edge: on an 800-wide screen these values become 770
        // and 757.
        setTileValues(1, 8, (short) (BaseCanvas.screenWidth - 30), (short) 3);
        setTileValues(53, 18, (short) (BaseCanvas.screenWidth - 43), (short) 5);
        // The sign of the vertical value 33 follows the flip state.
        if (Game.isFlipped()) {
            setTileValues(1, 12, (short) (BaseCanvas.screenWidth - 30), (short) 33);
        } else {
            setTileValues(1, 12, (short) (BaseCanvas.screenWidth - 30), (short) -33);
        }

        // Layers 27 to 29 receive the height beyond the 320 base, 160 on a 480-high screen.
        adjustLayerValue(1, 27, (short) (BaseCanvas.screenHeight - 320));
        adjustLayerValue(1, 28, (short) (BaseCanvas.screenHeight - 320));
        adjustLayerValue(1, 29, (short) (BaseCanvas.screenHeight - 320));
        // The level ids below are passed in a fixed sequence to alignLevelBottom,
        // realignLevelToScreen and centerLevel.
        alignLevelBottom(6);
        alignLevelBottom(58);
        realignLevelToScreen(56);
        realignLevelToScreen(2);
        centerLevel(18);
        centerLevel(17);
        centerLevel(16);
        centerLevel(60);
        centerLevel(7);
        centerLevel(55);
        centerLevel(10);
        centerLevel(59);
        centerLevel(14);
        centerLevel(15);
        centerLevel(38);
        centerLevel(46);
        centerLevel(32);
        centerLevel(47);
        centerLevel(35);
        centerLevel(34);
        centerLevel(48);
        centerLevel(45);
        centerLevel(41);
        centerLevel(25);
        centerLevel(24);
        centerLevel(27);
        centerLevel(26);
        centerLevel(29);
        centerLevel(28);
        centerLevel(31);
        centerLevel(30);
        centerLevel(23);
        centerLevel(22);
        centerLevel(21);
        centerLevel(39);
        centerLevel(37);
        centerLevel(36);
        centerLevel(42);
        centerLevel(44);
        centerLevel(13);
        centerLevel(12);
        centerLevel(11);
        centerLevel(9);
        centerLevel(8);
        centerLevel(5);
        centerLevel(4);
        centerLevel(0);
        centerLevel(50);
        centerLevel(51);
        centerLevel(40);
        centerLevel(49);
        centerLevel(52);
        centerLevel(33);
        centerLevel(19);
        centerLevel(20);
        centerLevel(54);
        centerLevel(62);
        centerLevel(63);
        centerLevel(64);
        centerLevel(67);
        centerLevel(65);
    }

    /**
     * Counts the first 8 groups with valid entries, then copies each such group's qualifying
     * entries into one table row. Entries qualify when category values 1 and 0 both equal 1. Each
     * row has room for 50 items.
     */
    public static void initUnlockTables() {
        for (int i = 0; i < 8; ++i) {
            if (CityMap.countValidCategoryEntries(groupIds[i]) > 0) {
                entityCount++;
            }
        }

        if (entityCount > 0) {
            itemIds = (short[][]) Array.newInstance(Short.TYPE, new int[]{entityCount, 50});
            itemIds2 = (short[][]) Array.newInstance(Short.TYPE, new int[]{entityCount, 50});
            itemCounts = new short[entityCount];
            int l = 0;
            for (int i1 = 0; i1 < 8; ++i1) {
                int fe = CityMap.countValidCategoryEntries(groupIds[i1]);
                if (fe > 0 && l < entityCount) {
                    int j = 0;
                    int i2 = 0;
                    // The loop ends only after fe entries have been copied, so fe must equal the
                    // number of entries that pass both checks.
                    do {
                        if (CityMap.getCategoryValue(groupIds[i1], j, 1) == 1
                                && CityMap.getCategoryValue(groupIds[i1], j, 0) == 1) {
                            itemIds[l][i2] = (short) CityMap.getCategoryValue(groupIds[i1], j, 4);
                            itemIds2[l][i2] = (short) CityMap.getCategoryValue(groupIds[i1], j, 5);
                            i2++;
                            i2 = (short) i2;
                        }
                        j++;
                    }
                    while (i2 < fe);
                    // The row's item count is what updateUnlocks later iterates over.
                    itemCounts[l] = (short) i2;
                    l++;
                }
            }
            // Prefix sums: each row's base is the total of the counts before it.
            groupBases = new short[entityCount];
            short direction = 0;
            for (int i2 = 0; i2 < entityCount; ++i2) {
                if (i2 == 0) {
                    groupBases[i2] = 0;
                } else {
                    groupBases[i2] = direction;
                }
                direction += itemCounts[i2];
            }
        }
        // Sized by itemCount, and allocated even when no group qualifies.
        dirtyFlags = new boolean[itemCount];
    }

    public static int getOffsetX() {
        // 320 on an 800-wide screen; negative on screens narrower than 480.
        return BaseCanvas.screenWidth - 480;
    }

    public static int getOffsetY() {
        // 160 on a 480-high screen; negative on screens shorter than 320.
        return BaseCanvas.screenHeight - 320;
    }

    public static void resetSelection() {
        comboCount = 0;
        focusTarget = -1;
        comboTimer = 0;
    }

    public static boolean isReady() {
        return Game.gameState == 25 && gridMode;
    }

    public static void updateBottomBound() {
        // Keeps four entries in view: 10 recent entries give 6, while 3 give 0 after clamping.
        bottomBound = RecentList.recentCount - 4;
        if (bottomBound < 0) {
            bottomBound = 0;
        }
    }

    public static void clearPendingEffects() {
        for (int i = 0; i < activeIndices.length; ++i) {
            if (activeIndices[i] != -1) {
                // The slot is set to -1 after release, so a second call skips it.
                releaseSprite(activeIndices[i]);
                activeIndices[i] = -1;
            }
        }
    }

    /**
     * Creates 20 sprites of kind 40 with staggered animations (i % 4) and start frames (i % 6), so
     * index 5 gets animation 1 at frame 5. Positions are random across the width and the top third
     * of the height. particles, particleX and particleY must each hold at least 20 slots.
     */
    public static void initParticles() {
        for (int i = 0; i < 20; ++i) {
            particles[i] = Game.createSprite(40);
            particles[i].setAnimationIndex(i % 4, -1);
            particles[i].seekFrame(i % 6);
            particleX[i] = GLLib.randomInt(0, BaseCanvas.screenWidth);
            particleY[i] = GLLib.randomInt(0, BaseCanvas.screenHeight / 3);
        }
    }

    public static void releaseParticles() {
        for (int i = 0; i < 20; ++i) {
            // Freed slots are set to null, so a repeated call skips them.
            if (particles[i] != null) {
                Game.freeSprite(particles[i]);
                particles[i] = null;
            }
        }
    }

}
