/*
 * Draws one numbered screen layout onto the given Graphics by walking a table of short rows, where
 * element 0 of each row picks the drawing routine (image, sprite, panel, text, rectangle or entry)
 * and other elements carry the sprite set, frame, position and tags. drawScene is the single entry
 * point here: the first time a layout differs from Game.lastLayout, it rebuilds Game.activeRows,
 * the list of selectable rows; it then may clear the screen and dispatches on the layout number,
 * either to an inline loop or to a per-layout routine that receives the whole row table.
 * commandTable and spriteCache must be filled before any call, and the static fields at the bottom
 * (slide phases, page, item cursor, list scroll) are shared with the code that advances those
 * animations and selections.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static state and static drawing code. LayoutOffsets supplies the list-top constants
 * that the quest-list layout uses for its clip band.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {

    /**
     * Item ids per page, indexed [currentPage][column]; layout 7 turns them into item names.
     */
    private static short[][] itemIds2;
    /**
     * Number of valid columns per page; a column at or beyond itemCounts[currentPage] is not
     * drawn, which keeps itemIds2 lookups in range.
     */
    private static short[] itemCounts;
    /**
     * Start time of the quest list's slide animation; layout 6 compares Game.currentTime against
     * it to get an offset from 0 to 180.
     */
    private static long lastChangeTime;
    /**
     * Reference time for row 0 of layout 6, which is painted only while less than 3000 ms have
     * passed since this value.
     */
    static long elapsedTime;
    /**
     * Row tables indexed [layout][row][field]. It starts as null, so drawScene throws a
     * NullPointerException on its first line if it is called before this array is assigned.
     */
    private static short[][][] commandTable = null;
    /**
     * Sprites indexed [spriteSet][0]; their animation supplies the widths, heights and part
     * metrics used to size the loading bar and the quest badges.
     */
    private static Sprite[][] spriteCache = null;

    /**
     * Draws layout number layer with offset (x, y). Every row painter receives that offset, so
     * shifting x or y moves the whole layout; a few branches change x or y locally for one row or,
     * in layout 4, for the rest of the loop.
     */
    public static void drawScene(Graphics g, int layer, int x, int y) {
        // A layout without a table draws nothing: it does not rebuild the selection and does not
        // clear the background.
        if (commandTable[layer] == null) {
            return;
        }
        // The selectable rows are rebuilt only when the layout changes, so Game.activeRows and the
        // selection stay the same across the frames of one layout.
        if (Game.lastLayout != layer) {
            Game.lastLayout = layer;
            // In game state 27 an existing selection of exactly two rows is kept as it is; every
            // other case rebuilds.
            if (Game.gameState != 27 || Game.activeRows.length != 2) {
                // Collect the selectable rows of the new layout
                short[][] rows = new short[commandTable[layer].length][];
                // rows keeps each accepted row at its original index and leaves null gaps; count
                // is the number of accepted rows and sets the size of the compacted array.
                int count = 0;
                int idx = 0;
                // Any exception, for example a row shorter than 25 shorts when field 24 is read,
                // ends the scan quietly and keeps the rows accepted so far.
                try {
                    for (idx = 0; idx < commandTable[layer].length; idx++) {
                        // Field 10 equal to 1 marks a row as a candidate; the type (field 0),
                        // sprite set (field 5) and frame (field 7) then decide whether it is
                        // accepted.
                        if (commandTable[layer][idx][10] == 1) {
                            // Three shapes are accepted: type 27 with set 40 and frame 11; type 28
                            // with set 41 and any frame except 5, 6 or 15; type 28 with set 38 and
                            // any frame except 4, but only when autoPlayDelay is 2 or the state is
                            // 27. In state 27, rows whose field 24 is 14341 or 14352 are refused
                            // even if they match.
                            if (((commandTable[layer][idx][0] == 27 && commandTable[layer][idx][5] == 40 && commandTable[layer][idx][7] == 11)
                                    || (commandTable[layer][idx][0] == 28 && commandTable[layer][idx][5] == 41 && commandTable[layer][idx][7] != 5 && commandTable[layer][idx][7] != 6 && commandTable[layer][idx][7] != 15)
                                    || (commandTable[layer][idx][0] == 28 && commandTable[layer][idx][5] == 38 && commandTable[layer][idx][7] != 4 && (autoPlayDelay == 2 || Game.gameState == 27)))
                                    && (Game.gameState != 27 || (commandTable[layer][idx][24] != 14341 && commandTable[layer][idx][24] != 14352))) {
                                rows[idx] = commandTable[layer][idx];
                                count += 1;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // The array has exactly count slots. For layout 34 a slot can stay null, because
                // the write index advances even when a row is not stored.
                Game.activeRows = new short[count][];
                if (count != 0) {
                    int out = 0;
                    for (int k = 0; k < rows.length; k++) {
                        if (rows[k] != null) {
                            // For layout 34, a row with tag 0, 1 or 2 in field 16 is stored only
                            // when Game.slotFlags[tag] is set or no effect is active. Example: tag
                            // 1, slotFlags[1] false and an effect active leave that slot null, but
                            // the next row still goes to the following slot.
                            if (layer == 34) {
                                // If reading the tag or the flag throws, the row is neither stored
                                // nor counted, so the remaining rows move up by one slot.
                                try {
                                    short tag = rows[k][16];
                                    if (!(tag == 0 || tag == 1 || tag == 2) || Game.slotFlags[tag] || !anyEffectActive()) {
                                        Game.activeRows[out] = rows[k];
                                    }
                                    out += 1;
                                } catch (Exception ignored) {
                                }
                            } else {
                                Game.activeRows[out] = rows[k];
                                out += 1;
                            }
                        }
                    }
                }
                // The count equals the array length, including any null slots left by layout 34.
                Game.activeRowCount = Game.activeRows.length;
                // While a modal is open the current selection index survives the layout change;
                // otherwise -1 means that no row is selected.
                if (!modalOpen) {
                    Game.activeRowIndex = -1;
                }
            }
        }
        // Layouts 1, 53, 2, 56, 6, 19 and 20 are never cleared here; they are drawn over whatever
        // is already on screen.
        if (layer != 1 && layer != 53 && layer != 2 && layer != 56 && layer != 6 && layer != 19 && layer != 20) {
            // In state 27 the screen is filled on every frame. In state 29 it is filled once,
            // until something sets backgroundDrawn back to false.
            if (Game.gameState == 27 || (Game.gameState == 29 && !backgroundDrawn)) {
                backgroundDrawn = true;
                GLLib.setColor(1999844147);
                GLLib.fillRect(g, 0.0F, 0.0F, Screen.screenWidth, Screen.screenHeight);
            }
        }
        // Each case either loops over its own rows or passes the whole table to a routine for that
        // layout. Inline loops use continue to go to the next row and return once all rows are
        // drawn.
        switch (layer) {
            // Layouts 0, 50 and 51 send rows of type 21 and 22 to the sprite painters and type 23
            // to the image painter, and they pick type 27 panels by the quick-load mode and tag
            // field 16.
            case 0:
            case 50:
            case 51:
                short[][] rows;
                rows = commandTable[layer];
                if (rows != null) {
                    for (int j = 0; j < rows.length; j++) {
                        switch (rows[j][0]) {
                            case 21:
                                drawSprite(g, layer, x, y, rows[j]);
                                continue;
                            case 22:
                                paintSprite(g, layer, x, y, rows[j]);
                                continue;
                            case 23:
                                paintImage(g, layer, x, y, rows[j]);
                                continue;
                            case 25:
                                // A type 25 row draws nothing here, whatever the load progress is.
                                if (Game.loadProgress != 12) {
                                    continue;
                                } else {
                                    continue;
                                }
                            case 27:
                                short tag = rows[j][16];
                                // In quick-load mode only panels tagged -1 are drawn; the loading
                                // bar (tag 5) and the tag 4 panel are skipped.
                                if (Game.isQuickLoad()) {
                                    if (tag != -1) {
                                        continue;
                                    }
                                    paintPanel(g, layer, x, y, rows[j]);
                                    continue;
                                } else if (tag == 5) {
                                    // Loading bar: fill proportional to the load progress
                                    paintPanel(g, layer, x, y, rows[j]);
                                    AnimationSet anim = spriteCache[rows[j][5]][0].getAnimation();
                                    // The bar begins at the row's x (field 1) plus metric 1 of the
                                    // animation, and each segment is metric 2 pixels wide.
                                    int base = anim.getMetric(1);
                                    int pos = rows[j][1] + base;
                                    int step = anim.getMetric(2);
                                    short tile = rows[j][2];
                                    // The usable span is the full width (metric 0) minus both
                                    // margins (metrics 1 and 3) and one segment, which leaves room
                                    // for the end piece.
                                    int span = anim.getMetric(0) - anim.getMetric(1) - anim.getMetric(3) - step;
                                    // Progress is capped at 12, and the +1 means progress 0
                                    // already shows 1/12 of the span. Example: metric 0 = 200,
                                    // metrics 1 and 3 = 10, step 10 gives span 170; progress 5
                                    // gives 6/12*170/10 = 8.5, truncated to 8 segments.
                                    int steps = (int) ((Game.loadProgress < 12 ? Game.loadProgress + 1 : 12) / 12F * span / step);
                                    int k = 0;
                                    while (k < steps) {
                                        // Part 2 is the repeated segment; pos advances by one step
                                        // after each, so the end piece drawn next sits just after
                                        // the last segment (in the example, at field 1 + 10 + 80).
                                        anim.drawPart(g, 2, pos, tile, 0);
                                        k++;
                                        pos += step;
                                    }
                                    anim.drawPart(g, 3, pos, tile, 0);
                                    continue;
                                } else if (tag == -1 || tag == 4) {
                                    paintPanel(g, layer, x, y, rows[j]);
                                    continue;
                                } else {
                                    continue;
                                }
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // Layouts 1 and 53 draw nothing while the HUD is hidden or suspended.
            case 1:
            case 53:
                if (Game.hudHidden || Game.hudSuspended) {
                    return;
                }
                rows = commandTable[layer];
                if (rows != null) {
                    for (int j = 0; j < rows.length; j++) {
                        switch (rows[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows[j]);
                                continue;
                            case 24: {
                                // Field 13 picks the text source: 103 uses the title and 104 the
                                // subtitle, each skipped when null; 113 uses the secondary text
                                // except in state 26; 112 uses the primary text; any other tag
                                // passes null.
                                short tag = rows[j][13];
                                if (tag == 103) {
                                    if (Game.titleText != null) {
                                        drawGuiText(g, layer, x, y, rows[j], Game.titleText);
                                        continue;
                                    } else {
                                        continue;
                                    }
                                } else if (tag == 104) {
                                    if (Game.subtitleText != null) {
                                        drawGuiText(g, layer, x, y, rows[j], Game.subtitleText);
                                        continue;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    if (tag == 113) {
                                        if (Game.gameState != 26) {
                                            drawGuiText(g, layer, x, y, rows[j], Game.secondaryText);
                                            continue;
                                        } else {
                                            continue;
                                        }
                                    } else if (tag == 112) {
                                        drawGuiText(g, layer, x, y, rows[j], Game.primaryText);
                                        continue;
                                    } else {
                                        drawGuiText(g, layer, x, y, rows[j], null);
                                        continue;
                                    }
                                }
                            }
                            case 25:
                                drawGuiEntry(g, layer, x, y, rows[j]);
                                continue;
                            case 27: {
                                short tag = rows[j][16];
                                // Tags 100 and 101 are never drawn, and tag 104 only when the
                                // option is enabled. Tag 110 appears only in alt mode, and tag 111
                                // only while the level is active and modeId is 10000.
                                if (tag != 100 && (tag != 104 || Game.isOptionEnabled()) && tag != 101) {
                                    if (tag == 110) {
                                        if (!Game.altMode) {
                                            continue;
                                        }
                                    } else if (tag == 111) {
                                        if (!Game.getLevel().isActive() || Game.modeId != 10000) {
                                            continue;
                                        }
                                        // Outside alt mode, a tag 111 row is moved left by metric
                                        // 31 of animation set 4. When that set is not cached,
                                        // sprite 4 is loaded just to read the metric and is
                                        // released before drawing, because only the number is
                                        // needed.
                                        if (!Game.altMode) {
                                            int shiftedX;
                                            AnimationSet anim = Game.animations[4];
                                            Sprite sprite = null;
                                            if (anim == null) {
                                                sprite = Game.loadSprite(4);
                                                anim = sprite.getAnimation();
                                            }
                                            shiftedX = x - anim.getMetric(31);
                                            if (sprite != null) {
                                                Game.releaseSprite(sprite);
                                            }
                                            drawByType(g, layer, shiftedX, y, rows[j]);
                                            continue;
                                        }
                                    }
                                    drawByType(g, layer, x, y, rows[j]);
                                }
                                continue;
                            }
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // Layouts 2 and 56 skip some rows by position in the table: type 24 at index 15, type
            // 27 at index 14, and type 28 at indexes 16 and 17.
            case 2:
            case 56: {
                if (Game.hudHidden || Game.hudSuspended) return;

                rows = commandTable[layer];
                if (rows == null) return;

                for (int j = 0; j < rows.length; j++) {

                    short[] row = rows[j];
                    short type = row[0];

                    /* CASE 23 */
                    if (type == 23) {
                        paintImage(g, layer, x, y, row);
                    }

                    /* CASE 24 */
                    else if (type == 24) {
                        if (j != 15) {
                            drawGuiText(g, layer, x, y, row, null);
                        }
                    }

                    /* CASE 27 */
                    else if (type == 27) {
                        if (j == 14) continue;

                        if (row == null) continue;

                        /* ================= Sprite set 2 ================= */
                        if (row[5] == 2) {
                            switch (row[7]) {

                                case 0:
                                case 4:
                                    // In state 26 the vertically sliding frames of set 2 are not
                                    // drawn.
                                    if (Game.gameState == 26) break;

                                    switch (currentState[0]) {
                                        case 1:
                                        case 2:
                                            // clipRect is a shared scratch array that holds x, y,
                                            // width and height, so its values are valid only until
                                            // the next computeClipRect call.
                                            computeClipRect(x, y, row, row[5], row[7], clipRect, true);
                                            GLLib.setClip(GLLib.graphics,
                                                    clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                                            // The vertical slide adds animFrame to y; the
                                            // horizontal branch below adds it to x.
                                            paintPanel(g, layer, x, y + animFrame, row);
                                            break;
                                        case 3:
                                            paintPanel(g, layer, x, y, row);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 1:
                                case 5:
                                    switch (currentState[1]) {
                                        case 1:
                                        case 2:
                                            computeClipRect(x, y, row, row[5], row[7], clipRect, true);
                                            // For the horizontal slide the clip width is cut by 10
                                            // pixels from the computed rectangle.
                                            GLLib.setClip(GLLib.graphics,
                                                    clipRect[0], clipRect[1],
                                                    clipRect[2] - 10, clipRect[3]);
                                            paintPanel(g, layer, x + animFrame, y, row);
                                            break;
                                        case 3:
                                            paintPanel(g, layer, x, y, row);
                                            break;
                                    }
                                    break;

                                default:
                                    // Set 2 frames other than 0, 1, 4 and 5 are drawn at rest,
                                    // except in state 26.
                                    if (Game.gameState != 26) {
                                        paintPanel(g, layer, x, y, row);
                                    }
                                    break;
                            }
                        }

                        /* ================= Sprite set 12 ================= */
                        else if (row[5] == 12) {
                            // No set 12 row is drawn in state 26.
                            if (Game.gameState != 26) {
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
                                        switch (currentState[0]) {
                                            case 1:
                                            case 2:
                                                paintPanel(g, layer, x, y + animFrame, row);
                                                // After frames 7 and 16 the clip is reset to the
                                                // full screen, so the rows after them are not cut by
                                                // an earlier slide clip.
                                                if (row[7] == 7 || row[7] == 16) {
                                                    GLLib.setClip(g, 0, 0,
                                                            Screen.screenWidth, Screen.screenHeight);
                                                }
                                                break;

                                            case 3:
                                                // During tutorial steps 8 or 23 with the highlight
                                                // on, frames 0 and 9 are left undrawn once settled.
                                                if (Game.tutorialActive &&
                                                        (Game.tutorialStep == 8 || Game.tutorialStep == 23) &&
                                                        Game.tutorialHighlight &&
                                                        (row[7] == 0 || row[7] == 9)) {
                                                    break;
                                                }
                                                paintPanel(g, layer, x, y, row);
                                                break;
                                        }
                                        break;

                                    case 4:
                                    case 5:
                                    case 6:
                                    case 13:
                                    case 14:
                                    case 15:
                                        switch (currentState[1]) {

                                            case 1:
                                            case 2:
                                                // Frames 6 and 15 use GUI frame 17 on screens wider
                                                // than 1024 pixels and frame 8 otherwise, unless
                                                // simpleIcons makes them plain panels. The clip is
                                                // reset to the full screen afterwards.
                                                if (row[7] == 6 || row[7] == 15) {
                                                    if (!Game.simpleIcons) {
                                                        if (Screen.screenWidth > 1024) {
                                                            drawGuiFrame(g, layer, x + animFrame, y, row, 17);
                                                        } else {
                                                            drawGuiFrame(g, layer, x + animFrame, y, row, 8);
                                                        }
                                                    } else {
                                                        paintPanel(g, layer, x + animFrame, y, row);
                                                    }
                                                    GLLib.setClip(g, 0, 0,
                                                            Screen.screenWidth, Screen.screenHeight);
                                                } else {
                                                    paintPanel(g, layer, x + animFrame, y, row);
                                                }
                                                break;

                                            case 3:
                                                // In the settled phase the GUI-frame form still adds
                                                // animFrame to x, while the plain panel uses x
                                                // unchanged.
                                                if ((row[7] == 6 || row[7] == 15) && !Game.simpleIcons) {
                                                    if (Screen.screenWidth > 1024) {
                                                        drawGuiFrame(g, layer, x + animFrame, y, row, 17);
                                                    } else {
                                                        drawGuiFrame(g, layer, x + animFrame, y, row, 8);
                                                    }
                                                } else {
                                                    paintPanel(g, layer, x, y, row);
                                                }
                                                break;
                                        }
                                        break;
                                }
                            }
                        }

                        /* ================= Sprite set 47 ================= */
                        else if (row[5] == 47 &&
                                row[7] == 56 &&
                                Game.gameState != 26 &&
                                Game.canShowExtra() &&
                                !Game.tutorialActive) {

                            // Set 47 frame 56 needs state other than 26, canShowExtra and no
                            // tutorial. Tag 0 draws at rest only while level state is 0 and the
                            // vertical phase is not 3; other tags follow the vertical slide.
                            if (row[16] == 0) {
                                if (Game.getLevel().state == 0 && currentState[0] != 3) {
                                    paintPanel(g, layer, x, y, row);
                                }
                            } else {
                                switch (currentState[0]) {
                                    case 1:
                                    case 2:
                                        paintPanel(g, layer, x, y + animFrame, row);
                                        break;
                                    case 3:
                                        paintPanel(g, layer, x, y, row);
                                        break;
                                }
                            }
                        }
                    }

                    /* CASE 28 */
                    else if (type == 28) {
                        if (j == 16 || j == 17) continue;

                        if (row == null) continue;

                        // Type 28 rows are rectangles chosen by frame: 2 and 6 need level state 0,
                        // 3 and 7 need level state 3 or 4, and other frames draw whenever the
                        // state is not 26.
                        switch (row[7]) {

                            case 2:
                            case 6:
                                if (Game.gameState != 26 && Game.getLevel().state == 0) {
                                    // While dimmed, setupFont and teardownFont bracket the
                                    // painting; both are guarded by the same isDimmed check so
                                    // that they come in pairs.
                                    if (Game.isDimmed()) {
                                        setupFont();
                                    }
                                    // Tutorial steps 7 or 22 with the highlight on hide frames 2
                                    // and 6 but keep the font setup and teardown around them.
                                    if (!(Game.tutorialActive &&
                                            (Game.tutorialStep == 7 || Game.tutorialStep == 22) &&
                                            Game.tutorialHighlight)) {
                                        paintRect(g, layer, x, y, row);
                                    }
                                    if (Game.isDimmed()) {
                                        teardownFont();
                                    }
                                }
                                break;

                            case 3:
                            case 7:
                                if (Game.gameState != 26) {
                                    if (Game.isDimmed()) {
                                        setupFont();
                                    }
                                    if (Game.getLevel().state == 3 || Game.getLevel().state == 4) {
                                        paintRect(g, layer, x, y, row);
                                    }
                                    if (Game.isDimmed()) {
                                        teardownFont();
                                    }
                                }
                                break;

                            default:
                                if (Game.gameState != 26) {
                                    paintRect(g, layer, x, y, row);
                                }
                                break;
                        }
                    }
                }
                break;
            }
            // Layout 3 draws type 27 rows only in state 26. Set 7 frame 1 becomes GUI frame 3
            // unless simpleIcons; set 6 frame 0 uses GUI frame itemIndexBase, because row[7] is 0
            // in that branch.
            case 3:
                short[][] rows3;
                rows3 = commandTable[layer];
                if (rows3 != null) {
                    for (int j = 0; j < rows3.length; j++) {
                        switch (rows3[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows3[j]);
                                continue;
                            case 24:
                                drawGuiText(g, layer, x, y, rows3[j], null);
                                continue;
                            case 27:
                                short[] row = rows3[j];
                                if (row != null) {
                                    if (row[5] == 7) {
                                        if (Game.gameState == 26) {
                                            if (row[7] == 1 && !Game.simpleIcons) {
                                                drawGuiFrame(g, layer, x, y, row, 3);
                                            } else {
                                                paintPanel(g, layer, x, y, row);
                                            }
                                        }
                                    } else if (row[5] == 6 && Game.gameState == 26 && row[7] == 0) {
                                        drawGuiFrame(g, layer, x, y, row, row[7] + itemIndexBase);
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // Layout 4 draws images and text as they are and picks type 27 panels by frame.
            case 4:
                short[][] rows4;
                rows4 = commandTable[layer];
                if (rows4 != null) {
                    for (int j = 0; j < rows4.length; j++) {
                        switch (rows4[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows4[j]);
                                continue;
                            case 24:
                                drawGuiText(g, layer, x, y, rows4[j], null);
                                continue;
                            case 27:
                                switch (rows4[j][7]) {
                                    case 43:
                                        // Frame 43 centres a 480x320 design on the real screen.
                                        // For example, on 800x480 x drops by 160 and y by 80. x
                                        // and y are parameters, so the shift also applies to every
                                        // later row of this layout.
                                        x -= (GameScreen.screenWidth - 480) / 2;
                                        y -= (GameScreen.screenHeight - 320) / 2;
                                        switch (Game.getLevel().state) {
                                            case 1:
                                            case 2:
                                            case 5:
                                                // In level states 1, 2 and 5 a blocked or dimmed
                                                // placement shows GUI frame 44, which is hidden
                                                // during tutorial steps 13 or 27 with the highlight
                                                // on; otherwise the plain panel is drawn. Other
                                                // level states draw nothing for this row.
                                                if (ItemCatalog.placementBlocked || Game.isDimmed()) {
                                                    if (!Game.tutorialActive || ((Game.tutorialStep != 13 && Game.tutorialStep != 27) || !Game.tutorialHighlight)) {
                                                        drawGuiFrame(g, layer, x, y, rows4[j], 44);
                                                    }
                                                } else {
                                                    paintPanel(g, layer, x, y, rows4[j]);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        continue;
                                    case 45:
                                        // Frame 45 is wrapped in the dimmed font setup and
                                        // teardown; every other frame is painted plainly.
                                        if (Game.isDimmed()) {
                                            setupFont();
                                        }
                                        paintPanel(g, layer, x, y, rows4[j]);
                                        if (Game.isDimmed()) {
                                            teardownFont();
                                        }
                                        break;
                                    default:
                                        paintPanel(g, layer, x, y, rows4[j]);
                                        break;
                                }
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // Layout 5 paints every image, text and panel row; a type 28 row with frame 6 is drawn
            // only while Game.showHint is set.
            case 5:
                short[][] rows5;
                rows5 = commandTable[layer];
                if (rows5 != null) {
                    for (int j = 0; j < rows5.length; j++) {
                        switch (rows5[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows5[j]);
                                continue;
                            case 24:
                                drawGuiText(g, layer, x, y, rows5[j], null);
                                continue;
                            case 27:
                                paintPanel(g, layer, x, y, rows5[j]);
                                continue;
                            case 28:
                                if (rows5[j][7] == 6 && !Game.showHint) {
                                } else {
                                    paintRect(g, layer, x, y, rows5[j]);
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // Layouts 6 and 58 draw the recent-quest list: badge rows 1 to 5, icon rows 6 to 10,
            // scroll rows 11 and 12, label rows 13 to 17, and fixed rows 0 and 18 to 20. All of
            // them depend on QuestLog.recentCount and the slide offset.
            case 6:
            case 58:
                if (Game.hudHidden || Game.hudSuspended) {
                    return;
                }
                short[][] rows6;
                rows6 = commandTable[layer];
                int questCount = QuestLog.recentCount;
                if (rows6 != null) {
                    // listTop and listHeight set the vertical band that list entries are clipped
                    // to; wide screens use the larger constants.
                    int listTop = LayoutOffsets.LIST_TOP;
                    int listHeight;
                    if (Screen.screenWidth > 1024) {
                        listTop = LayoutOffsets.LIST_TOP_LARGE;
                        listHeight = 211;
                    } else {
                        listHeight = 156;
                    }
                    int slide;
                    int pageShift;
                    // Slide the list in or out over 300 ms
                    if (!gridMode) {
                        // Outside grid mode slide grows from 0 to 180 at 1.5 per ms (100 ms gives
                        // 150). In grid mode it shrinks from 180 to 0 (100 ms gives 30). Rows are
                        // hidden at 180, and pageShift becomes pageLength only once grid mode has
                        // settled.
                        if (Game.currentTime - lastChangeTime >= 300) {
                            slide = 180;
                            pageShift = 0;
                        } else {
                            slide = (int) ((Game.currentTime - lastChangeTime) * 1.5);
                            if (slide > 180) {
                                slide = 180;
                            }
                            pageShift = 0;
                        }
                    } else {
                        if (Game.currentTime - lastChangeTime >= 300) {
                            slide = 0;
                            pageShift = pageLength;
                        } else {
                            slide = 180 - (int) ((Game.currentTime - lastChangeTime) * 1.5);
                            if (slide < 0) {
                                slide = 0;
                            }
                            pageShift = 0;
                        }
                    }
                    int rowShift;
                    // With more than 4 quests the rows are moved up 22 pixels (wide screens) or 7
                    // pixels; with 4 or fewer, the clip band's top is moved down by the same
                    // amount instead.
                    if (questCount > 4) {
                        if (Screen.screenWidth > 1024) {
                            rowShift = -22;
                        } else {
                            rowShift = -7;
                        }
                    } else {
                        if (Screen.screenWidth > 1024) {
                            rowShift = 0;
                            listTop += 22;
                        } else {
                            rowShift = 0;
                            listTop += 7;
                        }
                    }
                    for (int j = 0; j < rows6.length; j++) {
                        switch (rows6[j][0]) {
                            case 25:
                                // A type 25 row shows the quest count as text, and only when at
                                // least one quest exists.
                                if (questCount > 0) {
                                    String label = String.valueOf(questCount);
                                    drawGuiText(g, layer, x, y, rows6[j], label);
                                }
                                continue;
                            // Type 27 and type 28 rows both go on to the second switch on the row
                            // position below; every other type goes straight to the next row.
                            case 27:
                                break;
                            case 28:
                                switch (j) {
                                    case 0:
                                        // Row 0 is painted only during the 3000 ms after
                                        // elapsedTime.
                                        if (Game.currentTime - elapsedTime < 3000) {
                                            paintRect(g, layer, x, y, rows6[j]);
                                        }
                                        break;
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                        if (slide == 0) {
                                            // Label rows map to quest index j - 14 + bottomBound,
                                            // so with bottomBound 2, row 13 shows quest 1 and row
                                            // 17 shows quest 5. Indexes outside 0 to questCount-1
                                            // are skipped, as are quests whose column 1 is not 2.
                                            // Labels appear only when slide is 0.
                                            int index = j - 14 + bottomBound;
                                            if (index >= 0 && index < questCount) {
                                                int entry = QuestLog.getRecent(index);
                                                if (entry >= 0 && QuestLog.quests[entry][1] == 2) {
                                                    GLLib.setClip(g, 0, listTop - 12, Screen.screenWidth, listHeight);
                                                    drawGuiSpriteLabel(g, layer, x, y + rowShift + pageShift, rows6[j], -1, -1, -1, null);
                                                    GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
                                                }
                                            }
                                        }
                                        break;
                                    case 18:
                                        // Row 18 uses the alternate font when there are no quests
                                        // or the screen is dimmed, except that tutorial step 29
                                        // with the highlight on hides it.
                                        if (questCount == 0) {
                                            setupFont();
                                        } else if (Game.isDimmed()) {
                                            setupFont();
                                        }
                                        if (!Game.tutorialActive || Game.tutorialStep != 29 || !Game.tutorialHighlight) {
                                            paintRect(g, layer, x, y, rows6[j]);
                                        }
                                        if (questCount == 0) {
                                            teardownFont();
                                        } else if (Game.isDimmed()) {
                                            teardownFont();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                continue;
                        }
                        short tag = rows6[j][16];
                        switch (j) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                if (slide != 180) {
                                    // Only the badge whose tag equals the quest count is drawn,
                                    // and tag 5 covers any count above 4. For example, 3 quests
                                    // show the tag 3 row. The clip is the frame's box, ending at
                                    // the row's y (field 2) and starting at its x (field 1).
                                    if (tag == questCount || (tag == 5 && questCount > 4)) {
                                        AnimationSet anim = spriteCache[rows6[j][5]][0].getAnimation();
                                        int w = anim.getMetric(rows6[j][7]);
                                        int h = anim.getHeight(rows6[j][7]);
                                        GLLib.setClip(g, rows6[j][1], rows6[j][2] - h, w, h);
                                        paintPanel(g, layer, x, y + slide, rows6[j]);
                                        GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
                                    }
                                }
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                if (slide != 180) {
                                    // Icon rows map to quest index j - 7 + bottomBound, so row 6
                                    // is bottomBound - 1 and is skipped when that is negative. The
                                    // icon frame comes from QuestLog.getIconIndex.
                                    int index = j - 7 + bottomBound;
                                    if (index >= 0 && index < questCount) {
                                        int entry = QuestLog.getRecent(index);
                                        if (entry >= 0) {
                                            int icon = QuestLog.getIconIndex(entry);
                                            GLLib.setClip(g, 0, listTop - 12, Screen.screenWidth, listHeight);
                                            drawGuiFrame(g, layer, x, y + slide + rowShift + pageShift, rows6[j], icon);
                                            GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
                                        }
                                    }
                                }
                                break;
                            case 11:
                            case 12:
                                if (slide != 180) {
                                    // Scroll rows appear only with more than 4 quests. Row 12 at
                                    // bottomBound 0 uses frame 10, and row 11 at the last start
                                    // position (questCount - 4) uses frame 9; otherwise the plain
                                    // panel is drawn.
                                    if (questCount > 4) {
                                        if (j == 12 && bottomBound == 0) {
                                            drawGuiFrame(g, layer, x, y + slide, rows6[j], 10);
                                        } else if (j == 11 && bottomBound == questCount - 4) {
                                            drawGuiFrame(g, layer, x, y + slide, rows6[j], 9);
                                        } else {
                                            paintPanel(g, layer, x, y + slide, rows6[j]);
                                        }
                                    }
                                }
                                break;
                            // Rows 19 and 20 are drawn at rest and only when at least one quest
                            // exists.
                            case 19:
                                if (questCount > 0) {
                                    paintPanel(g, layer, x, y, rows6[j]);
                                }
                                break;
                            case 20:
                                if (questCount > 0) {
                                    paintPanel(g, layer, x, y, rows6[j]);
                                }
                                break;
                            default:
                                break;
                        }

                    }
                    return;
                }
                return;
            case 7:
            case 55:
                short[][] rows7;
                rows7 = commandTable[layer];
                if (rows7 != null) {
                    for (int j = 0; j < rows7.length; j++) {
                        switch (rows7[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows7[j]);
                                continue;
                            case 24:
                                // Text rows are split by text id (field 11): below 8193 they
                                // always draw; from 8193 to 9215 only on the page given by field
                                // 13; from 9216 up they show the name of item
                                // itemIds2[currentPage][firstColumn + field 13].
                                if (rows7[j][11] < 8193) {
                                    drawGuiText(g, layer, x, y, rows7[j], null);
                                    continue;
                                } else if (rows7[j][11] < 9216) {
                                    if (currentPage != rows7[j][13]) {
                                        continue;
                                    }
                                    drawGuiText(g, layer, x, y, rows7[j], null);
                                    continue;
                                } else {
                                    int column = firstColumn + rows7[j][13];
                                    if (column < itemCounts[currentPage]) {
                                        int itemId = itemIds2[currentPage][column];
                                        String str = getItemText(itemId);
                                        // Item 703 moves down by a quarter of field 6 (40 gives
                                        // 10) when not in alt mode, the player is signed in and
                                        // the player name is non-empty.
                                        int slide = itemIds2[currentPage][column] == 703 && !Game.altMode && Game.isSignedIn() && Game.playerName != null && !Game.playerName.equals("") ? y + (rows7[j][6] >> 2) : y;
                                        // Item names are moved horizontally by offsetY.
                                        drawGuiText(g, layer, x + offsetY, slide, rows7[j], str);
                                    }
                                    continue;
                                }
                            case 25:
                                drawItemEntry(g, layer, x, y, rows7[j]);
                                continue;
                            case 27:
                                drawEntity(g, layer, x, y, rows7[j]);
                                continue;
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // The whole loop is inside try, so any exception stops drawing the rest of this layout
            // for the frame without an error.
            case 8:
                short[][] rows8;
                rows8 = commandTable[layer];
                if (rows8 != null) {
                    try {
                        for (int j = 0; j < rows8.length; j++) {
                            switch (rows8[j][0]) {
                                case 23:
                                    paintImage(g, layer, x, y, rows8[j]);
                                    continue;
                                case 24:
                                    // Every text row here shows the name of the current item.
                                    String str = getItemText(currentItemIndex);
                                    drawGuiText(g, layer, x, y, rows8[j], str);
                                    continue;
                                case 25:
                                    drawItemDetail(g, layer, x, y, rows8[j]);
                                    continue;
                                case 27:
                                    short[] row = rows8[j];
                                    if (row != null) {
                                        if (row[5] == 4) {
                                            switch (row[7]) {
                                                case -1:
                                                    if (row[8] >= 0) {
                                                        switch (row[8]) {
                                                            case 0: {
                                                                // Field 8 value 0 shows the item's own sprite at
                                                                // cache index 53 plus its position from
                                                                // findItemIndex; when that sprite is not loaded, the
                                                                // generic panel is used instead.
                                                                int spriteIndex = 53 + findItemIndex(currentItemIndex);
                                                                if (spriteCache[spriteIndex][0] == null) {
                                                                    paintPanel(g, layer, x, y, row);
                                                                    break;
                                                                } else {
                                                                    drawGuiSprite(g, layer, x, y, row, spriteIndex, 0, -1);
                                                                    break;
                                                                }
                                                            }
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    continue;
                                                case 21:
                                                    drawFrames(g, layer, x, y, row, dialogId, currentItemIndex);
                                                    continue;
                                                case 26:
                                                    // Frames 26 and 43 switch to GUI frames 27 and 44
                                                    // when the item's attribute for the current category
                                                    // is non-zero; otherwise the break reaches the plain
                                                    // panel below.
                                                    if (ItemCatalog.getCategoryAttribute(currentItemIndex, Game.currentCategory + 6) != 0) {
                                                        drawGuiFrame(g, layer, x, y, row, 27);
                                                        continue;
                                                    }
                                                    break;
                                                case 43:
                                                    if (ItemCatalog.getCategoryAttribute(currentItemIndex, Game.currentCategory + 6) != 0) {
                                                        drawGuiFrame(g, layer, x, y, row, 44);
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    paintPanel(g, layer, x, y, row);
                                                    continue;
                                            }
                                        }
                                        paintPanel(g, layer, x, y, row);
                                        continue;
                                    } else {
                                        continue;
                                    }
                                case 28:
                                    // Only frame 4 rectangles are painted. After the first pass
                                    // the row is copied into scratchBuf and field 24 is replaced
                                    // there, so the shared table row stays unchanged; rows longer
                                    // than scratchBuf's 25 shorts would not fit.
                                    if (rows8[j][7] == 4) {
                                        if (firstPass) {
                                            paintRect(g, layer, x, y, rows8[j]);
                                        } else {
                                            GLLib.arrayCopy(rows8[j], 0, scratchBuf, 0, rows8[j].length);
                                            scratchBuf[24] = 14361;
                                            paintRect(g, layer, x, y, scratchBuf);
                                        }
                                    }
                                default:
                                    continue;
                            }
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 9:
                rows = commandTable[layer];
                if (rows != null) {
                    for (int j = 0; j < rows.length; j++) {
                        switch (rows[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows[j]);
                                continue;
                            case 24:
                                drawGuiText(g, layer, x, y, rows[j], null);
                                continue;
                            case 27:
                                // Set 38 frame 43 shows GUI frame 44 until the feature is
                                // unlocked.
                                if (rows[j][5] == 38 && rows[j][7] == 43 && !Game.featureUnlocked) {
                                    drawGuiFrame(g, layer, x, y, rows[j], 44);
                                } else {
                                    paintPanel(g, layer, x, y, rows[j]);
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            case 10:
            case 59:
                short[][] rows10;
                rows10 = commandTable[layer];
                if (rows10 != null) {
                    for (int j = 0; j < rows10.length; j++) {
                        switch (rows10[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows10[j]);
                                continue;
                            case 24:
                                // Field 13 picks the text: 0 formats the scaled reward into the
                                // row's text id; 1 shows the row's own text while items are
                                // pending and otherwise the remaining time as a clock inside text
                                // 10244.
                                switch (rows10[j][13]) {
                                    case 0: {
                                        String str = GLLib.formatString(Game.getText(rows10[j][11]), String.valueOf(Game.scaleValue(Game.rewardValue)));
                                        drawGuiText(g, layer, x, y, rows10[j], str);
                                        continue;
                                    }
                                    case 1:
                                        if (Game.pendingCount > 0) {
                                            drawGuiText(g, layer, x, y, rows10[j], null);
                                        } else {
                                            int remaining = Game.getRemainingTime();
                                            String clock = formatClock(remaining);
                                            String str = GLLib.formatString(Game.getText(10244), clock);
                                            drawGuiText(g, layer, x, y, rows10[j], str);
                                        }
                                        continue;

                                    default:
                                        drawGuiText(g, layer, x, y, rows10[j], null);
                                        continue;
                                }

                            case 25:
                                drawEntry(g, layer, x, y, rows10[j]);
                                continue;
                            case 27:
                                drawOverlays(g, layer, x, y, rows10[j]);
                                continue;
                            default:
                                continue;
                        }
                    }
                    return;
                }
                return;
            // From here on, most layouts hand their full table to a dedicated routine. The table
            // is non-null, because the check at the start returned otherwise.
            case 11:
                drawItemList(g, layer, x, y, commandTable[layer]);
                break;
            case 12:
                drawEntryList(g, layer, x, y, commandTable[layer]);
                break;
            case 13:
                drawEntries2(g, layer, x, y, commandTable[layer]);
                break;
            case 15:
                drawEntries3(g, layer, x, y, commandTable[layer]);
                break;
            case 16:
            case 17:
            case 18:
                drawEntries(g, layer, x, y, commandTable[layer]);
                break;
            case 19:
                drawOverlayRows(g, layer, x, y, commandTable[layer]);
                break;
            case 20:
                drawSpriteList(g, layer, x, y, commandTable[layer]);
                break;
            case 21:
                paintElements(g, layer, x, y, commandTable[layer]);
                break;
            case 22:
                paintLabels(g, layer, x, y, commandTable[layer]);
                break;
            case 23:
                paintWidgets(g, layer, x, y, commandTable[layer]);
                break;
            case 24:
                paintSprites2(g, layer, x, y, commandTable[layer]);
                break;
            case 25:
                paintVisibleSprites(g, layer, x, y, commandTable[layer]);
                break;
            case 26:
                paintSceneRows(g, layer, x, y, commandTable[layer]);
                break;
            case 27:
                drawHud(g, layer, x, y, commandTable[layer]);
                break;
            case 28:
                drawLayerBasic(g, layer, x, y, commandTable[layer]);
                break;
            case 29:
                drawLabeledLayer(g, layer, x, y, commandTable[layer]);
                break;
            case 30:
                paintIcons(g, layer, x, y, commandTable[layer]);
                break;
            case 31:
                drawLayerItems(g, layer, x, y, commandTable[layer]);
                break;
            case 32:
            case 46:
            case 47:
                paintSpecialSprites(g, layer, x, y, commandTable[layer]);
                break;
            case 33:
                drawMenuItems(g, layer, x, y, commandTable[layer]);
                break;
            case 34:
                drawPanelItems2(g, layer, x, y, commandTable[layer]);
                break;
            case 35:
            case 48:
                drawOverlayItems2(g, layer, x, y, commandTable[layer]);
                break;
            case 36:
                drawSelectionItems(g, layer, x, y, commandTable[layer]);
                break;
            case 37:
                drawItems(g, layer, x, y, commandTable[layer]);
                break;
            case 38:
                drawOverlay(g, layer, x, y, commandTable[layer]);
                break;
            case 39:
                paintSprites(g, layer, x, y, commandTable[layer]);
                break;
            case 40:
                drawCommands(g, layer, x, y, commandTable[layer]);
                break;
            case 41:
                paintMenuItems(g, layer, x, y, commandTable[layer]);
                break;
            case 42:
                paintMenuItems2(g, layer, x, y, commandTable[layer]);
                break;
            case 43:
                applyMenuCommands(g, layer, x, y, commandTable[layer]);
                break;
            case 44:
                paintHudSprites(g, layer, x, y, commandTable[layer]);
                break;
            case 45:
                paintVisibleItems(g, layer, x, y, commandTable[layer]);
                break;
            case 49:
            case 52:
                short[][] rows49;
                rows49 = commandTable[layer];
                if (rows49 != null) {
                    for (int j = 0; j < rows49.length; j++) {
                        // In layouts 49 and 52, break only leaves the inner switch, so the loop
                        // still visits every row.
                        switch (rows49[j][0]) {
                            case 23:
                                paintImage(g, layer, x, y, rows49[j]);
                                break;
                            case 27:
                                paintPanel(g, layer, x, y, rows49[j]);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                return;
            case 54:
                applyCommands(g, layer, x, y, commandTable[layer]);
                break;
            case 60:
                drawGuiSpriteGroup(g, layer, x, y, commandTable[layer]);
                break;
            case 61:
                short[][] rows61;
                rows61 = commandTable[layer];
                if (rows61 != null) {
                    for (int j = 0; j < rows61.length; j++) {
                        switch (rows61[j][0]) {
                            case 27:
                                paintPanel(g, layer, x, y, rows61[j]);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                return;
            case 62:
                drawActionItems(g, layer, x, y, commandTable[layer]);
                break;
            case 63:
                drawLayoutItems(g, layer, x, y, commandTable[layer]);
                break;
            case 64:
                drawOverlayItems(g, layer, x, y, commandTable[layer]);
                break;
            case 65:
                drawLabelItems(g, layer, x, y, commandTable[layer]);
                break;
            case 67:
                // In state 50, layout 67 draws only its first row, as both an image and a panel;
                // otherwise the full table goes to drawPanelItems.
                if (Game.gameState == 50) {
                    short[][] rows67;
                    rows67 = commandTable[layer];
                    if (rows67 != null) {
                        paintImage(g, layer, x, y, rows67[0]);
                        paintPanel(g, layer, x, y, rows67[0]);
                        return;
                    }
                    return;
                }
                drawPanelItems(g, layer, x, y, commandTable[layer]);
                break;
            default:
                break;
        }
    }

    /**
     * Reused buffer filled by computeClipRect as x, y, width, height, so that no array is
     * allocated per frame.
     */
    private static int[] clipRect = new int[4];
    /**
     * Slide phases: index 0 for vertically sliding panels, index 1 for horizontally sliding ones.
     * Phases 1 and 2 animate with animFrame and phase 3 is at rest.
     */
    public static int[] currentState = new int[2];
    /**
     * Pixel offset added to y or x of sliding panels while their phase is 1 or 2.
     */
    private static int animFrame = 0;
    /**
     * Page shown in layout 7; it selects the itemIds2 and itemCounts row and filters page-bound
     * text by field 13.
     */
    static int currentPage = 0;
    /**
     * Index of the first visible item column; text rows add their field 13 to it.
     */
    private static int firstColumn = 0;
    private static int offsetY = 0;
    /**
     * Vertical offset applied to quest labels and icons once grid mode has finished sliding.
     */
    private static int pageLength = 0;
    /**
     * While true, layout 8 paints frame 4 rectangles from the table itself; once false, it paints
     * them through scratchBuf with a different field 24.
     */
    private static boolean firstPass = true;
    private static int dialogId = -1;
    /**
     * Item whose name, sprite and attributes layout 8 shows; also used as the text id source for
     * its name.
     */
    private static int currentItemIndex = -1;
    /**
     * GUI frame index used for set 6 frame 0 in layout 3.
     */
    public static int itemIndexBase = -1;
    /**
     * Copy target for a row whose field 24 is changed before painting; holds 25 shorts, so field
     * 24 is its last slot.
     */
    private static short[] scratchBuf = new short[25];
    /**
     * Set once the state 29 background has been filled, so that the fill happens only once until
     * it is reset.
     */
    public static boolean backgroundDrawn = false;
    /**
     * Chooses the quest list's slide direction and whether pageLength is applied once settled.
     */
    static boolean gridMode;
    /**
     * Quest index shown at the list's fixed label position; it ranges from 0 to questCount - 4
     * when more than 4 quests exist, and it sets which scroll frame appears.
     */
    static int bottomBound;
    /**
     * When true, a layout change keeps Game.activeRowIndex instead of resetting it to -1.
     */
    public static boolean modalOpen;
    /**
     * When equal to 2, type 28 rows of set 38 become selectable outside state 27.
     */
    public static int autoPlayDelay;

}
