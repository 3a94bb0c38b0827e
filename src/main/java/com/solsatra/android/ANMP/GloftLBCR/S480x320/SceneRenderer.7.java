/*
 * Paints GUI elements described by short[] spec arrays: sprite frames taken from a two-level
 * sprite cache, font text that can scroll sideways or upward, text blocks that overflow their box,
 * a vertical scroll bar, and groups of mixed elements. Each spec keeps its position in spec[1] and
 * spec[2] and its box size or sprite index in spec[5] and spec[6]. Later slots hold mode values,
 * and what they mean depends on spec[0]. Scroll offsets, highlight matching and the per-owner text
 * blocks live in static fields, so these routines carry state from one frame to the next.
 * drawGuiSpriteGroup sends each row of a block to the painter for that element's type.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static and shared by every caller, so elements that scroll at the same time use the
 * same counters.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * Vertical pixel offset of the multi-line auto-scroll in drawGuiText. It restarts at one line
     * height once it reaches the computed end, and every text spec that scrolls vertically shares
     * it.
     */
    public static int maxScroll;
    /**
     * refX, lastSelection and pendingCommand are compared with spec[1], spec[2] and spec[0] to
     * decide which sprite gets the highlighted rendering.
     */
    static int refX;
    static int lastSelection;
    static int pendingCommand;
    /**
     * Horizontal scroll offset for drawGuiTextOrSprite. The value -10000 means the scroll has not
     * started, and the first call replaces it with minus the box width.
     */
    private static int hiddenMarker;
    /**
     * Game.frameCounter value at the last 2-pixel advance, so several draws in one frame move the
     * text only once.
     */
    private static int lastScrollTick;
    /**
     * One-shot request read by drawGuiText's sideways scroll: when set, that scroll restarts at
     * minus the box width. The vertical branch only clears it.
     */
    private static boolean isScrolling;
    /**
     * Calls counted since the vertical scroll last restarted; the scroll does not move until the
     * count passes 20.
     */
    private static int scrollTickCount;
    /**
     * While true, drawGuiSprite skips the highlighted rendering; it is cleared after the next
     * sprite that drawGuiSprite actually paints.
     */
    private static boolean isHolding;
    /**
     * Added to the y position of bitmap-font text blocks in drawGuiTextBlock.
     */
    private static int baseY;
    /**
     * Created lazily; holds TextBlock objects that are matched to their owner spec by array
     * reference, not by content.
     */
    private static Vector pendingEvents = null;
    /**
     * Sprite layers indexed [group][sub]. drawGuiSprite and drawGuiSpriteLabel log a message and
     * skip drawing when a slot is null.
     */
    private static SoundLayer[][] spriteCache = null;
    /**
     * When this is the same array as the spec or spec2 being drawn as a text block, updateScroll
     * receives minus that block's overflow.
     */
    private static short[] pendingShiftArray = null;

    /**
     * Paints one sprite element, taking its group, frame and palette from the spec or from the
     * arguments; a negative spriteIndex, frameArg or altFrame means the spec's value is used.
     * Example: with spec[11]=1, spec[12]=2, frameArg=3 and altFrame=-1, the frame stays spec[7],
     * because in that mode only altFrame may replace the frame.
     */
    private static void drawGuiSprite(Graphics g, int layer, int offsetX, int offsetY, short[] spec, int spriteIndex, int frameArg, int altFrame) {
        if (spec == null) return;
        if (effectivelyThisIsHighlightHoldSpec(1, layer, spec)) {
            return;
        }

        // A negative frame with a non-negative spec[8] and no frameArg hands the element to
        // drawSprite, which skips the cache lookups and palette handling below.
        if (spec[7] < 0 && spec[8] >= 0 && frameArg < 0) {
            drawSprite(layer, offsetX, offsetY, spec);
            return;
        }

        int spriteGroup = spec[5];
        short spriteSub = spec[6];

        // An explicit spriteIndex selects a whole group and always its sub-entry 0.
        if (spriteIndex >= 0) {
            spriteSub = 0;
            spriteGroup = spriteIndex;
        }

        // Frame choice: with no frameArg, mode spec[11]=1/spec[12]=2 takes spec[13]. With a
        // frameArg, that mode takes altFrame if it is non-negative, and every other mode takes
        // frameArg.
        int frame = spec[7];
        if (frameArg < 0) {
            if (spec[11] == 1 && 2 == spec[12]) {
                frame = spec[13];
            }
        } else {
            if (spec[11] == 1 && 2 == spec[12]) {
                if (altFrame >= 0) {
                    frame = altFrame;
                }
            } else {
                if (frameArg >= 0) {
                    frame = frameArg;
                }
            }
        }

        short subFrame = spec[9];
        // These early returns come before any palette change, so no palette reset is needed, but
        // isHolding stays set.
        if (spriteCache[spriteGroup] == null) {
            GLLib.debugLog("GUI sprite1 null");
            return;
        }
        if (spriteCache[spriteGroup][spriteSub] == null) {
            GLLib.debugLog("GUI sprite2 null ========================");
            return;
        }
        SoundLayer soundlayer = spriteCache[spriteGroup][spriteSub];
        AnimationSet animationset = soundlayer.getAnimation();
        if (animationset == null) {
            GLLib.debugLog("GUI sprite3 null");
            return;
        }

        // spec[9] is used as a palette index only when it is in range for this animation;
        // otherwise the current palette is kept.
        if (subFrame >= 0 && subFrame < animationset.getPaletteCount()) {
            animationset.setCurrentPalette(subFrame);
        }
        // In mode 1/1 the palette comes from altFrame, or from spec[13] when no frameArg is given.
        if (spec[11] == 1 && 1 == spec[12]) {
            if (frameArg < 0) {
                altFrame = spec[13];
            }
            if (altFrame >= 0 && altFrame < animationset.getPaletteCount()) {
                animationset.setCurrentPalette(altFrame);
            }
        }

        if (spec[11] == 0) {
            // The highlight applies only when inputMode is 0, the spec's x, y and type equal refX,
            // lastSelection and pendingCommand, and no hold is pending.
            if (Game.inputMode == 0 && spec[1] == refX && spec[2] == lastSelection && spec[0] == pendingCommand && !isHolding) {
                if (spec[14] == 2) {
                    int[] pos = new int[2];
                    pos[0] = offsetX; pos[1] = offsetY;
                    // Alpha 80 is written into the spec so that adjustAnchor and the paint call
                    // both see it. The saved value is then put back, so the spec keeps its own
                    // alpha for later frames.
                    short _alpha = spec[15];
                    spec[15] = 80;
                    adjustAnchor(pos, spec, spriteGroup, frame);
                    animationset.paintFrameAlpha(g, frame, pos[0] + spec[1], pos[1] + spec[2], 0, spec[15]);
                    spec[15] = _alpha;
                }
                else
                    animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
            }
            else
                animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
        } else {
            // spec[14] selects the paint style: 0 and 1 paint plainly, 2 paints with the alpha in
            // spec[15] after adjustAnchor moves pos, and any other value paints nothing.
            switch (spec[14]) {
                case 0:
                    animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
                    break;

                case 1:
                    animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
                    break;

                case 2: {
                    int[] pos = new int[2];
                    pos[0] = offsetX; pos[1] = offsetY;
                    adjustAnchor(pos, spec, spriteGroup, frame);
                    animationset.paintFrameAlpha(g, frame, pos[0] + spec[1], pos[1] + spec[2], 0, spec[15]);
                    break;
                }

                default:
                    break;
            }
        }
        // Cleared after every painted sprite, so a hold affects at most one draw. Palette 0 is
        // restored so the next user of this animation starts from the default palette.
        isHolding = false;
        animationset.setCurrentPalette(0);
    }

    /* Draws a GUI sprite and then its label text. */
    private static void drawGuiSpriteLabel(Graphics g, int layer, int offsetX, int offsetY, short[] spec, int spriteIndex, int frameArg, int altFrame, String s) {
        if (spec == null) return;
        if (effectivelyThisIsHighlightHoldSpec(1, layer, spec)) {
            return;
        }

        // This path still draws the label. It uses the layer at spec[5]/spec[6] (spriteIndex is
        // not applied here) and that layer's current frame id, and passes true to drawItem, where
        // the normal path below passes false.
        if (spec[7] < 0 && spec[8] >= 0 && frameArg < 0) {
            drawSprite(layer, offsetX, offsetY, spec);
            SoundLayer soundlayer1 = spriteCache[spec[5]][spec[6]];
            drawItem(g, offsetX, offsetY, spec, soundlayer1.getFrameId(), soundlayer1.getAnimation(), true, s);
            return;
        }

        int spriteGroup = spec[5];
        short spriteSub = spec[6];
        if (spriteIndex >= 0) {
            spriteSub = 0;
            spriteGroup = spriteIndex;
        }

        // Unlike drawGuiSprite, mode 1/2 with a frameArg keeps spec[7]; altFrame never changes the
        // frame here.
        int frame = spec[7];
        if (frameArg < 0) {
            if (spec[11] == 1 && 2 == spec[12]) {
                frame = spec[13];
            }
        } else if (spec[11] != 1 || 2 != spec[12]) {
            if (frameArg >= 0) {
                frame = frameArg;
            }
        }

        short subFrame = spec[9];
        if (spriteCache[spriteGroup] == null) {
            GLLib.debugLog("GUI sprite1 null");
            return;
        }
        // Group 38, sub 0 in gameState 26 is loaded on demand with loadSprites(5, 2, -1) and
        // drawing continues; any other missing slot ends the call.
        if (spriteCache[spriteGroup][spriteSub] == null) {
            GLLib.debugLog("GUI sprite2 null");

            if (spriteGroup != 38 || spriteSub != 0 || Game.gameState != 26)
                return;
            loadSprites(5, 2, -1);
            GLLib.debugLog(" draw_spriteid==38 && draw_sprite_subid== 0 : NULL ***************************** CMNR: ");
            GLLib.debugLog(" Gui.LoadLayer_Sprites(DATA.GUI_FRIEND_HELP_MENU, Game.k_RGB_CACHE); ");
        }
        SoundLayer soundlayer = spriteCache[spriteGroup][spriteSub];
        AnimationSet animationset = soundlayer.getAnimation();
        if (animationset == null) {
            GLLib.debugLog("GUI sprite3 null");
            return;
        }

        if (subFrame >= 0 && subFrame < animationset.getPaletteCount()) {
            animationset.setCurrentPalette(subFrame);
        }
        // Mode 1/1 takes its palette from spec[13] only when no frameArg is given; altFrame is
        // ignored here.
        if (spec[11] == 1 && 1 == spec[12]) {
            short altIndex = -1;
            if (frameArg < 0) {
                altIndex = spec[13];
                if (altIndex >= 0 && altIndex < animationset.getPaletteCount()) {
                    animationset.setCurrentPalette(altIndex);
                }
            }
        }

        if (spec[11] == 0) {
            // The same match as in drawGuiSprite but without the isHolding check, and isHolding is
            // not cleared here.
            if (Game.inputMode == 0 && spec[1] == refX && spec[2] == lastSelection && spec[0] == pendingCommand)
            {
                if (spec[14] == 2)
                {
                    int[] pos = new int[2];
                    pos[0] = offsetX; pos[1] = offsetY;
                    short _alpha = spec[15];
                    // The highlight alpha is 96 when spec[22] is 0 and 84 otherwise; the spec's
                    // own alpha is restored after painting.
                    spec[15] = (short) (spec[22] == 0 ? 96 : 84);
                    adjustAnchor(pos, spec, spriteGroup, frame);
                    animationset.paintFrameAlpha(g, frame, pos[0] + spec[1], pos[1] + spec[2], 0, spec[15]);
                    spec[15] = _alpha;
                }
                else
                {
                    // Without alpha, the highlight wraps the paint in GLLib effect 14, which is
                    // begun and ended around this single frame.
                    GLLib.beginEffect(14);
                    GLLib.setEffect(14, 0, -1);
                    animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
                    GLLib.endEffect(14);
                }
            }
            else
                animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
        } else {
            switch (spec[14]) {
                case 0:
                    animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
                    break;

                case 1:
                    animationset.paintFrame(g, frame, offsetX + spec[1], offsetY + spec[2], 0);
                    break;

                case 2: {
                    int[] pos = new int[2];
                    pos[0] = offsetX; pos[1] = offsetY;
                    short _alpha = spec[15];
                    // With spec[22]=0 the alpha is forced to 98 for this paint; otherwise the
                    // spec's own alpha is used.
                    spec[15] = (short) ((spec[22] == 0) ? 98 : _alpha);
                    adjustAnchor(pos, spec, spriteGroup, frame);
                    animationset.paintFrameAlpha(g, frame, pos[0] + spec[1], pos[1] + spec[2], 0, spec[15]);
                    spec[15] = _alpha;
                    break;
                }

                default:
                    break;
            }
        }
        // drawItem receives the animation already reset to palette 0, together with the frame
        // chosen above.
        animationset.setCurrentPalette(0);
        drawItem(g, offsetX, offsetY, spec, frame, animationset, false, s);
    }

    /**
     * Draws font text in the spec's box, with s overriding the string id in spec[11]. Type 24
     * specs with spec[15]=0 scroll one line sideways, type 24 specs with spec[15]=1 scroll a
     * wrapped page upward, and all others draw a still wrapped page.
     */
    private static void drawGuiText(Graphics g, int layer, int offsetX, int offsetY, short[] spec, String s) {
        int flags = 0;
        if (spec == null) return;
        if (effectivelyThisIsHighlightHoldSpec(1, layer, spec)) {
            return;
        }
        // spec[7] selects the font. Palette 0 is set first so that an out-of-range spec[8] does
        // not inherit an earlier palette.
        AnimationSet animationset = Game.fonts[spec[7]];
        animationset.setCurrentPalette(0);
        if (spec[8] >= 0 && spec[8] < animationset.getPaletteCount())
        {
            animationset.setCurrentPalette(spec[8]);
        }
        // The flag values equal Graphics.LEFT (4), HCENTER (1) and RIGHT (8). x moves to the box's
        // centre or right edge so the anchor matches the box width in spec[5]; for example, width
        // 100 centred adds 50.
        switch (spec[9]) {
            case 0:
                flags = 0x04;
                break;
            case 1:
                flags = 0x01;
                offsetX += spec[5] >> 1;
                break;
            case 2:
                flags = 0x08;
                offsetX += spec[5];
                break;
        }

        // Vertical anchors use the values of Graphics.BOTTOM (32), VCENTER (2) and TOP (16), with
        // the matching shift by the box height in spec[6]. Any other value adds no vertical flag.
        switch (spec[10]) {
            case 2:
                flags |= 32;
                offsetY += spec[6];
                break;
            case 1:
                flags |= 2;
                offsetY += (spec[6] >> 1);
                break;
            case 0:
                flags |= 16;
                break;
        }

        short[] array;
        String string;
        if (s == null) {
            string = (spec[11] >= 0) ? Game.getString(spec[11]) : null;
        } else {
            string = s;
        }
        // With no text, only the palette is reset, as on every other exit.
        if (string == null) {
            animationset.setCurrentPalette(0);
            return;
        }
        if (spec[0] == 24 && spec[15] == 0) {//single line, pixel by pixel horizontal scroll

            // stringWidth is a static field of AnimationSet filled by updateStringSize, so it is
            // read right after this call.
            animationset.updateStringSize(string);
            if (AnimationSet.stringWidth > spec[5]) {

                // The offset grows by 2 pixels per call and restarts at minus the box width.
                // Example: with a box of 100 and text of 250, the text enters at the box's right
                // edge from -100 and takes 176 calls to pass 250 and restart.
                spec[16] += 2;
                if (spec[16] > AnimationSet.stringWidth || isScrolling) {
                    isScrolling = false;
                    spec[16] = (short) -spec[5];
                }

                // The clip is set to the box column at full screen height so the text shows only
                // inside it, and the whole screen is restored afterwards.
                GLLib.setClip(spec[1], 0, spec[5], GLLib.getScreenHeight());
                // In menu 17 the offset is added instead of subtracted, so the text moves right
                // rather than left.
                if (Game.menuId == 17)
                    animationset.drawString(g, string, offsetX + spec[1] + spec[16], offsetY + spec[2], flags);
                else
                    animationset.drawString(g, string, offsetX + spec[1] - spec[16], offsetY + spec[2], flags);
                GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
            } else {
                animationset.drawString(g, string, offsetX + spec[1], offsetY + spec[2], flags);
            }
            animationset.setCurrentPalette(0);
            return;
        }
        // wrapText returns line data whose element 0 is the number of lines, which is used below
        // as the line count.
        array = animationset.wrapText(string, spec[5], spec[6]);
        if (spec[0] == 24 && spec[15] == 1) {//multi-line vertical scroll
            int lineHeight = animationset.getLineHeight();
            // scrollEnd is the page height plus one box height, so the page fully leaves the top
            // before restarting. Example: 5 lines, line height 12, spacing 2 and a box of 40 give
            // 60 + 8 + 40 = 108.
            int scrollEnd = array[0] * lineHeight + (array[0] - 1) * animationset.getLineSpacing() + spec[6];
            int textHeight = animationset.getFontHeight() * array[0];
            // The page scrolls only when the wrapped lines plus their spacing are taller than the
            // box.
            if ((array[0] - 1) * animationset.getLineSpacing() + textHeight > spec[6]) {
                // Clearing 0x02 drops VCENTER, because the scroll offset positions the page
                // instead.
                if ((flags & 0x02) != 0)
                {
                    flags = (flags & 0xfffffffd);
                }
                GLLib.setClip(spec[1], spec[2], spec[5], spec[6]);
                if (isScrolling) {
                    isScrolling = false;
                }
                // The page starts at the box's bottom edge and moves up by maxScroll; this y does
                // not include offsetY.
                animationset.drawPage(g, string, array, offsetX + spec[1], spec[2] + spec[6] - maxScroll, 0, 999, flags);
                // After a restart, maxScroll is one line height and the next 21 calls only count,
                // which pauses the scroll. With the example above, it then takes 48 calls of 2
                // pixels to go from 12 to 108.
                if (maxScroll >= scrollEnd) {
                    maxScroll = lineHeight;
                    scrollTickCount = 0;
                }
                if (scrollTickCount > 20)
                {
                    maxScroll += 2;
                }
                else
                    scrollTickCount++;

                GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
            } else {
                animationset.drawPage(g, string, array, offsetX + spec[1], offsetY + spec[2], 0, -1, flags);
            }
            animationset.setCurrentPalette(0);
            return;
        }

        animationset.drawPage(g, string, array, offsetX + spec[1], offsetY + spec[2], 0, -1, flags);
        animationset.setCurrentPalette(0);
    }

    /**
     * Draws s only as font text. When warp is set and the text is wider than the box, it scrolls
     * sideways; otherwise it is drawn as a line or a wrapped page. The scroll offset is the shared
     * hiddenMarker, so two such scrollers on screen move and restart together.
     */
    private static void drawGuiTextOrSprite(Graphics g, int layer, int offsetX, int offsetY, short[] spec, String s, boolean warp) {

        int flags = 0;
        if (spec == null || s == null) {
            return;
        }
        if (effectivelyThisIsHighlightHoldSpec(1, layer, spec)) {
            return;
        }
        AnimationSet animationset;

        animationset = Game.fonts[spec[7]];
        animationset.setCurrentPalette(0);
        if (spec[8] >= 0 && spec[8] < animationset.getPaletteCount())
        {
            animationset.setCurrentPalette(spec[8]);
        }
        // With warp, the horizontal flags are held back: a scrolling line gets its own anchor
        // below, and a line that fits gets these same flags there.
        if (!warp) {
            switch (spec[9]) {
                case 0:
                    flags = 0x04;
                    break;
                case 1:
                    flags = 0x01;
                    offsetX += spec[5] >> 1;
                    break;
                case 2:
                    flags = 0x08;
                    offsetX += spec[5];
                    break;
            }
        }

        switch (spec[10]) {
            case 2:
                flags |= 32;
                offsetY += spec[6];
                break;
            case 1:
                flags |= 2;
                offsetY += (spec[6] >> 1);
                break;
            case 0:
                flags |= 16;
                break;
        }

        if (s != null) {
            if (warp) {//single line, pixel by pixel horizontal scroll

                animationset.updateStringSize(s);
                if (AnimationSet.stringWidth > spec[5]) {
                    int scrollFlags;
                    // flags has no horizontal bit yet, so only the chosen anchor is added: RIGHT
                    // (8) in menu 17 and LEFT (4) elsewhere.
                    if (Game.menuId == 17)
                        scrollFlags = flags | 8;
                    else
                        scrollFlags = flags | 4;

                    // -10000 marks a scroll that has not started yet
                    if (hiddenMarker == -10000)
                    {
                        hiddenMarker = -spec[5];
                    }
                    else
                    {
                        // The offset advances only when the frame counter has moved on, so
                        // repeated draws in one frame do not speed up the scroll. If the counter
                        // went backwards, lastScrollTick is reset so the next frame advances
                        // again.
                        if (Game.frameCounter > lastScrollTick)
                        {
                            hiddenMarker += 2;
                            lastScrollTick = Game.frameCounter;
                        } else if (Game.frameCounter < lastScrollTick)
                        {
                            lastScrollTick = 0;
                        }
                        // Once the offset passes the full text width, the scroll restarts with the
                        // text just outside the box.
                        if (hiddenMarker > AnimationSet.stringWidth)
                        {
                            hiddenMarker = -spec[5];
                        }
                    }
                    GLLib.setClip(spec[1], 0, spec[5], GLLib.getScreenHeight());
                    // In menu 17 the text's right end starts at the box's left edge and moves
                    // right. Elsewhere its left end starts at the box's right edge and moves left.
                    if (Game.menuId == 17)
                        animationset.drawString(g, s, offsetX + spec[1] + spec[5] + hiddenMarker, offsetY + spec[2], scrollFlags);
                    else
                        animationset.drawString(g, s, offsetX + spec[1] - hiddenMarker, offsetY + spec[2], scrollFlags);
                    GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
                } else {
                    // A line that fits gets the alignment that was skipped above.
                    switch (spec[9]) {
                        case 0:
                            flags |= 0x04;
                            break;
                        case 1:
                            flags |= 0x01;
                            offsetX += spec[5] >> 1;
                            break;
                        case 2:
                            flags |= 0x08;
                            offsetX += spec[5];
                            break;
                    }
                    animationset.drawString(g, s, offsetX + spec[1], offsetY + spec[2], flags);
                }
                animationset.setCurrentPalette(0);
            } else {
                animationset.drawPage(g, s, animationset.wrapText(s, spec[5], spec[6]), offsetX + spec[1], offsetY + spec[2], 0, 999, flags);
            }
        }
        animationset.setCurrentPalette(0);
    }

    /**
     * Draws a block of text clipped to the spec's box that may be taller than the box. It uses the
     * device font through cached TextBlock objects when allowed, and a bitmap font otherwise. When
     * the text overflows, the overflow is registered for the owner with enqueueMove, and later
     * frames read the owner's CacheEntry.scrollY as the vertical offset; spec2, when given,
     * replaces spec as that owner.
     */
    private static void drawGuiTextBlock(Graphics g, int layer, int offsetX, int offsetY, short[] spec, String s, short[] spec2, int identity, boolean allowSystemFont) {
        int flags = 0;
        if (spec == null) return;
        if (effectivelyThisIsHighlightHoldSpec(1, layer, spec)) {
            return;
        }
        short[] array;
        int len;
        String string;
        if (s == null) {
            string = (spec[11] >= 0) ? Game.getString(spec[11]) : null;
        } else {
            string = s;
        }
        if (string == null)
            return;
        int temp1 = spec[5];
        int temp2 = spec[6];
        // The clip is set to the box at its offset position; the full-screen clip is restored at
        // the end.
        GLLib.setClip(spec[1] + offsetX, spec[2] + offsetY, temp1, temp2);
        // text blocks and scroll state are keyed by the owning spec array
        short[] owner = (spec2 != null) ? spec2 : spec;
        if (allowSystemFont && Game.useSystemFont(string)) {
            TextBlock textBlock = null;
            int startY = 0;
            // A block found here is reused as it is; the current string is only used when a block
            // is created.
            if (pendingEvents != null && owner != null)
            {
                for (int i = 0; i < pendingEvents.size(); i++) {
                    if (((TextBlock) pendingEvents.elementAt(i)).spec == owner) {
                        textBlock = (TextBlock) pendingEvents.elementAt(i);
                        break;
                    }
                }
            }

            if (textBlock == null) {
                if (pendingEvents == null) {
                    pendingEvents = new Vector();
                }
                if (owner != null) {
                    boolean alreadyAdded = false;
                    for (int i = 0; i < pendingEvents.size(); i++) {
                        if (((TextBlock) pendingEvents.elementAt(i)).spec == owner) {
                            ((TextBlock) pendingEvents.elementAt(i)).setText(g, string);
                            alreadyAdded = true;
                            textBlock = (TextBlock) pendingEvents.elementAt(i);
                            break;
                        }
                    }
                    if (!alreadyAdded) {
                        pendingEvents.addElement(new TextBlock(g, owner, string));
                        textBlock = (TextBlock) pendingEvents.elementAt(pendingEvents.size() - 1);
                    }
                }
            }
            int totalHeight;
            if (textBlock != null && textBlock.lines != null) {
                // The flags combine TOP (16) with LEFT (4), HCENTER (1) or RIGHT (8), giving 20,
                // 17 or 24, or 16 alone with no horizontal bit.
                switch (spec[9]) {
                    case 0:
                        flags = 20;
                        break;
                    case 1:
                        offsetX += spec[5] >> 1;
                        flags = 17;
                        break;
                    case 2:
                        offsetX += spec[5];
                        flags = 24;
                        break;
                    default:
                        flags = 16;
                        break;
                }
                Vector vector = textBlock.lines;
                len = vector.size();
                // The overflow counts each line as the font height plus a 2-pixel gap, plus one
                // extra gap, minus the box height. Example: 6 lines of 16 px in an 80 px box give
                // 96 + 14 - 80 = 30.
                totalHeight = g.getFont().getHeight() * len + ((len + 1) << 1) - temp2;

                if (totalHeight > 0) {
                    if (pendingShiftArray != null && (pendingShiftArray == spec || pendingShiftArray == spec2))
                        updateScroll(pendingShiftArray, -totalHeight, 0);
                    // The first overflowing frame registers minus the overflow with enqueueMove
                    // and draws unscrolled; later frames read scrollY from the entry found for the
                    // owner.
                    CacheEntry innerEvent = (CacheEntry) findEntityWrapper(owner);
                    if (innerEvent == null)
                    {
                        enqueueMove(owner, 0, -totalHeight, 0);
                    }
                    else
                    {
                        startY = innerEvent.scrollY;
                    }
                }
                else
                {
                    // When the text fits, -totalHeight is the spare height: bottom alignment moves
                    // the lines down by all of it, and centre alignment by half.
                    switch (spec[10]) {
                        case 2:
                            offsetY -= totalHeight;
                            break;
                        case 1:
                            offsetY += (-totalHeight) / 2;
                            break;
                    }
                }
                // Lines start 2 pixels below the top and step by the font height plus 2, which
                // matches the overflow formula above.
                int y = offsetY + 2;
                for (int i = 0; i < len; i++) {
                    GLLib.drawString((String) vector.elementAt(i), spec[1] + offsetX, spec[2] + y + startY, flags);
                    y += g.getFont().getHeight() + 2;
                }
            }
        } else {
            switch (spec[9]) {
                case 0:
                    flags = 0x04;
                    break;
                case 1:
                    flags = 0x01;
                    offsetX += spec[5] >> 1;
                    break;
                case 2:
                    flags = 0x08;
                    offsetX += spec[5];
                    break;
            }

            switch (spec[10]) {
                case 2:
                    flags |= 32;
                    offsetY += spec[6];
                    break;
                case 1:
                    flags |= 2;
                    offsetY += (spec[6] >> 1);
                    break;
                case 0:
                    flags |= 16;
                    break;
            }
            AnimationSet animationset = Game.fonts[spec[7]];

            // len is reused here as the per-line pitch: line spacing plus line height.
            len = animationset.getLineSpacing() + animationset.getLineHeight();

            animationset.setCurrentPalette(0);
            if (spec[8] >= 0 && spec[8] < animationset.getPaletteCount())
            {
                animationset.setCurrentPalette(spec[8]);
            }

            array = animationset.wrapText(string, spec[5], spec[6]);
            int startY = 0;
            // The overflow is the pitch times the line count minus the box height. Example: pitch
            // 14, 8 lines and a box of 90 give 112 - 90 = 22, so enqueueMove receives -22.
            if (len * array[0] - spec[6] > 0) {
                if (pendingShiftArray != null && (pendingShiftArray == spec || pendingShiftArray == spec2))
                    updateScroll(pendingShiftArray, -(len * array[0] - spec[6]), 0);
                CacheEntry innerEvent = (CacheEntry) findEntityWrapper(owner);

                if (innerEvent == null)
                {
                    /*the amount of total lines* line height*/
                    enqueueMove(owner, 0, -(len * array[0] - spec[6]), 0);
                }
                else
                {
                    startY = innerEvent.scrollY;
                }
            }
            // baseY and the owner's scroll offset shift the whole page, which stays inside the
            // clip set above.
            animationset.drawPage(g, string, array, spec[1] + offsetX, baseY + startY + spec[2] + offsetY, 0, -1, flags);
            animationset.setCurrentPalette(0);
        }
        GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
    }

    /* Draws a vertical scroll bar: the track, then a thumb placed by value within [minValue, maxValue]. */
    private static void drawGuiSlider(Graphics g, int layer, int offsetX, int offsetY, short[] draggable, short[] bounds, int initialClip, int clipExtent, int minValue, int maxValue, int value) {
        // The track frames come from group draggable[5], sub 0: draggable[7] is the top cap, the
        // next frame is the tiled middle, and the frame after that is the bottom cap.
        if (draggable == null || bounds == null) return;

        AnimationSet animationset1 = spriteCache[draggable[5]][0].getAnimation();
        short baseFrame = draggable[7];
        int midFrame = baseFrame + 1;

        int top = animationset1.getFrameHeight(baseFrame);
        int mid = animationset1.getFrameHeight(midFrame);
        int bot = animationset1.getFrameHeight(baseFrame + 2);

        short x = draggable[1];
        int y = draggable[2] + top;

        int w = animationset1.getFrameWidth(midFrame);
        // The middle section fills from below the top cap down to bounds[2], rounded down to whole
        // tiles. Example: fillH 100 with 12-pixel tiles gives fillLen 96.
        int fillH = bounds[2] - y;
        int fillLen = fillH / mid * mid;
        int trackH = top + fillLen + bot;

        drawGuiSpriteItem(g, layer, offsetX, offsetY, draggable);

        for (int k = y; k < y + fillLen; k += mid) {
            animationset1.paintFrame(g, midFrame, offsetX + x, offsetY + k, 0);
        }

        // The bottom element is shifted by fillLen - fillH so it meets the last whole tile; with
        // fillH 100 and fillLen 96 it moves up 4 pixels.
        drawGuiSpriteItem(g, layer, offsetX, offsetY + fillLen - fillH, bounds);

        // The thumb uses frames 81, 82 and 83 of group 38, sub 0 as its top, tiled middle and
        // bottom, centred on the width of the track's middle frame.
        AnimationSet animationset2 = spriteCache[38][0].getAnimation();

        int topH = animationset2.getFrameHeight(81);
        int midH = animationset2.getFrameHeight(82);
        int botH = animationset2.getFrameHeight(83);
        int knobX = x + (w - animationset2.getFrameWidth(81)) / 2;
        int range = maxValue - minValue;
        // freeSpace is the track height left over after one pixel per value unit and a 4-pixel
        // margin.
        int freeSpace = trackH - range - 4;

        int midLen;
        int p;
        // When the range does not fit, the thumb keeps its minimum size and its offset moves in
        // proportion over fillLen: maxValue gives 0 and minValue gives fillLen. Example: range
        // 200, fillLen 100 and value minValue+50 give 75.
        if (freeSpace < 0) {
            midLen = 0;
            p = (int) ((1.0F - (float) (value - minValue) / range) * fillLen);
        } else {
            // Otherwise the thumb stretches over freeSpace in whole middle tiles and moves one
            // pixel per unit, with the highest value at the top. At minValue the tile rounding
            // remainder is added so the thumb's bottom ends 2 pixels above the track's end.
            // Example: trackH 120 and range 40 give freeSpace 76; with caps of 4 and 4 and a
            // 6-pixel tile, midLen is 66, and value minValue+10 gives p 30.
            int stretch = freeSpace - topH - botH;
            midLen = stretch / midH * midH;
            p = range - (value - minValue);
            if (p == range) {
                p += stretch - midLen;
            }
        }
        int knobY = p + draggable[2] + 2;
        animationset2.paintFrame(g, 81, offsetX + knobX, offsetY + knobY, 0);
        int k;
        // After the loop, k is the first position past the last middle tile, which is where the
        // bottom cap is painted.
        for (k = knobY + topH; k < knobY + topH + midLen; k += midH) {
            animationset2.paintFrame(g, 82, offsetX + knobX, offsetY + k, 0);
        }
        animationset2.paintFrame(g, 83, offsetX + knobX, offsetY + k, 0);
    }

    /**
     * Rows are painted in array order, so later rows cover earlier ones. spec[0] 27 goes to
     * drawGuiSpriteItem, 28 to drawGuiLabelItem, and 24 to drawGuiText with no override string;
     * other types are skipped.
     */
    private static void drawGuiSpriteGroup(Graphics g, int layer, int offsetX, int offsetY,
        short[][] spriteBlock) {
        if (spriteBlock == null) {
            return;
        }
        for (int i = 0; i < spriteBlock.length; i++) {
            switch (spriteBlock[i][0]) {
                case 27:
                    drawGuiSpriteItem(g, layer, offsetX, offsetY, spriteBlock[i]);
                    break;
                case 28:
                    drawGuiLabelItem(g, layer, offsetX, offsetY, spriteBlock[i]);
                    break;
                case 24:
                    drawGuiText(g, layer, offsetX, offsetY, spriteBlock[i], null);
                    break;
                default:
                    break;
            }

        }
    }

}
