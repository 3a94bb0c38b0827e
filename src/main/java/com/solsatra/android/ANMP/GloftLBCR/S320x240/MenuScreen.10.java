/*
 * Draws one numbered menu screen from a table of layout rows and keeps the list of selectable rows
 * in step with whichever screen was drawn last. Each row is a short array. Column 0 picks the kind
 * of drawing, and the other columns give position, sprite, frame, text and kind values that the
 * branches test. drawLayer first rebuilds GameState.activeItems when the screen index differs from
 * the one recorded in GameState.lastLayoutScreen. It may then lay a full-screen fill, and finally
 * dispatches on the screen index, either to an inline loop over the rows or to one helper that
 * takes the whole table. Several static fields here (cursor offsets, slide offset, scroll
 * positions, animation start times, selection) are read during drawing and decide where rows go
 * and whether they appear, so they must be set before the frame that uses them.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static state and one static drawing entry point, so every caller shares the same
 * layout tables, scroll positions and animation timers. The frameData and sprites tables start out
 * null and must be filled before drawLayer is called, because drawLayer indexes frameData without
 * checking the outer array.
 */
public final class MenuScreen implements ScreenFlags, LayoutConstants {
    /**
     * Per-tab id lists for the list on screens 7 and 55, indexed first by currentTab and then by
     * entry position; each id read there is passed to getDescription, and entry 703 also gets
     * special placement.
     */
    private static short[][] tabEntries;
    /**
     * Number of valid entries for each tab. Screen 7 draws an entry only when scrollIndex plus the
     * row's column 13 is below this count, so ids past the count are never read.
     */
    private static short[] tabEntryCounts;
    /**
     * Time base for the slide of the quest panel on screens 6 and 58; drawLayer subtracts it from
     * GameState.currentTime and treats the first 300 time units as the animation window.
     */
    private static long panelAnimStart;
    /**
     * Start time of the notice row (row index 0 of screens 6 and 58), which is drawn only while
     * fewer than 3000 time units have passed since this value.
     */
    static long noticeStartTime;
    /**
     * Layout rows indexed as [screen][row][column]. In the code below, column 0 is the draw kind,
     * 1 and 2 are x and y (also used for clipping), 5 indexes sprites, 7 is a frame number, 10
     * equal to 1 marks a row as selectable, 13 is a text or list id, 16 a kind value, and 24 a
     * value the selection filter tests and screen 8 overwrites in a copy.
     */
    private static short[][][] frameData = null;
    /**
     * Sprites indexed by the value in a row's column 5 and then a variant; drawLayer reads variant
     * 0 to get frame sizes for the progress bar, the quest counters and the item icon on screen 8.
     */
    private static Sprite[][] sprites = null;
    /**
     * Four ints passed to placeItemSprite and then read back as clip x, y, width and height, so
     * the sliding rows of screens 2 and 56 are cut to that box.
     */
    private static int[] bufferSlots = new int[4];
    /**
     * Two slide states for screens 2 and 56. Index 0 governs rows that move vertically and index 1
     * rows that move horizontally: 1 or 2 draws the row shifted by slideOffset, 3 draws it at
     * rest, and any other value hides it.
     */
    public static int[] cursorOffset = new int[2];
    /**
     * Distance added to y for rows governed by cursorOffset[0] and to x for rows governed by
     * cursorOffset[1], while their state is 1 or 2.
     */
    private static int slideOffset = 0;
    /**
     * Tab shown on screens 7 and 55. It selects the tabEntries list and is matched against column
     * 13 of tab header rows, so only the header whose column 13 equals it is drawn.
     */
    static int currentTab = 0;
    /**
     * Index of the first list entry visible on screens 7 and 55; each list row adds its own column
     * 13 to it to find its entry.
     */
    private static int scrollIndex = 0;
    /**
     * Horizontal shift applied only to the list entry text on screens 7 and 55, not to headers or
     * other rows.
     */
    private static int listOffsetX = 0;
    /**
     * Extra vertical shift for quest rows on screens 6 and 58, applied only after the opening
     * slide has run for 300 time units.
     */
    private static int panelOffsetY = 0;
    /**
     * On screen 8, when true the type 28 row with frame 4 is drawn as stored; when false a copy
     * with column 24 replaced is drawn instead.
     */
    private static boolean showDefaultIcon = true;
    /**
     * Slot passed to drawFrames for the frame 21 row on screen 8; -1 until something sets it.
     */
    private static int selectedSlot = -1;
    /**
     * Item shown on screen 8. It feeds getDescription for the text rows, findItemIndex for the
     * icon sprite and BitUtil.getFlag for the locked variants of frames 26 and 43.
     */
    private static int selectedItem = -1;
    /**
     * Added to row[7] to form the value shown by the sprite 6 row on screen 3; because that row is
     * drawn only when row[7] is 0, the value passed is frameOffset itself.
     */
    public static int frameOffset = -1;
    /**
     * Scratch row for screen 8. A layout row is copied into it before column 24 is changed, so the
     * shared frameData row stays untouched; the copy length is the source row's length, so such
     * rows must hold at most 25 entries.
     */
    private static short[] itemBuffer = new short[25];
    /**
     * Set once the full-screen fill has been drawn. In state 29 the fill is drawn only while this
     * is false, and nothing in drawLayer sets it back, so another part of the program must clear
     * it before the fill can appear again in that state.
     */
    public static boolean backgroundCleared = false;
    /**
     * When true, screen 7 sets a clip box after every text row, and drawLayer clears the flag
     * after that screen's loop, so one setting lasts for a single drawn frame.
     */
    private static boolean clipListArea;
    /**
     * Direction of the quest panel slide: true runs the opening path, where slideY falls from 144
     * toward 0, and false the closing path, where it rises toward 144.
     */
    static boolean panelOpening;
    /**
     * Position of the first visible quest in the pre-cleared list. The scroll arrows treat
     * questCount minus 4 as the last position, so four rows fit at once.
     */
    static int questScroll;
    /**
     * When true, rebuilding the selectable list for a new screen keeps GameState.activeItemIndex
     * instead of resetting it to -1.
     */
    public static boolean keepSelection;
    /**
     * When equal to 2, rows with column 0 at 28 and sprite 38 can enter the selectable list
     * outside state 27.
     */
    public static int menuMode;

