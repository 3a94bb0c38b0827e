package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

// Drawing helpers for UI elements (labels, text blocks, panels, counters and bars),
// plus the scroll state and hit tests that go with them.
public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    private static MediaSequencer[][] cells = null;
    private static int[] measureBuf = new int[4];
    private static boolean actionFired = false;
    private static int focusTarget = -1;
    private static int curPos = -1;
    private static int lastFocus = -1;
    private static short[] bannerData = null;
    private static Vector entryCache = null;
    private static Vector pendingEvents = null;
    private static int cooldownTimer;
    private static int lastScrollCount;
    private static int[] tallies;
    private static int baseY;

    private static void drawLabel(javax.microedition.lcdui.ad gfx, int layer, int offX, int offY, short[] data, String txt, boolean autoScroll) {
        if (data != null && txt != null && !isBlocked(1, layer, data)) {
            AnimatedSprite font = GameState.sprites[data[7]];
            font.setFrame(0);
            if (data[8] >= 0 && data[8] < font.getFrameCount()) {
                font.setFrame(data[8]);
            }
            offX += data[1];
            offY += data[2];
            int anchor = 0;
            if (!autoScroll) {
                // Alignment codes 0, 1 and 2 are left, center and right. The anchor bits match the
                // MIDP Graphics anchors, and the x offset moves to the matching edge of the box.
                switch (data[9]) {
                    case 0:
                        anchor = 4;
                        break;
                    case 1:
                        anchor = 1;
                        offX += data[5] >> 1;
                        break;
                    case 2:
                        anchor = 8;
                        offX += data[5];
                        break;
                }
            }
            switch (data[10]) {
                case 0:
                    anchor |= 16;
                    break;
                case 1:
                    anchor |= 2;
                    offY += data[6] >> 1;
                    break;
                case 2:
                    anchor |= 32;
                    offY += data[6];
                    break;
            }
            if (txt != null) {
                if (!autoScroll) {
                    font.drawTextData(gfx, txt, font.measure(txt, data[5], data[6]), offX, offY, 0, 999, anchor);
                } else {
                    font.setText(txt);
                    // In auto-scroll mode the horizontal alignment is applied only here, because
                    // the first switch was skipped. Text that overflows ignores data[9].
                    if (AnimatedSprite.textWidth <= data[5]) {
                        switch (data[9]) {
                            case 0:
                                anchor |= 4;
                                break;
                            case 1:
                                anchor |= 1;
                                offX += data[5] >> 1;
                                break;
                            case 2:
                                anchor |= 8;
                                offX += data[5];
                                break;
                        }
                        font.drawText(gfx, txt, offX, offY, anchor);
                    } else {
                        // text wider than its box: scroll it inside a clip
                        if (GameState.platformId == 17) {
                            anchor |= 8;
                        } else {
                            anchor |= 4;
                        }
                        // cooldownTimer and lastScrollCount are static, so every auto-scrolling
                        // label drawn shares one scroll position. -10000 marks it as not started.
                        // It then restarts at minus the box width, so the text enters from just
                        // outside the box.
                        if (cooldownTimer == -10000) {
                            cooldownTimer = -data[5];
                        } else {
                            // The position advances 2 px only when scrollTick has grown since the
                            // last draw. If the tick goes backwards, the stored count is reset to
                            // 0 so the next increase is seen again.
                            if (GameState.scrollTick > lastScrollCount) {
                                cooldownTimer += 2;
                                lastScrollCount = GameState.scrollTick;
                            } else if (GameState.scrollTick < lastScrollCount) {
                                lastScrollCount = 0;
                            }
                            // Wraps once the text has fully left the box. Example: box 100, text
                            // 250 wide: the timer runs from -100 to 251, about 176 ticks per
                            // cycle.
                            if (cooldownTimer > AnimatedSprite.textWidth) {
                                cooldownTimer = -data[5];
                            }
                        }
                        GLLib.a(data[1], 0, data[5], GLLib.cu());
                        // Platform 17 anchors on the right and moves from offX + width + timer.
                        // Other platforms anchor on the left and draw at offX - timer, so the two
                        // scroll in opposite directions.
                        if (GameState.platformId == 17) {
                            font.drawText(gfx, txt, offX + data[5] + cooldownTimer, offY, anchor);
                        } else {
                            font.drawText(gfx, txt, offX - cooldownTimer, offY, anchor);
                        }
                        GLLib.a(0, 0, GLLib.ct(), GLLib.cu());
                    }
                    font.setFrame(0);
                }
            }
            font.setFrame(0);
        }
    }

    private static void drawTextBlock(javax.microedition.lcdui.ad g, int id, int xx, int yy, short[] area, String overrideText, short[] styleData, int scrollOfsOverride, boolean forced) {
        int n;
        String txt = null;
        int align = 0;
        if (area == null || isBlocked(1, id, area)) {
            return;
        }
        if (overrideText == null) {
            // A negative table index means the element has no text, and nothing is drawn.
            int tableIndex = area[11];
            if (tableIndex >= 0) {
                txt = GameState.getString(tableIndex);
            }
        } else {
            txt = overrideText;
        }
        if (txt == null) {
            return;
        }
        short tb = area[5];
        short xxc = area[6];
        GLLib.a(area[1] + xx, area[2] + yy, tb, xxc);
        // styleData, when given, replaces area as the key for the cached text and the scroll
        // state.
        short[] sd = styleData != null ? styleData : area;
        if (forced && GameState.hasString(txt)) {
            Object objectRef;
            TextBlock tbo = null;
            // TextBlocks are keyed by the identity of sd. A block found here is reused as is; its
            // lines are not rebuilt for a different txt.
            if (pendingEvents != null && sd != null) {
                objectRef = null;
                for (int i = 0; i < pendingEvents.size(); i++) {
                    if (((TextBlock)pendingEvents.elementAt(i)).data == sd) {
                        objectRef = pendingEvents.elementAt(i);
                        break;
                    }
                }
            } else {
                objectRef = null;
            }
            tbo = (TextBlock)objectRef;
            if (tbo == null) {
                if (pendingEvents == null) {
                    pendingEvents = new Vector();
                }
                if (sd != null) {
                    objectRef = null;
                    for (int i = 0; i < pendingEvents.size(); ++i) {
                        if (((TextBlock)pendingEvents.elementAt(i)).data != sd) continue;
                        ((TextBlock)pendingEvents.elementAt(i)).reload(g, txt);
                        objectRef = pendingEvents.elementAt(i);
                        break;
                    }
                    if (objectRef == null) {
                        TextBlock block = new TextBlock(g, sd, txt);
                        pendingEvents.addElement(block);
                        objectRef = pendingEvents.elementAt(pendingEvents.size() - 1);
                    }
                } else {
                    objectRef = null;
                }
                tbo = (TextBlock)objectRef;
            }
            if (tbo != null && tbo.lines != null) {
                switch (area[9]) {
                    case 0: {
                        align = 20;
                        break;
                    }
                    case 1: {
                        align = 17;
                        xx += area[5] >> 1;
                        break;
                    }
                    case 2: {
                        align = 24;
                        xx += area[5];
                        break;
                    }
                    default: {
                        align = 16;
                        break;
                    }
                }
                Vector lines = tbo.lines;
                n = lines.size();
                // Overflow height: each line plus a 2 px gap above every line and below the last,
                // minus the box height. Example: 5 lines of 20 px in a 100 px box: 100 + 12 - 100
                // = 12 px to scroll.
                int dh = n * g.sf().getHeight() + ((n + 1) * 2 - xxc);
                boolean needsScroll = dh > 0;
                int contentOffsetY = 0;
                if (needsScroll) {
                    // The drag offset is applied only to the element whose data is held in
                    // bannerData, compared by identity.
                    if (bannerData != null && (bannerData == area || bannerData == styleData)) {
                        updateDragOffset(bannerData, -dh, 0);
                    }
                    ScriptEntry w = (ScriptEntry)findWrapper(sd);
                    if (w == null) {
                        addScrollEntry(sd, 0, -dh, 0);
                    } else {
                        contentOffsetY = w.offset;
                    }
                } else {
                    // Here dh is zero or negative. Centering subtracts half of it, and bottom
                    // alignment subtracts all of it, which moves the lines down into the spare
                    // space.
                    switch (area[10]) {
                        case 1: {
                            yy += -dh / 2;
                            break;
                        }
                        case 2: {
                            yy -= dh;
                        }
                    }
                }
                int yIncrease = 2;
                for (int i = 0; i < n; ++i) {
                    String st = (String)lines.elementAt(i);
                    GLLib.a(st, area[1] + xx, area[2] + yy + yIncrease + contentOffsetY, align);
                    yIncrease += g.sf().getHeight() + 2;
                }
            }
        } else {
            switch (area[9]) {
                case 0: {
                    align = 4;
                    break;
                }
                case 1: {
                    xx += area[5] >> 1;
                    align = 1;
                    break;
                }
                case 2: {
                    xx += area[5];
                    align = 8;
                }
            }
            switch (area[10]) {
                case 0: {
                    align |= 16;
                    break;
                }
                case 1: {
                    yy += area[6] >> 1;
                    align |= 2;
                    break;
                }
                case 2: {
                    yy += area[6];
                    align |= 32;
                }
            }
            AnimatedSprite ad = GameState.sprites[area[7]];
            int lineHeight = ad.getAscent() + ad.getDescent();
            ad.setFrame(0);
            if (area[8] >= 0 && area[8] < ad.getFrameCount()) {
                ad.setFrame(area[8]);
            }
            short[] data = ad.measure(txt, area[5], area[6]);
            // measure returns the line count in data[0]. Any height beyond area[6] becomes the
            // scroll range.
            int dh = data[0] * lineHeight - area[6];
            int ctYOffset = 0;
            if (dh > 0) {
                if (bannerData != null && (bannerData == area || bannerData == styleData)) {
                    updateDragOffset(bannerData, -dh, 0);
                }
                ScriptEntry w = (ScriptEntry)findWrapper(sd);
                if (w == null) {
                    addScrollEntry(sd, 0, -dh, 0);
                } else {
                    ctYOffset = w.offset;
                }
            }
            n = area[1] + xx;
            int yyt = ctYOffset + (area[2] + yy);
            ad.drawTextData(g, txt, data, n, baseY + yyt, 0, -1, align);
            ad.setFrame(0);
        }
        GLLib.a(0, 0, GLLib.ct(), GLLib.cu());
    }

    private static void drawPanel(javax.microedition.lcdui.ad g, int id, int xx, int yy, short[] area1, short[] area2, int z, int value, int barx, int barPaddingY, int barWidth) {
        if (area1 == null || area2 == null) {
            return;
        }
        AnimatedSprite ad = cells[area1[5]][0].getFrameSource();
        int seq = area1[7];
        int topHeight = ad.frameHeight(seq);
        int bodyHeight = ad.frameHeight(seq + 1);
        int bottomHeight = ad.frameHeight(seq + 2);
        int xf = area1[1];
        int yf = topHeight + area1[2];
        int midwid = ad.frameWidth(seq + 1);
        int span = area2[2] - yf;
        // The body height is rounded down to whole tiles. Example: span 95, tile 20 gives n = 80.
        int n = span / bodyHeight * bodyHeight;
        int bodyAreaHeight = topHeight + n + bottomHeight;
        drawEdge(g, id, xx, yy, area1);
        for (int i = yf; i < yf + n; i += bodyHeight) {
            ad.drawFrameAt(g, seq + 1, xx + xf, yy + i, 0);
        }
        // The bottom edge is moved up by the rounding remainder (span - n) so it meets the last
        // body tile.
        drawEdge(g, id, xx, yy + n - span, area2);

        // scrollbar: top cap, repeated middle piece, bottom cap
        AnimatedSprite barDrawer = cells[38][0].getFrameSource();

        int barSeq = 81;

        int barY = barDrawer.frameHeight(barSeq);
        int barFrame1H = barDrawer.frameHeight(barSeq + 1);
        int barFrame2H = barDrawer.frameHeight(barSeq + 2);

        xf += (midwid - barDrawer.frameWidth(barSeq)) / 2;

        int range = barPaddingY - barx;
        int barAreaHeight = bodyAreaHeight - range - 4;
        int barTotalHeight;
        int barMask;

        // With no room for a sized thumb, only the caps are drawn. Their position is the fraction
        // of range not yet covered by barWidth - barx, scaled to the body height n.
        if (barAreaHeight < 0) {
            barTotalHeight = 0;
            barMask = (int) ((1.0F - (float) (barWidth - barx) / range) * n);
        } else {
            // The space between the caps is rounded down to whole middle pieces. Example: free 50,
            // piece 12 gives 48.
            int free = barAreaHeight - barY - barFrame2H;
            barTotalHeight = free / barFrame1H * barFrame1H;
            barMask = range - (barWidth - barx);
            // At the start position the 2 px rounding remainder is added so the thumb reaches the
            // end of the track.
            if (barMask == range) {
                barMask += free - barTotalHeight;
            }
        }

        int y = barMask + area1[2] + 2;

        barDrawer.drawFrameAt(g, barSeq, xx + xf, yy + y, 0);
        int midY;
        for (midY = y + barY; midY < y + barTotalHeight; midY += barFrame1H) {
            barDrawer.drawFrameAt(g, barSeq + 1, xx + xf, yy + midY, 0);
        }
        barDrawer.drawFrameAt(g, barSeq + 2, xx + xf, yy + midY, 0);
    }

    private static void drawSlotLabel(javax.microedition.lcdui.ad g, int xx, int yy, short[] area, int id, AnimatedSprite ad, boolean forced, String overrideText) {
        int w;
        int h;
        String txt;
        if (GameState.screenId == 12) {
            return;
        }
        AnimatedSprite font = GameState.sprites[area[20]];
        font.setFrame(0);
        if (area[21] >= 0 && area[21] < font.getFrameCount()) {
            font.setFrame(area[21]);
        }
        int fx = 0;
        int fy = 0;
        // In forced mode the size comes from fillInfo, and the offset comes from the current
        // sequence frame of the matching cell.
        if (forced) {
            ad.fillInfo(tallies, id, 0, 0, 0);
            w = tallies[2];
            h = tallies[3];
            MediaSequencer seq = cells[area[5]][area[6]];
            fx = ad.getOffsetX(seq.getSequenceIndex(), seq.getFrameIndex());
            fy = ad.getOffsetY(seq.getSequenceIndex(), seq.getFrameIndex());
        } else {
            w = ad.frameWidth(id);
            h = ad.frameHeight(id);
        }
        
        int as = 0;
        switch (area[22]) {
            case 0: {
                as = 4;
                xx += area[18];
                break;
            }
            case 1: {
                as = 1;
                xx += w >> 1;
                break;
            }
            case 2: {
                as = 8;
                xx += w;
                xx -= area[18];
            }
        }
        int yOffset = 0;
        switch (area[23]) {
            case 0: {
                as |= 16;
                // The area[19] padding is applied only for top alignment.
                yOffset = area[19];
                break;
            }
            case 1: {
                as |= 2;
                yy += h >> 1;
                break;
            }
            case 2: {
                as |= 32;
                yy += h;
            }
        }
        // area[11] only gates the text. The string itself comes from area[24].
        if (overrideText == null) {
            int tableIndex = area[11];
            if (tableIndex >= 0) {
                tableIndex = area[24];
                txt = GameState.getString(tableIndex);
            } else {
                txt = null;
            }
        } else {
            txt = overrideText;
        }
        if (txt != null) {
            // A padding of 10 or less is taken from both sides. Larger padding is taken once plus
            // 5 px. Example: w 120 with padding 8 gives 104; with padding 12 it gives 103.
            short[] data = area[18] <= 10 ? font.measure(txt, w - (area[18] << 1), h) : font.measure(txt, w - (area[18] + 5), h);
            if (area[24] == 14366) {
                xx += 25;
            }
            if ((area[24] == 13413 || area[24] == 13414) && GameState.platformId == 1) {
                xx -= 5;
            }
            if (area[11] == 0) {
                if (10 == area[16] && (GameState.platformId == 2 || GameState.platformId == 16)) {
                    font.drawTextData(g, txt, data, area[1] + xx + fx, fy + (area[2] + yy + yOffset) - 29, 0, 999, as);
                } else {
                    font.drawTextData(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                }
            } else {
                // When area[11] is not 0, area[14] values other than 0, 1 and 2 draw no text. Case
                // 1 never applies the 29 px raise.
                switch (area[14]) {
                    case 0: {
                        if (10 == area[16] && (GameState.platformId == 2 || GameState.platformId == 16)) {
                            font.drawTextData(g, txt, data, area[1] + xx + fx, fy + (area[2] + yy + yOffset) - 29, 0, 999, as);
                            break;
                        }
                        font.drawTextData(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                        break;
                    }
                    case 1: {
                        font.drawTextData(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                        break;
                    }
                    case 2: {
                        if (10 == area[16] && (GameState.platformId == 2 || GameState.platformId == 16)) {
                            font.drawTextData(g, txt, data, area[1] + xx + fx, fy + (area[2] + yy + yOffset) - 29, 0, 999, as);
                            break;
                        }
                        font.drawTextData(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                    }
                }
            }
        }
        font.setFrame(0);
    }

    private static void drawCounter(javax.microedition.lcdui.ad g, int id, String prefix, short[] area, boolean forced) {
        // forced is not passed on. The call always uses false and frame 34.
        ElementPanel.drawCounterAligned(g, id, prefix, area, false, 34);
    }

    private static void drawCounterAligned(javax.microedition.lcdui.ad g, int id, String prefix, short[] area, boolean forced, int fontId) {
        float x;
        float y;
        int platformID = GameState.platformId;
        AnimatedSprite font = GameState.sprites[area[7]];
        // setText leaves its result in the static textWidth. Each width must be read right after
        // its own setText call.
        font.setText(new StringBuffer().append(id).toString());
        int w1 = AnimatedSprite.textWidth;
        font.setText(prefix);
        int w2 = AnimatedSprite.textWidth;
        if (fontId == 34) {
            y = area[2] + (area[6] >> 1);
            // Right-aligns frame fontId against the prefix. The number width is taken off in full
            // for -9..9, halved for 10..99, and an eighth for the rest. Only the frame is drawn;
            // the texts only position it.
            x = id / 10 < 10 && id / 10 > 0 ? (forced ? (float)(area[1] + area[5] - w2 - (w1 >> 1)) : (float)(area[1] + area[5] - w2 - (w1 >> 1))) : (id / 10 == 0 ? (forced ? (float)(area[1] + area[5] - w2 - w1) : (float)(area[1] + area[5] - w2 - w1)) : (forced ? (float)(area[1] + area[5] - w2 - (w1 >> 3)) : (float)(area[1] + area[5] - w2 - (w1 >> 3))));
        } else if (fontId == 22) {
            y = area[2] + (area[6] >> 1);
            if (forced) {
                int w = GameState.fonts[49].frameWidth(22) - w2;
                x = area[1] + (area[5] - w2 >> 1) - (w >> 1);
            } else {
                x = area[1];
            }
        } else {
            y = area[2] + (area[6] >> 1);
            if (forced) {
                int w = GameState.fonts[49].frameWidth(51) - w2;
                x = area[1] + area[5] - w2 - (w >> 1);
            } else {
                x = area[1] + (area[5] - w2 >> 2);
            }
        }
        GameState.fonts[49].drawFrameAt(g, (int)fontId, (float)x, (float)y, 0);
    }

    private static void drawRepeatedBar(javax.microedition.lcdui.ad g, int id, short[] area, int xx, int yy, float percent, boolean idPatch) {
        if (area == null) {
            return;
        }
        if (idPatch) {
            ElementPanel.initAnimations();
        }
        ElementPanel.drawEdge(g, id, xx, yy, area);
        AnimatedSprite ad = cells[area[5]][0].getFrameSource();
        int seq = area[7] - 1;
        int frame0 = seq + 1;
        int frame1 = seq + 2;
        int frame2 = seq + 3;
        int frame3 = seq + 4;
        int x = ad.frameWidth(frame0) + area[1];
        int y = area[2];
        int bodyW = ad.frameWidth(seq);
        int endW = ad.frameWidth(frame0);
        int fillW = ad.frameWidth(frame1);
        int padW = ad.frameWidth(frame3);
        int gap = ad.getFrameGap(frame3);
        int available = bodyW - endW - fillW - padW - gap;
        // percent is a fraction of the free track, truncated to whole fill pieces. Example: free
        // 100, piece 10, percent 0.55 gives 5 pieces. Values above 1 draw past the track.
        int fillCount = (int)((float)available * percent / fillW);
        for (int i = 0; i < fillCount; ++i) {
            ad.drawFrameAt(g, frame1, x, y, 0);
            x += fillW;
        }
        // Both end frames are drawn at the same x, right after the last fill piece.
        ad.drawFrameAt(g, frame2, x, y, 0);
        ad.drawFrameAt(g, frame3, x, y, 0);
        if (idPatch) {
            GLLib.bc(9);
        }
    }

    private static void alignPosition(int[] pos, short[] area, int frameId, int flags) {
        // The true flag makes drawFrame write the frame size into measureBuf, which is shared.
        // Indices 2 and 3 must be read before anything else uses the buffer.
        ElementPanel.drawFrame(pos[0], pos[1], area, frameId, flags, measureBuf, true);
        int w = measureBuf[2];
        int h = measureBuf[3];
        // shift the position by half the size change caused by the scale in area[15] (percent)
        switch (area[3]) {
            case 0: 
            case 1: 
            case 2: 
            case 9: {
                // The minus binds before the shift, so this is (area[15]*w/100 - w) >> 1, half the
                // size change. Example: scale 150, w 40 gives (60 - 40) >> 1 = 10. When shrinking,
                // the arithmetic shift rounds down: scale 50, w 41 gives -21 >> 1 = -11.
                pos[0] -= area[15] * w / 100 - w >> 1;
                pos[1] -= area[15] * h / 100 - h >> 1;
                break;
            }
            case 3: {
                pos[0] -= area[15] * w / 100 - w >> 1;
                break;
            }
            case 4: 
            case 11: {
                pos[0] -= area[15] * w / 100 - w >> 1;
                pos[1] += area[15] * h / 100 - h >> 1;
                break;
            }
            case 5: 
            case 6: {
                pos[0] += area[15] * w / 100 - w >> 1;
                pos[1] -= area[15] * h / 100 - h >> 1;
                break;
            }
            case 7: {
                pos[0] += area[15] * w / 100 - w >> 1;
                break;
            }
            case 8: {
                pos[0] += area[15] * w / 100 - w >> 1;
                pos[1] += area[15] * h / 100 - h >> 1;
                break;
            }
            case 10: {
                pos[1] -= area[15] * h / 100 - h >> 1;
                break;
            }
            case 12: {
                pos[1] += area[15] * h / 100 - h >> 1;
                break;
            }
        }
    }

    private static void updateDragOffset(short[] scriptData, int offset, int flags) {
        if (scriptData == null || bannerData == null || bannerData != scriptData) {
            return;
        }
        // The first drag after a reset is measured from focusTarget. After that it is measured
        // from the previous curPos. lastFocus is updated even when the delta is 0.
        int n = lastFocus == -1 ? curPos - focusTarget : curPos - lastFocus;
        lastFocus = curPos;
        if (n == 0) {
            return;
        }
        // The accumulated offset is clamped to [offset, 0]; offset is the negative overflow.
        // Example: cached -5, delta -10, limit -12 gives -15, which is clamped to -12.
        if ((n += ElementPanel.getCachedValue(scriptData)) < offset) {
            n = offset;
        }
        if (n > 0) {
            n = 0;
        }
        ElementPanel.addScrollEntry(scriptData, n, offset, 0);
    }

    private static void addScrollEntry(short[] scriptData, int wrapValue, int offset, int flags) {
        if (scriptData == null) {
            return;
        }
        if (entryCache == null) {
            entryCache = new Vector();
        }
        // Every entry with this data is updated, and a new entry is then always appended. The
        // cache gains one entry per call.
        int s = entryCache.size();
        for (int i = 0; i < s; ++i) {
            ScriptEntry w = (ScriptEntry)entryCache.elementAt(i);
            if (w.data != scriptData) continue;
            w.update(wrapValue);
        }
        ScriptEntry wrapper = new ScriptEntry(scriptData, offset, flags, wrapValue);
        entryCache.addElement(wrapper);
    }

    private static boolean checkHit(int id, int x, int y, short[] data, int touchMode) {
        boolean hit = false;
        // Only elements whose data[7] is 1 can be hit.
        if (data == null || isBlocked(2, id, data) || data[7] != 1) {
            return false;
        }
        boolean regionHit = GLLib.d(data[1] + x, data[2] + y, data[5], data[6]);
        // Mode 3 only latches actionFired and always reports no hit. Mode 0 reports hits only
        // while inputMode is non-zero.
        if (touchMode == 3) {
            if (!actionFired && regionHit) {
                actionFired = true;
            }
        } else if (touchMode != 0 || GameState.inputMode != 0) {
            hit = regionHit;
        }
        return hit;
    }
}
