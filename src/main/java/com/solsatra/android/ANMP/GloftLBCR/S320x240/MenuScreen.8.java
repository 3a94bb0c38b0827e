/*
 * Renders menu entries described by short arrays and keeps the scroll and drag state those entries
 * share. Each entry array serves as its own key: attachments holds CacheEntry scroll records and
 * pendingEffects holds TextBlock line caches, both matched to an entry with ==. When wrapped text
 * is taller than its box, drawItemBlock calls updateDrag (only while that entry is activeTiles)
 * and queueScroll to set a scroll target bounded by the overflow, then draws at the offset its
 * CacheEntry reports. Labels, number-aligned frames, progress bars and scroll tracks are painted
 * from fonts and sprite frames picked by indices stored in the entry, and checkHit tests the
 * pointer against an entry's box.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

// Draws menu items, labels, number text, progress bars and scroll bars, and keeps the drag,
// scroll and hit state they use.
public final class MenuScreen implements GameFlags, LayoutConstants {
    /**
     * Indexed by a sprite id from the entry and then by an instance; drawScrollSection and
     * drawProgressBar take the sequence of instance 0, and the scroll thumb always comes from id
     * 38.
     */
    private static Sprite[][] sprites = null;
    /**
     * Out-buffer filled by placeItemSprite; adjustByAlign reads the placed width and height from
     * slots 2 and 3.
     */
    private static int[] bufferSlots = new int[4];
    /**
     * Set to true by checkHit when a signal-3 check finds the pointer inside an item's box.
     */
    private static boolean firstActivation = false;
    /**
     * Pointer coordinate that updateDrag measures from when no earlier drag sample exists, that
     * is, while hitIndex is -1.
     */
    private static int hitY = -1;
    /**
     * Latest pointer coordinate; updateDrag subtracts the previous sample from it to get the step
     * moved.
     */
    private static int curPos = -1;
    /**
     * Previous pointer sample used by updateDrag, with -1 meaning none yet; each updateDrag call
     * replaces it with curPos.
     */
    private static int hitIndex = -1;
    /**
     * Entry currently being dragged, compared by identity; only text boxes whose item or altItem
     * is this array take drag input.
     */
    private static short[] activeTiles = null;
    /**
     * CacheEntry records keyed by entry array identity; created on first use by queueScroll.
     */
    private static Vector attachments = null;
    /**
     * TextBlock line caches keyed by entry array identity; created on first use by drawItemBlock.
     */
    private static Vector pendingEffects = null;
    /**
     * Marquee offset in pixels for text too wide for its box; -10000 means restart from minus the
     * box width. One value is shared by every item that scrolls.
     */
    private static int labelOffset;
    /**
     * Tick count at which labelOffset last advanced, so the marquee moves at most once per tick.
     */
    private static int lastScroll;
    /**
     * Out-buffer for getFrameRect; drawLabel reads width from slot 2 and height from slot 3.
     */
    private static int[] rectBuf;
    /**
     * Extra vertical offset added to the y of every wrapped page that drawItemBlock draws through
     * a font.
     */
    private static int actionDelay;

    /**
     * Draws an entry's text with font item[7] and palette item[8], falling back to palette 0 when
     * item[8] is out of range. item[9] chooses horizontal alignment (0 left, 1 middle, 2 right) by
     * moving x by none, half or all of the width item[5], and item[10] does the same vertically
     * with the height item[6]. A centered call keeps one line and scrolls it if it is too wide;
     * otherwise the text is wrapped into the box.
     */
    private static void drawItemText(javax.microedition.lcdui.ad g, int layer, int x, int y, short[] item, String text, boolean centered) {
        if (item == null || text == null) {
            return;
        }
        // Mode 1 of isEntryBlocked is the drawing check; checkHit uses mode 2 for input.
        if (isEntryBlocked(1, layer, item)) {
            return;
        }

        SpriteFrame ef = GameState.fonts[item[7]];
        ef.setPalette(0);
        if (item[8] >= 0 && item[8] < ef.getPaletteCount()) {
            ef.setPalette(item[8]);
        }
        int anc = 0;
        // For centered text the horizontal anchor is chosen further down, and only when the text
        // fits, because overflowing text is anchored at a box edge for the marquee instead.
        if (centered) {
            anc = 0;
        } else {
            switch (item[9]) {
                case 0:
                    anc |= 4;
                    break;
                case 1:
                    anc |= 1;
                    x += item[5] >> 1;
                    break;
                case 2:
                    anc |= 8;
                    x += item[5];
                    break;
            }
        }
        switch (item[10]) {
            case 0:
                anc |= 16;
                break;
            case 1:
                anc |= 2;
                y += item[6] >> 1;
                break;
            case 2:
                anc |= 32;
                y += item[6];
                break;
        }
        if (text != null) {
            if (centered) {
                ef.measureString(text);
                // Text wider than its box scrolls across it, clipped to the box.
                if (SpriteFrame.measuredWidth > item[5]) {
                    // Example for a 60-pixel box and 100-pixel text outside language 17:
                    // labelOffset runs from -60 to 100 in steps of 2, so the left-anchored text
                    // starts at the box's right edge and slides left until it has fully left, then
                    // restarts. For language 17 the text is anchored by its right end at the box's
                    // right edge plus the offset, so it starts just left of the box and moves
                    // right.
                    int anc2;
                    if (GameState.language == 17) {
                        anc2 = anc | 8;
                    } else {
                        anc2 = anc | 4;
                    }
                    if (labelOffset == -10000) {
                        labelOffset = -item[5];
                    } else {
                        if (GameState.tickCount > lastScroll) {
                            labelOffset += 2;
                            lastScroll = GameState.tickCount;
                        } else if (GameState.tickCount < lastScroll) {
                            lastScroll = 0;
                        }
                        if (labelOffset > SpriteFrame.measuredWidth) {
                            labelOffset = -item[5];
                        }
                    }
                    // The clip keeps the full screen height and is limited only horizontally, to
                    // the box column; it is reset to the full screen right after drawing.
                    GLLib.setClip(item[1] + x, 0, item[5], GLLib.getScreenHeight());
                    if (GameState.language == 17) {
                        ef.drawString(g, text, item[1] + x + item[5] + labelOffset, item[2] + y, anc2);
                    } else {
                        ef.drawString(g, text, item[1] + x - labelOffset, item[2] + y, anc2);
                    }
                    GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
                } else {
                    switch (item[9]) {
                        case 0:
                            anc |= 4;
                            break;
                        case 1:
                            anc |= 1;
                            x += item[5] >> 1;
                            break;
                        case 2:
                            anc |= 8;
                            x += item[5];
                            break;
                    }
                    ef.drawString(g, text, item[1] + x, item[2] + y, anc);
                }
                ef.setPalette(0);
            } else {
                // Non-centered text is wrapped to the box width and height and drawn as a page
                // anchored at the box corner chosen above.
                ef.drawPage(g, text, ef.wrapText(text, item[5], item[6]), item[1] + x, item[2] + y, 0, 999, anc);
            }
        }
        ef.setPalette(0);
    }

    /**
     * Draws text that may be taller than its box, scrolling it by drag. The text is the given
     * string or, when that is null, string item[11] (nothing is drawn if item[11] is negative).
     * altItem, when given, replaces item as the key for the line cache and scroll record, so two
     * descriptors can share one scroll position. Drawing is clipped to the box and the clip is
     * reset to the full screen at the end.
     */
    private static void drawItemBlock(javax.microedition.lcdui.ad g, int layer, int x, int y, short[] item, String text, short[] altItem, int flags, boolean centered) {
        if (item == null) {
            return;
        }
        if (isEntryBlocked(1, layer, item)) {
            return;
        }

        String str = null;
        if (text == null) {
            if (item[11] >= 0) {
                str = GameState.getString(item[11]);
            }
        } else {
            str = text;
        }
        if (str == null) {
            return;
        }
        short w = item[5];
        short h = item[6];
        GLLib.setClip(item[1] + x, item[2] + y, w, h);
        short[] entry = null;
        if (altItem != null) {
            entry = altItem;
        } else {
            entry = item;
        }
        int anc = 0;
        // Only centered multi-line text takes the TextBlock path; other text is wrapped by the
        // entry's font in the else branch.
        if (centered && GameState.isMultiline(str)) {
            TextBlock ctd = null;
            if (pendingEffects != null && entry != null) {
                for (int i = 0; i < pendingEffects.size(); i++) {
                    if (((TextBlock) pendingEffects.elementAt(i)).key == entry) {
                        ctd = (TextBlock) pendingEffects.elementAt(i);
                        break;
                    }
                }
            }
            // No cached block for this entry yet: refresh a matching one or add a new one.
            if (ctd == null) {
                if (pendingEffects == null) {
                    pendingEffects = new Vector();
                }
                if (entry != null) {
                    for (int i = 0; i < pendingEffects.size(); i++) {
                        TextBlock block = (TextBlock) pendingEffects.elementAt(i);
                        if (block.key == entry) {
                            block.setText(g, str);
                            ctd = (TextBlock) pendingEffects.elementAt(i);
                            break;
                        }
                    }
                    // A newly built TextBlock is appended and then read back from the end of the
                    // vector, so ctd refers to the stored element.
                    if (ctd == null) {
                        ctd = new TextBlock(g, entry, str);
                        pendingEffects.addElement(ctd);
                        ctd = (TextBlock) pendingEffects.elementAt(pendingEffects.size() - 1);
                    }
                }
            }
            // Anchor values 20, 17 and 24 combine the top bit 16 with the horizontal bits 4, 1 and
            // 8 used elsewhere in this class; any other item[9] gives plain top.
            if (ctd != null && ctd.lines != null) {
                switch (item[9]) {
                    case 0:
                        anc = 20;
                        break;
                    case 1:
                        anc = 17;
                        x += item[5] >> 1;
                        break;
                    case 2:
                        anc = 24;
                        x += item[5];
                        break;
                    default:
                        anc = 16;
                        break;
                }
                int scrollY;
                Vector vector = ctd.lines;
                int size = vector.size();
                // Each line takes the font height plus 2 pixels, with one extra 2-pixel gap ((size
                // + 1) << 1 counts gaps above each line and below the last). Example: height 10, 4
                // lines, box 40 gives 40 + 10 - 40 = 10 pixels of overflow, so the scroll range is
                // -10 to 0.
                int overflow = g.sf().getHeight() * size + (size + 1 << 1) - h;
                if (overflow > 0) {
                    // The drag limit is minus the overflow, so dragging can move the text up by at
                    // most the hidden height and no further down than its start.
                    if (activeTiles != null && (activeTiles == item || activeTiles == altItem)) {
                        updateDrag(activeTiles, -overflow, 0);
                    }
                    // The first frame with overflow creates the scroll record with target 0 and
                    // draws unscrolled; later frames use the record's current offset.
                    CacheEntry ce = (CacheEntry) findAttachment(entry);
                    if (ce == null) {
                        queueScroll(entry, 0, -overflow, 0);
                        scrollY = 0;
                    } else {
                        scrollY = ce.offset;
                    }
                } else {
                    // When text fits, overflow is zero or negative: item[10] 1 moves it down by
                    // half the slack and 2 by all of it, so it sits in the middle or at the bottom
                    // of the box.
                    switch (item[10]) {
                        case 1:
                            y += -overflow / 2;
                            scrollY = 0;
                            break;
                        case 2:
                            y -= overflow;
                            scrollY = 0;
                            break;
                        default:
                            scrollY = 0;
                            break;
                    }
                }
                // Lines start 2 pixels below the top and each following line is one font height
                // plus 2 pixels lower, matching the height counted in overflow.
                int dy = y + 2;
                for (int i = 0; i < size; i++) {
                    GLLib.drawString((String) vector.elementAt(i), item[1] + x, item[2] + dy + scrollY, anc);
                    dy += g.sf().getHeight() + 2;
                }
            }
        } else {
            switch (item[9]) {
                case 0:
                    anc |= 4;
                    break;
                case 1:
                    anc |= 1;
                    x += item[5] >> 1;
                    break;
                case 2:
                    anc |= 8;
                    x += item[5];
                    break;
            }
            switch (item[10]) {
                case 0:
                    anc |= 16;
                    break;
                case 1:
                    anc |= 2;
                    y += item[6] >> 1;
                    break;
                case 2:
                    anc |= 32;
                    y += item[6];
                    break;
            }
            SpriteFrame ef = GameState.fonts[item[7]];
            int lineH = ef.getLineHeight() + ef.getLineSpacing();
            ef.setPalette(0);
            if (item[8] >= 0 && item[8] < ef.getPaletteCount()) {
                ef.setPalette(item[8]);
            }
            // cols[0] is used as the wrapped line count when measuring how far the page overflows
            // the box height.
            short[] cols = ef.wrapText(str, item[5], item[6]);
            int overflow = lineH * cols[0] - item[6];
            int scrollY = 0;
            // Same scroll handling as the multi-line path, but the overflow here is the line
            // height times line count minus the box height, with no extra gaps.
            if (overflow > 0) {
                if (activeTiles != null && (activeTiles == item || activeTiles == altItem)) {
                    updateDrag(activeTiles, -overflow, 0);
                }

                CacheEntry ce = (CacheEntry) findAttachment(entry);
                if (ce == null) {
                    queueScroll(entry, 0, -overflow, 0);
                    scrollY = 0;
                } else {
                    scrollY = ce.offset;
                }
            }
            int dx = item[1] + x;
            int dy = scrollY + (item[2] + y);
            ef.drawPage(g, str, cols, dx, actionDelay + dy, 0, -1, anc);
            ef.setPalette(0);
        }
        GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
    }

    /**
     * Draws a vertical scroll track between the start and end widgets and a thumb inside it.
     * Frames start[7], start[7] + 1 and start[7] + 2 of sprite start[5] are the track head,
     * repeating middle step and tail. scrollStart, scrollLen and scrollWindow give the scroll
     * range and current position; scrollPos and height are not read here.
     */
    private static void drawScrollSection(javax.microedition.lcdui.ad g, int layer, int x, int y, short[] start, short[] end, int scrollPos, int height, int scrollStart, int scrollLen, int scrollWindow) {
        if (start == null || end == null) {
            return;
        }

        SpriteFrame sec = sprites[start[5]][0].getSequence();
        int si = start[7];
        int mi = si + 1;
        int headH = sec.getFrameHeight(si);
        int stepH = sec.getFrameHeight(mi);
        int tailH = sec.getFrameHeight(si + 2);
        short sx = start[1];
        int dy = start[2] + headH;
        int trackW = sec.getFrameWidth(mi);
        int len = end[2] - dy;
        // The middle is rounded down to whole steps. Example: len 47 and step 10 give midH 40
        // (four tiles), and the end widget is drawn 7 pixels higher so it meets the last tile.
        int midH = len / stepH * stepH;
        int totalH = headH + midH + tailH;
        drawWidget(g, layer, x, y, start);
        for (int py = dy; py < dy + midH; py += stepH) {
            sec.paintFrame(g, mi, x + sx, y + py, 0);
        }
        drawWidget(g, layer, x, y + midH - len, end);
        SpriteFrame sf = sprites[38][0].getSequence();
        int topH = sf.getFrameHeight(81);
        int barH = sf.getFrameHeight(82);
        int bottomH = sf.getFrameHeight(83);
        // Thumb frames 81 (top), 82 (repeating middle) and 83 (bottom) of sprite 38 are centered
        // horizontally on the track width.
        int dx = sx + (trackW - sf.getFrameWidth(81)) / 2;
        int range = scrollLen - scrollStart;
        int free = totalH - range - 4;
        int barLen;
        int thumbY;
        // A range bigger than the track leaves no room for a sized thumb, so only the top and
        // bottom frames are drawn and the thumb position is scaled so that scrollWindow equal to
        // scrollStart puts it at midH and scrollWindow equal to scrollLen puts it at 0.
        if (free < 0) {
            barLen = 0;
            thumbY = (int) ((1.0f - (float) (scrollWindow - scrollStart) / range) * midH);
        } else {
            // Otherwise the thumb length is the track minus the range, 4 pixels and the end
            // frames, rounded down to whole middle frames, and it moves one pixel per unit of
            // range. Example: totalH 100, range 30, end frames 5 high and middle 10 give room 56,
            // barLen 50 and thumbY 30 when scrollWindow equals scrollStart, plus the leftover 6,
            // so 36.
            int room = free - topH - bottomH;
            barLen = room / barH * barH;
            thumbY = range - (scrollWindow - scrollStart);
            if (thumbY == range) {
                thumbY += room - barLen;
            }
        }
        int ty = thumbY + start[2] + 2;
        sf.paintFrame(g, 81, x + dx, y + ty, 0);
        int py;
        // Middle frames fill from below the top frame while short of barLen, and the bottom frame
        // goes where the loop stopped; with barLen 0 it sits directly below the top frame.
        for (py = ty + topH; py < ty + barLen; py += barH) {
            sf.paintFrame(g, 82, x + dx, y + py, 0);
        }
        sf.paintFrame(g, 83, x + dx, y + py, 0);
    }

    /**
     * Draws each entry in turn by its type code in element 0: 24 as text, 27 as a widget, 28 as a
     * sprite; any other code is skipped.
     */
    private static void drawItems2(javax.microedition.lcdui.ad g, int layer, int x, int y, short[][] curMenuItems) {
        if (curMenuItems == null) {
            return;
        }
        for (int i = 0; i < curMenuItems.length; i++) {
            switch (curMenuItems[i][0]) {
                case 24:
                    drawTextItem(g, layer, x, y, curMenuItems[i], null);
                    break;
                case 27:
                    drawWidget(g, layer, x, y, curMenuItems[i]);
                    break;
                case 28:
                    drawSprite2(g, layer, x, y, curMenuItems[i]);
                    break;
            }
        }
    }

    /**
     * Draws a label over a sprite frame using font item[20] and palette item[21]. With removable
     * set, the frame box comes from getFrameRect and the text is shifted by the animation offset
     * of the current frame of sprites[item[5]][item[6]]; otherwise the frame's plain width and
     * height are used. item[18] is a horizontal padding and item[19] a top padding.
     */
    private static void drawLabel(javax.microedition.lcdui.ad g, int x, int y, short[] item, int frame, SpriteFrame parent, boolean removable, String str) {
        SpriteFrame ef = GameState.fonts[item[20]];
        ef.setPalette(0);
        if (item[21] >= 0 && item[21] < ef.getPaletteCount()) {
            ef.setPalette(item[21]);
        }
        int dx = 0;
        int dy = 0;
        int frameW;
        int frameH;
        if (removable) {
            parent.getFrameRect(rectBuf, frame, 0, 0, 0);
            frameW = rectBuf[2];
            frameH = rectBuf[3];
            Sprite ms = sprites[item[5]][item[6]];
            dx = parent.getAnimOffsetX(ms.getSequenceIndex(), ms.getFrameIndex());
            dy = parent.getAnimOffsetY(ms.getSequenceIndex(), ms.getFrameIndex());
        } else {
            frameW = parent.getFrameWidth(frame);
            frameH = parent.getFrameHeight(frame);
        }
        int anc = 0;
        // item[22] 0 anchors left after the padding, 1 centers on the frame and 2 anchors right
        // before the padding; any other value leaves x and the horizontal anchor bits unchanged.
        switch (item[22]) {
            case 0:
                anc |= 4;
                x += item[18];
                break;
            case 1:
                anc |= 1;
                x += frameW >> 1;
                break;
            case 2:
                anc |= 8;
                x = x + frameW - item[18];
                break;
        }
        short padY = 0;
        switch (item[23]) {
            case 0:
                anc |= 16;
                padY = item[19];
                break;
            case 1:
                anc |= 2;
                y += frameH >> 1;
                break;
            case 2:
                anc |= 32;
                y += frameH;
                break;
        }
        String str2 = null;
        if (str != null) {
            str2 = str;
        } else if (item[11] >= 0) {
            str2 = GameState.getString(item[24]);
        }
        if (str2 != null) {
            // With padding of 10 or less and item[16] equal to 5, 8, 10 or 12, the frame width is
            // replaced by a fixed base plus twice the padding, except for the languages excluded
            // in cases 5 and 8. Example: item[16] 10 and padding 4 give frameW 108 and a wrap
            // width of 108 - 8 = 100.
            if (item[18] <= 10) {
                switch (item[16]) {
                    case 5:
                        if (GameState.language != 3) {
                            frameW = 80 + (item[18] << 1);
                        }
                        break;
                    case 8:
                        if (GameState.language != 1) {
                            frameW = 93 + (item[18] << 1);
                        }
                        break;
                    case 10:
                        frameW = 100 + (item[18] << 1);
                        break;
                    case 12:
                        frameW = 82 + (item[18] << 1);
                        break;
                }
            }
            short[] cols = null;
            if (item[18] <= 10) {
                cols = ef.wrapText(str2, frameW - (item[18] << 1), frameH);
            } else {
                cols = ef.wrapText(str2, frameW - (item[18] + 5), frameH);
            }
            // Fixed horizontal nudges for specific string ids, applied after wrapping so they move
            // the text without changing its line breaks.
            if (item[24] == 14366) {
                x += 12;
            }
            if ((item[24] == 13413 || item[24] == 13414) && GameState.language == 1) {
                x -= 2;
            }
            if (item[11] == 0) {
                if (10 != item[16] && 12 != item[16]) {
                    ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy, 0, 999, anc);
                } else if (GameState.language == 2) {
                    ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy, 0, 999, anc);
                } else {
                    ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy, 0, 999, anc);
                }
            } else {
                // For item[11] not zero, item[14] 0 with item[16] 10 or 12 in language 2 draws 29
                // pixels higher; item[14] 0, 1 and 2 otherwise use the normal position, and any
                // other item[14] draws nothing.
                switch (item[14]) {
                    case 0:
                        if (10 == item[16] || 12 == item[16]) {
                            if (GameState.language == 2) {
                                ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy - 29, 0, 999, anc);
                                break;
                            }
                        }
                        ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy, 0, 999, anc);
                        break;
                    case 1:
                        ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy, 0, 999, anc);
                        break;
                    case 2:
                        ef.drawPage(g, str2, cols, item[1] + x + dx, item[2] + y + padY + dy, 0, 999, anc);
                        break;
                }
            }
        }
        ef.setPalette(0);
    }

    /**
     * Shorthand for the anchor-34 layout with removable false.
     */
    private static void drawNumber(javax.microedition.lcdui.ad g, int number, String str, short[] item, boolean removable) {
        drawTextAligned(g, number, str, item, false, 34);
    }

    /**
     * Positions frame number anchor of uiSprites[49] from the measured widths of the number's
     * digits (numW) and of str (textW); the frame is what gets painted. Anchor 34 aligns against
     * the right edge item[1] + item[5]; 22 centers or uses item[1]; any other value uses frame
     * 51's width when removable or a quarter of the spare width otherwise. The vertical position
     * is always the box's middle, set after the branches.
     */
    private static void drawTextAligned(javax.microedition.lcdui.ad g, int number, String str, short[] item, boolean removable, int anchor) {
        SpriteFrame ef = GameState.fonts[item[7]];
        ef.measureString("" + number);
        int numW = SpriteFrame.measuredWidth;
        ef.measureString(str);
        int textW = SpriteFrame.measuredWidth;
        float fx = 0.0f;
        float fy = 0.0f;
        if (anchor == 34) {
            fy = item[2] + (item[6] >> 1);
            // The share of numW subtracted depends on the digit count: number / 10 of 0 (from -9
            // to 9) takes all of numW, 10 to 99 takes half and anything else, including -10 and
            // below, takes an eighth. Example: box at 100 width 60, textW 20, number 7 with numW 8
            // gives 100 + 60 - 20 - 8 = 132.
            if (number / 10 < 10 && number / 10 > 0) {
                if (removable) {
                    fx = item[1] + item[5] - textW - (numW >> 1);
                } else {
                    fx = item[1] + item[5] - textW - (numW >> 1);
                }
            } else if (number / 10 == 0) {
                if (removable) {
                    fx = item[1] + item[5] - textW - numW;
                } else {
                    fx = item[1] + item[5] - textW - numW;
                }
            } else if (removable) {
                fx = item[1] + item[5] - textW - (numW >> 3);
            } else {
                fx = item[1] + item[5] - textW - (numW >> 3);
            }
        } else if (anchor == 22) {
            if (removable) {
                // (item[5] - textW >> 1) parses as half of item[5] - textW, since subtraction
                // binds tighter than shift.
                fx = item[1] + (item[5] - textW >> 1) - ((GameState.uiSprites[49].getFrameWidth(22) - textW) >> 1);
            } else {
                fx = item[1];
            }
            fy = item[2] + (item[6] >> 1);
        } else if (removable) {
            int spare = GameState.uiSprites[49].getFrameWidth(51) - textW;
            fx = item[1] + item[5] - textW - (spare >> 1);
        } else {
            fx = item[1] + (item[5] - textW >> 2);
        }
        fy = item[2] + (item[6] >> 1);
        GameState.uiSprites[49].paintFrameAt(g, anchor, fx, fy, 0);
    }

    /**
     * Draws a horizontal bar filled in proportion to value. Frames item[7] - 1 to item[7] + 3 of
     * sprite item[5] are the background, start cap, repeating fill, tip and end. With removable
     * set, drawing is wrapped in beginFrame and GLLib.endFrame(9).
     */
    private static void drawProgressBar(javax.microedition.lcdui.ad g, int layer, short[] item, int x, int y, float value, boolean removable) {
        if (item == null) {
            return;
        }
        if (removable) {
            beginFrame();
        }
        drawWidget(g, layer, x, y, item);
        SpriteFrame sec = sprites[item[5]][0].getSequence();
        int bgIdx = item[7] - 1;
        int startIdx = bgIdx + 1;
        int fillIdx = bgIdx + 2;
        int tipIdx = bgIdx + 3;
        int endIdx = bgIdx + 4;
        x = sec.getFrameWidth(startIdx) + item[1];
        int fillW = sec.getFrameWidth(fillIdx);
        y = item[2];
        int endW = sec.getFrameWidth(endIdx);
        int barW = sec.getFrameWidth(bgIdx);
        int startW = sec.getFrameWidth(startIdx);
        int segW = sec.getFrameWidth(fillIdx);
        // Fill segments are counted in whole fill widths and truncated. Example: background 100,
        // caps 6 and 6, fill 4 and end offset 0 give (100 - 6 - 4 - 6) * 0.5 / 4 = 10.5, so 10
        // segments at value 0.5; at value 1 the span is one fill width less than the room between
        // the caps. Value 0 draws none, putting the tip and end right after the start cap.
        int count = (int) ((barW - startW - segW - endW - sec.getFrameOffsetX(endIdx)) * value / fillW);
        for (int n = 0; n < count; n++) {
            sec.paintFrame(g, fillIdx, x, y, 0);
            x += fillW;
        }
        // Tip and end are painted at the same x, right after the last fill segment.
        sec.paintFrame(g, tipIdx, x, y, 0);
        sec.paintFrame(g, endIdx, x, y, 0);
        if (removable) {
            GLLib.endFrame(9);
        }
    }

    /**
     * Places the item's sprite to get its width and height, then moves pos by half the size change
     * that scaling by item[15] percent causes. item[3] picks the direction per axis: some codes
     * subtract, some add, some touch one axis only, and codes not listed leave pos unchanged.
     */
    private static void adjustByAlign(int[] pos, short[] item, int layer, int slot) {
        placeItemSprite(pos[0], pos[1], item, layer, slot, bufferSlots, true);
        int w = bufferSlots[2];
        int h = bufferSlots[3];
        // Shifts the position so that scaling by item[15] percent keeps the item's anchor in place.
        switch (item[3]) {
            case 0:
            case 1:
            case 2:
            case 9:
                // (item[15] * w / 100 - w) >> 1 is half the growth. Example: w 40 at 150 percent
                // gives (60 - 40) >> 1 = 10; at 50 percent it gives (20 - 40) >> 1 = -10, so a
                // shrink moves the other way.
                pos[0] -= item[15] * w / 100 - w >> 1;
                pos[1] -= item[15] * h / 100 - h >> 1;
                break;
            case 3:
                pos[0] -= item[15] * w / 100 - w >> 1;
                break;
            case 4:
            case 11:
                pos[0] -= item[15] * w / 100 - w >> 1;
                pos[1] += item[15] * h / 100 - h >> 1;
                break;
            case 5:
            case 6:
                pos[0] += item[15] * w / 100 - w >> 1;
                pos[1] -= item[15] * h / 100 - h >> 1;
                break;
            case 7:
                pos[0] += item[15] * w / 100 - w >> 1;
                break;
            case 8:
                pos[0] += item[15] * w / 100 - w >> 1;
                pos[1] += item[15] * h / 100 - h >> 1;
                break;
            case 10:
                pos[1] -= item[15] * h / 100 - h >> 1;
                break;
            case 12:
                pos[1] += item[15] * h / 100 - h >> 1;
                break;
        }
    }

    /**
     * Turns pointer movement into a scroll target for the entry being dragged; calls for any other
     * entry do nothing. limit is the most negative allowed target, which callers pass as minus the
     * overflow.
     */
    private static void updateDrag(short[] item, int limit, int mode) {
        if (item == null || activeTiles == null || activeTiles != item) {
            return;
        }

        int delta = 0;
        // The first sample of a drag measures from hitY; later samples measure from the previous
        // curPos, stored in hitIndex right after.
        if (hitIndex == -1) {
            delta = curPos - hitY;
        } else {
            delta = curPos - hitIndex;
        }
        hitIndex = curPos;
        if (delta != 0) {
            // The step is added to the value findCachedCount returns for this item, clamped below
            // at limit, and any positive result becomes 0, so targets stay between limit and 0.
            // Example: limit -30, cached -10, step -25 gives -35, clamped to -30; step +15 gives
            // 5, queued as 0.
            delta += findCachedCount(item);
            if (delta < limit) {
                delta = limit;
            }
            queueScroll(item, delta > 0 ? 0 : delta, limit, 0);
        }
    }

    /**
     * Every existing entry with this key, matched by identity, gets the new target. A new entry is
     * appended only when none exists.
     */
    private static void queueScroll(short[] key, int target, int dr, int extra) {
        // A null key queues nothing. dr and extra are used only when a new CacheEntry is created;
        // an existing entry gets just the new target.
        if (key != null) {
            if (attachments == null) {
                attachments = new Vector();
            }
            boolean found = false;
            for (int z = attachments.size(), k = 0; k < z; k++) {
                CacheEntry ce = (CacheEntry) attachments.elementAt(k);
                if (ce.key == key) {
                    ce.setTarget(target);
                    found = true;
                }
            }
            if (!found) {
                CacheEntry newCE = new CacheEntry(key, dr, extra, target);
                attachments.addElement(newCE);
            }
        }
    }

    /**
     * Returns whether the pointer hits the item's box offset by x and y. Blocked items, null items
     * and items whose item[7] is not 1 never hit.
     */
    private static boolean checkHit(int layer, int x, int y, short[] item, int signal) {
        boolean hit = false;
        if (item != null) {
            if (isEntryBlocked(2, layer, item)) {
                return false;
            }

            if (item[7] == 1) {
                boolean hit2 = GLLib.isPointerInRect(item[1] + x, item[2] + y, item[5], item[6]);
                // Signal 3 never reports a hit; it only sets firstActivation when the pointer is
                // inside. Other signals report the box test, except that signal 0 while
                // GameState.touchState is 0 returns false.
                if (signal == 3) {
                    if (!firstActivation && hit2) {
                        firstActivation = true;
                    }
                } else if (signal != 0 || GameState.touchState != 0) {
                    hit = hit2;
                }
            }
        }
        return hit;
    }
}