    /**
     * Draws layout screen screen at offset (x, y) with graphics g. Rows whose table entry is null
     * are skipped entirely, and helper calls receive the same screen index and offset. Some
     * branches reassign x and y, which changes the offset for all later rows of the same frame.
     */
    public static void drawLayer(Graphics g, int screen, int x, int y) {
        // A screen with no row table draws nothing and also leaves the selectable list and
        // lastLayoutScreen unchanged.
        if (frameData[screen] != null) {
            // Recording the screen before rebuilding makes the scan run once per change of screen,
            // not every frame. Drawing the same screen twice in a row keeps the list built the
            // first time.
            if (GameState.lastLayoutScreen != screen) {
                GameState.lastLayoutScreen = screen;
                // collect the interactive items of the newly shown screen
                if (GameState.currentState != 27 || GameState.activeItems.length != 2) {
                    // Keeping selected the same length as the row table, with nulls for rejected
                    // rows, preserves layout order for the compacting pass below.
                    short[][] selected = new short[frameData[screen].length][];
                    int count = 0;
                    int idx = 0;
                    try {
                        for (; idx < frameData[screen].length; idx++) {
                            // A row qualifies only if column 10 is 1 and it matches one of three
                            // shapes: type 27 with sprite 40 and frame 11; type 28 with sprite 41
                            // and a frame other than 5, 6 or 15; or type 28 with sprite 38 and a
                            // frame other than 4 when menuMode is 2 or the state is 27. In state
                            // 27 a row whose column 24 is 14341 or 14352 is rejected as well.
                            if (frameData[screen][idx][10] == 1 && (frameData[screen][idx][0] == 27 && frameData[screen][idx][5] == 40 && frameData[screen][idx][7] == 11
                                    || frameData[screen][idx][0] == 28 && frameData[screen][idx][5] == 41 && frameData[screen][idx][7] != 5
                                    && frameData[screen][idx][7] != 6 && frameData[screen][idx][7] != 15 || frameData[screen][idx][0] == 28
                                    && frameData[screen][idx][5] == 38 && frameData[screen][idx][7] != 4 && (menuMode == 2 || GameState.currentState == 27))
                                    && (GameState.currentState != 27 || frameData[screen][idx][24] != 14341 && frameData[screen][idx][24] != 14352)) {
                                selected[idx] = frameData[screen][idx];
                                count++;
                            }
                        }
                    } catch (Exception e) {}
                    // The new array gets one place per accepted row, counting only the rows
                    // accepted before the scan ended, so the second pass cannot write past its
                    // end.
                    GameState.activeItems = new short[count][];
                    if (count != 0) {
                        int slot = 0;
                        for (int j = 0; j < selected.length; j++) {
                            if (selected[j] != null) {
                                // On screen 34, a row whose column 16 is 0, 1 or 2 is stored only
                                // if that slot is unlocked or beginFrameCheck returns false, but
                                // slot advances either way. For example, with three accepted rows
                                // where the middle one has type 1, is locked and beginFrameCheck
                                // is true, activeItems becomes [row0, null, row2] with length 3.
                                if (screen == 34) {
                                    try {
                                        short slotType = selected[j][16];
                                        if (slotType != 0 && slotType != 1 && slotType != 2 || GameState.slotUnlocked[slotType] || !beginFrameCheck()) {
                                            GameState.activeItems[slot] = selected[j];
                                        }
                                        slot++;
                                    } catch (Exception e) {}
                                } else {
                                    // Screens other than 34 store accepted rows densely, in layout
                                    // order, with no gaps.
                                    GameState.activeItems[slot] = selected[j];
                                    slot++;
                                }
                            }
                        }
                    }
                    // The count is the array length, so on screen 34 it includes any null gaps
                    // left for locked slots.
                    GameState.activeItemCount = GameState.activeItems.length;
                    // Without keepSelection, a screen change clears the highlighted index to -1 so
                    // it cannot point past the new list.
                    if (!keepSelection) {
                        GameState.activeItemIndex = -1;
                    }
                }
            }
            // The fill is skipped for screens 1, 53, 2, 56, 6, 58, 19 and 20. In state 27 it is
            // redrawn every frame. In state 29 it is drawn only while backgroundCleared is false,
            // which makes it a one-time fill there.
            if (screen != 1 && screen != 53 && screen != 2 && screen != 56 && screen != 6 && screen != 58 && screen != 19 && screen != 20
                    && (GameState.currentState == 27 || GameState.currentState == 29 && !backgroundCleared)) {
                backgroundCleared = true;
                // translucent grey over the whole screen
                GLLib.setColor(1999844147);
                GLLib.fillRect(g, 0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            // Screens with inline loops pick a drawing routine per row from column 0 and apply
            // screen-specific visibility rules. Other screens pass the whole row table to one
            // helper. Screens 14, 57 and 66 and any index not listed reach default and draw
            // nothing.
            switch (screen) {
                case 0:
                case 50:
                case 51:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            // Type 21, 22 and 23 rows are drawn unconditionally, and type 27 rows
                            // go through the kind checks below. Type 25 and any other type draw
                            // nothing here.
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 21:
                                        drawRectangle(g, screen, x, y, items[index]);
                                        break;
                                    case 22:
                                        drawFrame(g, screen, x, y, items[index]);
                                        break;
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 25:
                                        if (GameState.loadingProgress != 12) {}
                                        break;
                                    case 27:
                                        {
                                            // Column 16 chooses the widget role. Once loading is
                                            // complete only kind -1 is drawn. Before that, kind 5
                                            // becomes the progress bar, kinds -1 and 4 are drawn
                                            // as plain widgets, and every other kind is hidden.
                                            short kind = items[index][16];
                                            if (GameState.isLoadingComplete()) {
                                                if (kind != -1) {
                                                    break;
                                                }
                                            } else {
                                                if (kind == 5) {
                                                    // progress bar: repeated middle segments between the end caps
                                                    drawWidget(g, screen, x, y, items[index]);
                                                    // The bar uses frame 0 of the row's sprite for the
                                                    // full width, frame 1 for the left part, frame 2 for
                                                    // one repeated segment and frame 3 for the closing
                                                    // piece.
                                                    SpriteFrame frame = sprites[items[index][5]][0].getSpriteFrame();
                                                    int leftWidth = frame.getFrameWidth(1);
                                                    int barX = items[index][1] + leftWidth;
                                                    int segmentWidth = frame.getFrameWidth(2);
                                                    short barY = items[index][2];
                                                    // Space left for segments is the full width minus
                                                    // frames 1 and 3 and one segment width; keeping one
                                                    // segment in reserve stops the last segment from
                                                    // overrunning the closing piece.
                                                    int fillWidth = frame.getFrameWidth(0) - frame.getFrameWidth(1) - frame.getFrameWidth(3) - segmentWidth;
                                                    // Progress is counted as loadingProgress + 1, capped
                                                    // at 12, over 12. For example, with loadingProgress
                                                    // 5, fillWidth 100 and segmentWidth 10: 6 / 12.0 =
                                                    // 0.5, times 100 gives 50, divided by 10 gives 5
                                                    // segments. At progress 11 or more the bar is full.
                                                    int segments = (int) ((GameState.loadingProgress < 12 ? GameState.loadingProgress + 1 : 12) / 12.0F * fillWidth / segmentWidth);
                                                    int drawn = 0;
                                                    // Each pass paints one segment and moves barX right
                                                    // by the segment width, so after the loop barX sits
                                                    // just past the last segment.
                                                    while (drawn < segments) {
                                                        frame.paintFrame(g, 2, barX, barY, 0);
                                                        drawn++;
                                                        barX += segmentWidth;
                                                    }
                                                    // The closing frame goes at the final barX, so it
                                                    // follows the filled part and moves right as
                                                    // progress grows.
                                                    frame.paintFrame(g, 3, barX, barY, 0);
                                                    break;
                                                }
                                                if (kind != -1 && kind != 4) {
                                                    break;
                                                }
                                            }
                                            drawWidget(g, screen, x, y, items[index]);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                case 1:
                case 53:
                    // While a fade or transition is running, screens 1 and 53 draw none of their
                    // rows, not even the static rectangles.
                    if (!GameState.isFading && !GameState.isTransitioning) {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        {
                                            // Column 13 of a text row picks its string. Ids 103
                                            // and 104 use the header and subheader strings and
                                            // draw nothing while those are null. Id 113 uses the
                                            // status text except in state 26, id 112 uses the
                                            // caption text, and any other id passes null to
                                            // drawTextItem.
                                            short textId = items[index][13];
                                            if (textId == 103) {
                                                if (GameState.headerText != null) {
                                                    drawTextItem(g, screen, x, y, items[index], GameState.headerText);
                                                }
                                                break;
                                            }
                                            if (textId == 104) {
                                                if (GameState.subHeaderText != null) {
                                                    drawTextItem(g, screen, x, y, items[index], GameState.subHeaderText);
                                                }
                                                break;
                                            }
                                            if (textId == 113) {
                                                if (GameState.currentState != 26) {
                                                    drawTextItem(g, screen, x, y, items[index], GameState.statusText);
                                                }
                                                break;
                                            }
                                            if (textId == 112) {
                                                drawTextItem(g, screen, x, y, items[index], GameState.captionText);
                                                break;
                                            }
                                            drawTextItem(g, screen, x, y, items[index], null);
                                            break;
                                        }
                                    case 25:
                                        drawItem(g, screen, x, y, items[index]);
                                        break;
                                    case 27:
                                        {
                                            short kind = items[index][16];
                                            // Kinds 100 and 101 are never drawn, and kind 104 is
                                            // drawn only when isOptionEnabled is true. Kind 110
                                            // needs compactLayout. Kind 111 needs an active player
                                            // and levelId 10000, and outside compact layout it is
                                            // shifted left. All other kinds reach the plain
                                            // drawByType call.
                                            if (kind != 100 && (kind != 104 || GameState.isOptionEnabled()) && kind != 101) {
                                                if (kind == 110) {
                                                    if (!GameState.compactLayout) {
                                                        break;
                                                    }
                                                } else if (kind == 111) {
                                                    if (!GameState.getPlayer().isActive() || GameState.levelId != 10000) {
                                                        break;
                                                    }
                                                    if (!GameState.compactLayout) {
                                                        // The width of frame 31 of sprite 4 comes from
                                                        // frameCache[4] when present. Otherwise the sprite
                                                        // is loaded for the measurement and unloaded
                                                        // straight after, and the width is read before the
                                                        // unload. For example, a width of 20 at x = 100
                                                        // draws the row at x = 80.
                                                        SpriteFrame frame = GameState.frameCache[4];
                                                        Sprite sprite = null;
                                                        if (frame == null) {
                                                            sprite = GameState.loadSprite(4);
                                                            frame = sprite.getSpriteFrame();
                                                        }
                                                        int shiftedX = x - frame.getFrameWidth(31);
                                                        if (sprite != null) {
                                                            GameState.unloadSprite(sprite);
                                                        }
                                                        drawByType(g, screen, shiftedX, y, items[index]);
                                                        break;
                                                    }
                                                }
                                                drawByType(g, screen, x, y, items[index]);
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                case 56:
                    // Like screens 1 and 53, screens 2 and 56 draw nothing while fading or
                    // transitioning.
                    if (!GameState.isFading && !GameState.isTransitioning) {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        // Text row index 15 and widget row index 14 are never
                                        // drawn here, and type 28 rows at indices 16 and 17 are
                                        // skipped below; those positions are fixed by the layout
                                        // table order.
                                        if (index != 15) {
                                            drawTextItem(g, screen, x, y, items[index], null);
                                        }
                                        break;
                                    case 27:
                                        if (index != 14) {
                                            short[] row = items[index];
                                            if (row != null) {
                                                // Sprite 2 rows split by frame. Frames 0 and 4 slide
                                                // vertically under cursorOffset[0] and are hidden in
                                                // state 26. Frames 1 and 5 slide horizontally under
                                                // cursorOffset[1] and are not tested against state
                                                // 26. Other frames are drawn at rest unless the
                                                // state is 26. The continue statements skip the
                                                // checks for sprites 12 and 47.
                                                if (row[5] == 2) {
                                                    switch (row[7]) {
                                                        case 0:
                                                        case 4:
                                                            if (GameState.currentState != 26) {
                                                                switch (cursorOffset[0]) {
                                                                    case 1:
                                                                    case 2:
                                                                        // While sliding, the clip is narrowed to the box
                                                                        // returned through bufferSlots, so the widget, drawn
                                                                        // slideOffset lower, is visible only inside its
                                                                        // resting box.
                                                                        placeItemSprite(x, y, row, row[5], row[7], bufferSlots, true);
                                                                        GLLib.setClip(GLLib.currentGraphics, bufferSlots[0], bufferSlots[1], bufferSlots[2], bufferSlots[3]);
                                                                        drawWidget(g, screen, x, slideOffset + y, row);
                                                                        break;
                                                                    case 3:
                                                                        drawWidget(g, screen, x, y, row);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            continue;
                                                        case 1:
                                                        case 5:
                                                            switch (cursorOffset[1]) {
                                                                case 1:
                                                                case 2:
                                                                    placeItemSprite(x, y, row, row[5], row[7], bufferSlots, true);
                                                                    // The horizontal case trims 10 from the clip width,
                                                                    // so the sliding widget stops showing 10 pixels
                                                                    // before the right edge of its box.
                                                                    GLLib.setClip(GLLib.currentGraphics, bufferSlots[0], bufferSlots[1], bufferSlots[2] - 10, bufferSlots[3]);
                                                                    drawWidget(g, screen, slideOffset + x, y, row);
                                                                    continue;
                                                                case 3:
                                                                    drawWidget(g, screen, x, y, row);
                                                                    continue;
                                                                default:
                                                                    continue;
                                                            }
                                                        default:
                                                            if (GameState.currentState != 26) {
                                                                drawWidget(g, screen, x, y, row);
                                                            }
                                                            continue;
                                                    }
                                                }
                                                // Every sprite 12 row is hidden in state 26. Frames
                                                // 0 to 3, 7, 9 to 12 and 16 follow cursorOffset[0]
                                                // and slide vertically, and frames 4 to 6 and 13 to
                                                // 15 follow cursorOffset[1] and slide horizontally.
                                                // Any other frame falls out of the switch and is not
                                                // drawn.
                                                if (row[5] == 12) {
                                                    if (GameState.currentState != 26) {
                                                        switch (row[7]) {
                                                            case 0:
                                                            case 1:
                                                            case 2:
                                                            case 3:
                                                            case 7:
                                                            case 9:
                                                            case 10:
                                                            case 11:
                                                            case 12:
                                                            case 16:
                                                                switch (cursorOffset[0]) {
                                                                    case 1:
                                                                    case 2:
                                                                        drawWidget(g, screen, x, slideOffset + y, row);
                                                                        // After drawing frame 7 or 16 while sliding, the
                                                                        // clip is widened back to the full screen, so rows
                                                                        // drawn later are not cut by a slide clip left over
                                                                        // from earlier rows.
                                                                        if (row[7] != 7 && row[7] != 16) {
                                                                            continue;
                                                                        }
                                                                        GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                                                        continue;
                                                                    case 3:
                                                                        // At rest, frames 0 and 9 are hidden while the
                                                                        // tutorial is on step 8 or 23 with its highlight
                                                                        // shown; other frames are drawn normally.
                                                                        if (GameState.tutorialActive && (GameState.tutorialStep == 8 || GameState.tutorialStep == 23) && GameState.tutorialHighlight
                                                                                && (row[7] == 0 || row[7] == 9)) {
                                                                            continue;
                                                                        }
                                                                        drawWidget(g, screen, x, y, row);
                                                                        continue;
                                                                    default:
                                                                        continue;
                                                                }
                                                            case 4:
                                                            case 5:
                                                            case 6:
                                                            case 13:
                                                            case 14:
                                                            case 15:
                                                                switch (cursorOffset[1]) {
                                                                    case 1:
                                                                    case 2:
                                                                        // Frames 6 and 15 show a value instead of the widget
                                                                        // until isUnlocked is true: 17 on screens wider than
                                                                        // 1024 pixels, otherwise 8. The clip is then reset
                                                                        // to the full screen in both cases.
                                                                        if (row[7] != 6 && row[7] != 15) {
                                                                            drawWidget(g, screen, slideOffset + x, y, row);
                                                                            continue;
                                                                        }
                                                                        if (!GameState.isUnlocked) {
                                                                            if (GameConfig.screenWidth > 1024) {
                                                                                drawItemValue(g, screen, x + slideOffset, y, row, 17);
                                                                            } else {
                                                                                drawItemValue(g, screen, x + slideOffset, y, row, 8);
                                                                            }
                                                                        } else {
                                                                            drawWidget(g, screen, slideOffset + x, y, row);
                                                                        }
                                                                        GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                                                        continue;
                                                                    case 3:
                                                                        // At rest, a locked frame 6 or 15 still adds
                                                                        // slideOffset to x when drawing its value, unlike
                                                                        // the widget path just above it, which uses plain x.
                                                                        if (row[7] != 6 && row[7] != 15 || GameState.isUnlocked) {
                                                                            drawWidget(g, screen, x, y, row);
                                                                            continue;
                                                                        }
                                                                        if (GameConfig.screenWidth > 1024) {
                                                                            drawItemValue(g, screen, x + slideOffset, y, row, 17);
                                                                            continue;
                                                                        }
                                                                        drawItemValue(g, screen, x + slideOffset, y, row, 8);
                                                                        continue;
                                                                    default:
                                                                        continue;
                                                                }
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                // Sprite 47, frame 56 rows need a state other than
                                                // 26, hasBonus true and no tutorial. When column 16
                                                // is 0, the row is drawn at rest only if the
                                                // player's mode is 0 and cursorOffset[0] is not 3.
                                                // Otherwise it follows cursorOffset[0]: 1 or 2
                                                // slides, 3 reaches the at-rest draw below, and
                                                // other values hide it.
                                                if (row[5] == 47 && row[7] == 56 && GameState.currentState != 26 && GameState.hasBonus() && !GameState.tutorialActive) {
                                                    if (row[16] == 0) {
                                                        if (GameState.getPlayer().currentMode != 0 || cursorOffset[0] == 3) {
                                                            break;
                                                        }
                                                    } else {
                                                        switch (cursorOffset[0]) {
                                                            case 1:
                                                            case 2:
                                                                drawWidget(g, screen, x, slideOffset + y, row);
                                                                continue;
                                                            case 3:
                                                                break;
                                                            default:
                                                                continue;
                                                        }
                                                    }
                                                    drawWidget(g, screen, x, y, row);
                                                }
                                            }
                                        }
                                        break;
                                    case 28:
                                        if (index != 16 && index != 17) {
                                            short[] row = items[index];
                                            if (row != null) {
                                                // For type 28 rows, frames 2 and 6 appear only when
                                                // the state is not 26 and the player's mode is 0,
                                                // and they are hidden during tutorial steps 7 or 22
                                                // with the highlight shown. Frames 3 and 7 appear
                                                // for modes 3 and 4. Other frames appear whenever
                                                // the state is not 26.
                                                switch (row[7]) {
                                                    case 2:
                                                    case 6:
                                                        if (GameState.currentState != 26 && GameState.getPlayer().currentMode == 0) {
                                                            // beginFrame and endFrame are each called only when
                                                            // isHighlighting returns true, so the sprite draw
                                                            // between them is wrapped in a matching pair as long
                                                            // as the flag holds across the call.
                                                            if (GameState.isHighlighting()) {
                                                                beginFrame();
                                                            }
                                                            if (!GameState.tutorialActive || GameState.tutorialStep != 7 && GameState.tutorialStep != 22 || !GameState.tutorialHighlight) {
                                                                drawSpriteItem(g, screen, x, y, row);
                                                            }
                                                            if (GameState.isHighlighting()) {
                                                                endFrame();
                                                            }
                                                        }
                                                        break;
                                                    case 3:
                                                    case 7:
                                                        if (GameState.currentState != 26) {
                                                            if (GameState.isHighlighting()) {
                                                                beginFrame();
                                                            }
                                                            if (GameState.getPlayer().currentMode == 3 || GameState.getPlayer().currentMode == 4) {
                                                                drawSpriteItem(g, screen, x, y, row);
                                                            }
                                                            if (GameState.isHighlighting()) {
                                                                endFrame();
                                                            }
                                                        }
                                                        break;
                                                    default:
                                                        if (GameState.currentState != 26) {
                                                            drawSpriteItem(g, screen, x, y, row);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        drawTextItem(g, screen, x, y, items[index], null);
                                        break;
                                    case 27:
                                        {
                                            short[] row = items[index];
                                            if (row != null) {
                                                // On screen 3, sprite 7 rows appear only in state
                                                // 26. Frame 1 shows value 3 while not unlocked, and
                                                // the other frames draw as widgets. A sprite 6 row
                                                // appears only in state 26 with frame 0, showing
                                                // frameOffset as its value.
                                                if (row[5] == 7) {
                                                    if (GameState.currentState == 26) {
                                                        if (row[7] == 1 && !GameState.isUnlocked) {
                                                            drawItemValue(g, screen, x, y, row, 3);
                                                            break;
                                                        }
                                                        drawWidget(g, screen, x, y, row);
                                                    }
                                                    break;
                                                }
                                                if (row[5] == 6 && GameState.currentState == 26 && row[7] == 0) {
                                                    drawItemValue(g, screen, x, y, row, row[7] + frameOffset);
                                                }
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                case 4:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        drawTextItem(g, screen, x, y, items[index], null);
                                        break;
                                    case 27:
                                        // Frame 43 rows move the drawing offset back by half of
                                        // how much the layout exceeds 320 by 240; for example, a
                                        // layout width of 400 subtracts 40 from x. Because x and y
                                        // are parameters, the shift stays in force for every later
                                        // row of this frame.
                                        switch (items[index][7]) {
                                            case 43:
                                                x -= (Viewport.layoutWidth - 320) / 2;
                                                y -= (Viewport.layoutHeight - 240) / 2;
                                                // In player modes 1, 2 and 5, the widget is drawn
                                                // when placement is not blocked and nothing is
                                                // highlighted. Otherwise value 44 is drawn, except
                                                // during tutorial steps 13 or 27 with the highlight
                                                // shown, when the row is hidden. Other modes hide
                                                // the row.
                                                switch (GameState.getPlayer().currentMode) {
                                                    case 1:
                                                    case 2:
                                                    case 5:
                                                        if (!BitUtil.placementBlocked && !GameState.isHighlighting()) {
                                                            drawWidget(g, screen, x, y, items[index]);
                                                            continue;
                                                        }
                                                        if (GameState.tutorialActive && (GameState.tutorialStep == 13 || GameState.tutorialStep == 27) && GameState.tutorialHighlight) {
                                                            continue;
                                                        }
                                                        drawItemValue(g, screen, x, y, items[index], 44);
                                                        continue;
                                                    default:
                                                        continue;
                                                }
                                            case 45:
                                                // Frame 45 is wrapped in beginFrame and endFrame
                                                // only while highlighting; all other type 27 frames
                                                // draw as plain widgets.
                                                if (GameState.isHighlighting()) {
                                                    beginFrame();
                                                }
                                                drawWidget(g, screen, x, y, items[index]);
                                                if (GameState.isHighlighting()) {
                                                    endFrame();
                                                }
                                                continue;
                                            default:
                                                drawWidget(g, screen, x, y, items[index]);
                                                continue;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                case 5:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        drawTextItem(g, screen, x, y, items[index], null);
                                        break;
                                    case 27:
                                        drawWidget(g, screen, x, y, items[index]);
                                        break;
                                    case 28:
                                        // A type 28 row with frame 6 is drawn only when showExtra
                                        // is set; every other type 28 row on screen 5 is drawn.
                                        if (items[index][7] == 6 && !GameState.showExtra) {
                                            break;
                                        }
                                        drawSpriteItem(g, screen, x, y, items[index]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                case 6:
                case 58:
                    // Quest panel for screens 6 and 58. The number of rows shown comes from
                    // QuestManager.preClearedCount, and questScroll picks the first one. The panel
                    // is skipped entirely while fading or transitioning.
                    if (!GameState.isFading && !GameState.isTransitioning) {
                        short[][] items = frameData[screen];
                        int questCount = QuestManager.preClearedCount;
                        if (items != null) {
                            // The list clip band is centered on a layout constant, with a
                            // larger-screen constant and a height of 168 above 1024 pixels of
                            // width, and a height of 224 otherwise. The band's top is clipCenter
                            // minus 112.
                            int clipCenter = LayoutConstants.PANEL_CENTER_Y;
                            int clipHeight;
                            if (GameConfig.screenWidth > 1024) {
                                clipCenter = LayoutConstants.PANEL_CENTER_Y_LARGE;
                                clipHeight = 168;
                            } else {
                                clipHeight = 224;
                            }
                            // vertical slide of the panel; 144 means fully hidden
                            int slideY;
                            int shiftY;
                            // When closing, slideY grows by 1.5 per time unit from panelAnimStart,
                            // and once it would pass 144 it is held at 144. For example, 60 units
                            // gives 90, and 100 units gives 150, which is held at 144; the end is
                            // reached after 96 units, well inside the 300 window.
                            if (!panelOpening) {
                                if (GameState.currentTime - panelAnimStart < 300L && (slideY = (int) ((GameState.currentTime - panelAnimStart) * 1.5)) <= 144) {
                                    shiftY = 0;
                                } else {
                                    slideY = 144;
                                    shiftY = 0;
                                }
                            } else if (GameState.currentTime - panelAnimStart >= 300L) {
                                shiftY = panelOffsetY;
                                slideY = 0;
                            } else {
                                slideY = 144 - (int) ((GameState.currentTime - panelAnimStart) * 1.5);
                                if (slideY < 0) {
                                    slideY = 0;
                                    shiftY = 0;
                                } else {
                                    shiftY = 0;
                                }
                            }
                            int rowShift;
                            // With more than four quests, list rows move up by 9, or by 18 on wide
                            // screens, to make room for the scroll arrows. With four or fewer, the
                            // clip band is moved down by the same amount instead, and the rows
                            // stay put.
                            if (questCount > 4) {
                                if (GameConfig.screenWidth > 1024) {
                                    rowShift = -18;
                                } else {
                                    rowShift = -9;
                                }
                            } else if (GameConfig.screenWidth > 1024) {
                                clipCenter += 18;
                                rowShift = 0;
                            } else {
                                clipCenter += 9;
                                rowShift = 0;
                            }
                            // Type 25 rows show the quest count and then skip to the next row.
                            // Type 27 rows and type 28 rows after their own handling both go on to
                            // the index switch below. Every other type is skipped.
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 25:
                                        if (questCount > 0) {
                                            drawTextItem(g, screen, x, y, items[index], String.valueOf(questCount));
                                        }
                                        continue;
                                    case 27:
                                        break;
                                    case 28:
                                        switch (index) {
                                            case 0:
                                                // Index 0 is a notice that stays visible for 3000
                                                // time units after noticeStartTime and then
                                                // disappears without further state changes.
                                                if (GameState.currentTime - noticeStartTime < 3000L) {
                                                    drawSpriteItem(g, screen, x, y, items[index]);
                                                }
                                                break;
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                                // Indices 13 to 17 are drawn only when the panel is
                                                // fully open. List position is index minus 14 plus
                                                // questScroll; for example, with questScroll 2,
                                                // index 15 maps to position 3, and index 13 maps to
                                                // position 1. A row appears only if that quest's
                                                // column 1 equals 2, and it is clipped to the list
                                                // band.
                                                if (slideY == 0) {
                                                    int listPos = index - 14 + questScroll;
                                                    if (listPos >= 0 && listPos < questCount) {
                                                        int quest = QuestManager.getPreClearedQuest(listPos);
                                                        if (quest >= 0 && QuestManager.quests[quest][1] == 2) {
                                                            GLLib.setClip(g, 0, clipCenter - 112, GameConfig.screenWidth, clipHeight);
                                                            drawSpriteLabeled(g, screen, x, y + rowShift + shiftY, items[index], -1, -1, -1, null);
                                                            GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 18:
                                                // Index 18 is wrapped in beginFrame and endFrame
                                                // when there are no quests or when highlighting, and
                                                // both calls test the same condition. The row itself
                                                // is hidden during tutorial step 29 with the
                                                // highlight shown.
                                                if (questCount == 0 || GameState.isHighlighting()) {
                                                    beginFrame();
                                                }
                                                if (!GameState.tutorialActive || GameState.tutorialStep != 29 || !GameState.tutorialHighlight) {
                                                    drawSpriteItem(g, screen, x, y, items[index]);
                                                }
                                                if (questCount != 0 && !GameState.isHighlighting()) {
                                                    break;
                                                }
                                                endFrame();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        continue;
                                }
                                short kind = items[index][16];
                                switch (index) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        // Indices 1 to 5 are counter rows. A row shows while the
                                        // panel is not fully hidden, either when its kind equals
                                        // the quest count or when it is kind 5 and more than four
                                        // quests exist; with three quests, only the kind 3 row
                                        // appears. The clip box ends at the row's y, so sliding
                                        // down by slideY hides it progressively.
                                        if (slideY != 144 && (kind == questCount || kind == 5 && questCount > 4)) {
                                            SpriteFrame frame = sprites[items[index][5]][0].getSpriteFrame();
                                            int frameWidth = frame.getFrameWidth(items[index][7]);
                                            int frameHeight = frame.getFrameHeight(items[index][7]);
                                            GLLib.setClip(g, items[index][1], items[index][2] - frameHeight, frameWidth, frameHeight);
                                            drawWidget(g, screen, x, y + slideY, items[index]);
                                            GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                        }
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                        if (slideY != 144) {
                                            // Indices 6 to 10 are quest icons at list position
                                            // index minus 7 plus questScroll, so they sit one
                                            // position behind the rows at indices 13 to 17. Their
                                            // clip band starts 68 lower and is 106 shorter than
                                            // the list band, and the icon value comes from
                                            // QuestManager.getIconId.
                                            int listPos = index - 7 + questScroll;
                                            if (listPos >= 0 && listPos < questCount) {
                                                int quest = QuestManager.getPreClearedQuest(listPos);
                                                if (quest >= 0) {
                                                    int iconId = QuestManager.getIconId(quest);
                                                    GLLib.setClip(g, 0, clipCenter - 112 + 68, GameConfig.screenWidth, clipHeight - 106);
                                                    drawItemValue(g, screen, x, y + slideY + rowShift + shiftY, items[index], iconId);
                                                    GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                                }
                                            }
                                        }
                                        break;
                                    case 11:
                                    case 12:
                                        // With more than four quests, index 12 shows value 10 at
                                        // the top (questScroll 0), and index 11 shows value 9 at
                                        // the bottom (questScroll equals questCount minus 4); in
                                        // other positions both draw as widgets. For example, with
                                        // 6 quests the bottom is questScroll 2.
                                        if (slideY != 144 && questCount > 4) {
                                            if (index == 12 && questScroll == 0) {
                                                drawItemValue(g, screen, x, y + slideY, items[index], 10);
                                                break;
                                            }
                                            if (index == 11 && questScroll == questCount - 4) {
                                                drawItemValue(g, screen, x, y + slideY, items[index], 9);
                                                break;
                                            }
                                            drawWidget(g, screen, x, y + slideY, items[index]);
                                        }
                                        break;
                                    case 19:
                                        // Indices 19 and 20 appear only when at least one
                                        // pre-cleared quest exists; unlike the list rows, they do
                                        // not move with the slide.
                                        if (questCount > 0) {
                                            drawWidget(g, screen, x, y, items[index]);
                                        }
                                        break;
                                    case 20:
                                        if (questCount > 0) {
                                            drawWidget(g, screen, x, y, items[index]);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case 7:
                case 55:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        // Column 11 splits text rows into three ranges. Values
                                        // below 8193 are fixed text. Values 8193 to 9215 are tab
                                        // headers, shown only for the current tab; with languageId
                                        // 17, tab 7's header moves up 9. Values from 9216 up are
                                        // list entries.
                                        if (items[index][11] < 8193) {
                                            drawTextItem(g, screen, x, y, items[index], null);
                                        } else if (items[index][11] < 9216) {
                                            if (currentTab == items[index][13]) {
                                                if (GameState.languageId != 17) {
                                                    drawTextItem(g, screen, x, y, items[index], null);
                                                } else if (currentTab == 7) {
                                                    drawTextItem(g, screen, x, y - 9, items[index], null);
                                                } else {
                                                    drawTextItem(g, screen, x, y, items[index], null);
                                                }
                                            }
                                        } else {
                                            // Entry position is scrollIndex plus column 13. For
                                            // example, with scrollIndex 3 and column 13 equal to
                                            // 2, entry 5 is shown if the tab holds more than 5
                                            // entries; rows beyond the count are left blank.
                                            int entry = scrollIndex + items[index][13];
                                            if (entry < tabEntryCounts[currentTab]) {
                                                String text = getDescription(tabEntries[currentTab][entry]);
                                                // Entry id 703 moves down by a quarter of the row's
                                                // column 6 (40 gives 10) when the layout is not
                                                // compact, the player is signed in and the account
                                                // name is non-empty; other entries use y unchanged.
                                                int textY = tabEntries[currentTab][entry] == 703 && !GameState.compactLayout && GameState.isSignedIn() && GameState.accountName != null
                                                        && !GameState.accountName.equals("") ? y + (items[index][6] >> 2) : y;
                                                drawTextItem(g, screen, x + listOffsetX, textY, items[index], text);
                                            }
                                        }
                                        // The clip is set after a text row is drawn, so it limits
                                        // the rows that follow; the row that triggers it is itself
                                        // unclipped.
                                        if (clipListArea) {
                                            GLLib.setClip(g, 50, LayoutConstants.MOONSHINE_BOTTOM_TAB_ROW_TOP, 222, 145);
                                        }
                                        break;
                                    case 25:
                                        drawItemContent(g, screen, x, y, items[index]);
                                        break;
                                    case 27:
                                        drawItemText(g, screen, x, y, items[index]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Clearing the flag here confines the list clip to one frame; whoever
                            // needs it again must set clipListArea before the next call.
                            if (clipListArea) {
                                clipListArea = false;
                            }
                        }
                        break;
                    }
                case 8:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            try {
                                for (int index = 0; index < items.length; index++) {
                                    switch (items[index][0]) {
                                        case 23:
                                            drawRect(g, screen, x, y, items[index]);
                                            break;
                                        case 24:
                                            {
                                                // Every text row on screen 8 shows the description
                                                // of selectedItem, whatever its own column 13 holds.
                                                String description = getDescription(selectedItem);
                                                drawTextItem(g, screen, x, y, items[index], description);
                                                break;
                                            }
                                        case 25:
                                            drawItemLabel(g, screen, x, y, items[index]);
                                            break;
                                        case 27:
                                            {
                                                short[] row = items[index];
                                                if (row != null) {
                                                    // For sprite 4 rows, frame -1 with column 8 equal to
                                                    // 0 shows the selected item's icon from sprite
                                                    // findItemIndex(selectedItem) + 53, so index 2 gives
                                                    // sprite 55, falling back to the plain widget when
                                                    // that sprite is not loaded. Frame -1 with any other
                                                    // column 8 draws nothing.
                                                    switch (row[5]) {
                                                        case 4:
                                                            switch (row[7]) {
                                                                case -1:
                                                                    if (row[8] >= 0) {
                                                                        switch (row[8]) {
                                                                            case 0:
                                                                                {
                                                                                    int iconSprite = findItemIndex(selectedItem) + 53;
                                                                                    if (sprites[iconSprite][0] == null) {
                                                                                        drawWidget(g, screen, x, y, row);
                                                                                        break;
                                                                                    }
                                                                                    drawSprite(g, screen, x, y, row, iconSprite, 0, -1);
                                                                                    break;
                                                                                }
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }
                                                                    continue;
                                                                case 21:
                                                                    // Frame 21 hands both the selected slot and the
                                                                    // selected item to drawFrames, so the two must agree
                                                                    // before this screen is drawn.
                                                                    drawFrames(g, screen, x, y, row, selectedSlot, selectedItem);
                                                                    continue;
                                                                case 26:
                                                                    // Frames 26 and 43 show values 27 and 44 when the
                                                                    // flag at GameState.itemBase + 6 is set for
                                                                    // selectedItem. Otherwise both breaks exit the two
                                                                    // switches and the row reaches the plain drawWidget
                                                                    // call below, as do type 27 rows with any sprite
                                                                    // other than 4.
                                                                    if (BitUtil.getFlag(selectedItem, GameState.itemBase + 6) != 0) {
                                                                        drawItemValue(g, screen, x, y, row, 27);
                                                                        continue;
                                                                    }
                                                                    break;
                                                                case 43:
                                                                    if (BitUtil.getFlag(selectedItem, GameState.itemBase + 6) != 0) {
                                                                        drawItemValue(g, screen, x, y, row, 44);
                                                                        continue;
                                                                    }
                                                                    break;
                                                                default:
                                                                    drawWidget(g, screen, x, y, row);
                                                                    continue;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    drawWidget(g, screen, x, y, row);
                                                }
                                                break;
                                            }
                                        case 28:
                                            // Only type 28 rows with frame 4 are drawn on screen
                                            // 8, and other type 28 frames are ignored.
                                            if (items[index][7] == 4) {
                                                if (showDefaultIcon) {
                                                    drawSpriteItem(g, screen, x, y, items[index]);
                                                    break;
                                                }
                                                // draw a copy of the row with another frame
                                                GLLib.copyArray(items[index], 0, itemBuffer, 0, items[index].length);
                                                // Column 24 of the copy gets 14361, and the modified
                                                // copy is drawn in place of the stored row.
                                                itemBuffer[24] = 14361;
                                                drawSpriteItem(g, screen, x, y, itemBuffer);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {}
                        }
                        break;
                    }
                case 9:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        drawTextItem(g, screen, x, y, items[index], null);
                                        break;
                                    case 27:
                                        // A sprite 38, frame 43 row shows value 44 while
                                        // GameState.optionEnabled is false and draws as a normal
                                        // widget once it is true.
                                        if (items[index][5] == 38 && items[index][7] == 43 && !GameState.optionEnabled) {
                                            drawItemValue(g, screen, x, y, items[index], 44);
                                            break;
                                        }
                                        drawWidget(g, screen, x, y, items[index]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                case 10:
                case 59:
                    {
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 24:
                                        // Column 13 of a text row selects its content. 0 formats
                                        // the best score into the string named by column 11. 1
                                        // draws the row's own text while timerValue is positive,
                                        // and otherwise formats the wait time into string 10244.
                                        // Other values draw the row's own text.
                                        switch (items[index][13]) {
                                            case 0:
                                                drawTextItem(g, screen, x, y, items[index],
                                                        GLLib.formatString(GameState.getString(items[index][11]), String.valueOf(GameState.formatNumber(GameState.bestScore))));
                                                continue;
                                            case 1:
                                                {
                                                    if (GameState.timerValue > 0) {
                                                        drawTextItem(g, screen, x, y, items[index], null);
                                                        continue;
                                                    }
                                                    String text = GLLib.formatString(GameState.getString(10244), formatClock(GameState.getWaitTime()));
                                                    drawTextItem(g, screen, x, y, items[index], text);
                                                    continue;
                                                }
                                            default:
                                                drawTextItem(g, screen, x, y, items[index], null);
                                                continue;
                                        }
                                    case 25:
                                        drawItemCaption(g, screen, x, y, items[index]);
                                        break;
                                    case 27:
                                        // Type 27 rows on screens 10 and 59 go through
                                        // drawSpriteList instead of drawWidget, and type 25 rows
                                        // through drawItemCaption.
                                        drawSpriteList(g, screen, x, y, items[index]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                // From here, most screens hand their whole row table to one helper, which then
                // does its own per-row checks.
                case 11:
                    drawItemContent(g, screen, x, y, frameData[screen]);
                    break;
                case 12:
                    drawItemDetails(g, screen, x, y, frameData[screen]);
                    break;
                case 13:
                    drawItemLabels(g, screen, x, y, frameData[screen]);
                    break;
                case 15:
                    drawItemList(g, screen, x, y, frameData[screen]);
                    break;
                case 16:
                case 17:
                case 18:
                    drawSprites(g, screen, x, y, frameData[screen]);
                    break;
                case 19:
                    drawGallery(g, screen, x, y, frameData[screen]);
                    break;
                case 20:
                    drawInfoPanel(g, screen, x, y, frameData[screen]);
                    break;
                case 21:
                    // These calls use the same helper names as the per-row calls above but pass
                    // the whole table, so they resolve to different overloads of drawFrame,
                    // drawRect and drawSpriteItem.
                    drawFrame(g, screen, x, y, frameData[screen]);
                    break;
                case 22:
                    drawRect(g, screen, x, y, frameData[screen]);
                    break;
                case 23:
                    drawWidgets(g, screen, x, y, frameData[screen]);
                    break;
                case 24:
                    drawLayerOverlay(g, screen, x, y, frameData[screen]);
                    break;
                case 25:
                    paintOverlay(g, screen, x, y, frameData[screen]);
                    break;
                case 26:
                    drawPopup(g, screen, x, y, frameData[screen]);
                    break;
                case 27:
                    paintHud(g, screen, x, y, frameData[screen]);
                    break;
                case 28:
                    paintSprites(g, screen, x, y, frameData[screen]);
                    break;
                case 29:
                    paintEffects(g, screen, x, y, frameData[screen]);
                    break;
                case 30:
                    drawSpriteItem(g, screen, x, y, frameData[screen]);
                    break;
                case 31:
                    drawVisible(g, screen, x, y, frameData[screen]);
                    break;
                case 32:
                case 46:
                case 47:
                    paintItemPages(g, screen, x, y, frameData[screen]);
                    break;
                case 33:
                    paintStatus(g, screen, x, y, frameData[screen]);
                    break;
                case 34:
                    drawSlots(g, screen, x, y, frameData[screen]);
                    break;
                case 35:
                case 48:
                    drawEntries(g, screen, x, y, frameData[screen]);
                    break;
                case 36:
                    drawOverlay(g, screen, x, y, frameData[screen]);
                    break;
                case 37:
                    drawObjects(g, screen, x, y, frameData[screen]);
                    break;
                case 38:
                    drawLayerItems(g, screen, x, y, frameData[screen]);
                    break;
                case 39:
                    renderEntries(g, screen, x, y, frameData[screen]);
                    break;
                case 40:
                    paintEntries(g, screen, x, y, frameData[screen]);
                    break;
                case 41:
                    renderValues(g, screen, x, y, frameData[screen]);
                    break;
                case 42:
                    paintSelection(g, screen, x, y, frameData[screen]);
                    break;
                case 43:
                    paintItems(g, screen, x, y, frameData[screen]);
                    break;
                case 44:
                    paintOptions(g, screen, x, y, frameData[screen]);
                    break;
                case 45:
                    drawDialog(g, screen, x, y, frameData[screen]);
                    break;
                case 49:
                case 52:
                    {
                        // Screens 49 and 52 draw only rectangles and widgets, with no state or
                        // slide checks.
                        short[][] items = frameData[screen];
                        if (items != null) {
                            for (int index = 0; index < items.length; index++) {
                                switch (items[index][0]) {
                                    case 23:
                                        drawRect(g, screen, x, y, items[index]);
                                        break;
                                    case 27:
                                        drawWidget(g, screen, x, y, items[index]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                case 54:
                    drawSummary(g, screen, x, y, frameData[screen]);
                    break;
                case 60:
                    drawItemGrid(g, screen, x, y, frameData[screen]);
                    break;
                case 61:
                    drawToggles(g, screen, x, y, frameData[screen]);
                    break;
                case 62:
                    drawNotice(g, screen, x, y, frameData[screen]);
                    break;
                case 63:
                    drawPanel(g, screen, x, y, frameData[screen]);
                    break;
                case 64:
                    drawOptions(g, screen, x, y, frameData[screen]);
                    break;
                case 65:
                    drawLabels(g, screen, x, y, frameData[screen]);
                    break;
                case 67:
                    // Screen 67 has two renderings: state 50 uses drawAltScreen and every other
                    // state uses drawScreen.
                    if (GameState.currentState == 50) {
                        drawAltScreen(g, screen, x, y, frameData[screen]);
                        break;
                    }
                    drawScreen(g, screen, x, y, frameData[screen]);
                    break;
                default:
                    break;
            }
        }
    }
}
