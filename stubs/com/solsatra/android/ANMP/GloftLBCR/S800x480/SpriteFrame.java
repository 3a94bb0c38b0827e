// Stand-in for the game engine's sprite class, which this project does not ship: images cut into
// modules, frames built from modules, animations of frames, one image per palette, and bitmap-font
// text (draw, wrap, measure), drawn with android.graphics onto the runtime's Graphics.
//
// Data, as the game hands it over from a pack entry; numbers are big-endian, as GLLib reads them:
//   short imageCount, then per image (one per palette): int length, that many bytes of a PNG
//   short moduleCount, byte moduleMode (0: a tile module is stretched to the tile size),
//     then per module: short x, y, w, h (its rectangle in the image)
//   short frameCount, then per frame:
//     short partCount, then per part: short module, short x, short y, byte flags
//     short rectCount, then per collision rectangle: short x, y, w, h
//   short animCount, then per animation: short stepCount, then per step:
//     short frame, short time (in the player's time units), short x, short y
//   short charCount (0 when the sprite is no font), then per char: short code (char i is module i),
//     and when charCount > 0: short ascent, descent, lineSpacing, charSpacing, spaceWidth
// Flags: 1 mirrors across, 2 upside down. Anchors are the MIDP Graphics anchors.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.lcdui.Graphics;

public class SpriteFrame
{
    /** Width of the text measured last. */
    public static int textWidth;
    /** Line height and line count of the text wrapped last. */
    public static int[] lineMetrics = new int[2];
    private static int[] pixelBuffer;

    /** Flags the owner draws this sprite with. */
    public int drawFlags;
    private Bitmap[] images = new Bitmap[0];
    private int palette;
    private short[][] modules = new short[0][];
    private int moduleMode;
    private short[][] frameParts = new short[0][];
    private short[][] frameRects = new short[0][];
    private int[][] frameBounds = new int[0][];
    private short[][] animations = new short[0][];
    private String chars = "";
    private int ascent, descent, lineSpacing, charSpacing, spaceWidth;

    public SpriteFrame()
    {
    }

    public SpriteFrame(byte[] data)
    {
        int at = 0;
        images = new Bitmap[GLLib.readShort(data, at)];
        at += 2;
        for (int i = 0; i < images.length; i++)
        {
            int length = GLLib.readInt(data, at);
            images[i] = BitmapFactory.decodeByteArray(data, at + 4, length);
            at += 4 + length;
        }
        modules = new short[GLLib.readShort(data, at)][];
        moduleMode = data[at + 2];
        at += 3;
        for (int i = 0; i < modules.length; i++, at += 8)
            modules[i] = shorts(data, at, 4);
        int frameCount = GLLib.readShort(data, at);
        at += 2;
        frameParts = new short[frameCount][];
        frameRects = new short[frameCount][];
        frameBounds = new int[frameCount][];
        for (int f = 0; f < frameCount; f++)
        {
            int parts = GLLib.readShort(data, at);
            at += 2;
            frameParts[f] = new short[parts * 4];
            int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
            for (int p = 0; p < parts; p++, at += 7)
            {
                short[] part = shorts(data, at, 3);
                System.arraycopy(part, 0, frameParts[f], p * 4, 3);
                frameParts[f][p * 4 + 3] = data[at + 6];
                short[] module = modules[part[0]];
                box[0] = Math.min(box[0], part[1]);
                box[1] = Math.min(box[1], part[2]);
                box[2] = Math.max(box[2], part[1] + module[2]);
                box[3] = Math.max(box[3], part[2] + module[3]);
            }
            frameBounds[f] = parts == 0 ? new int[4] : box;
            frameRects[f] = shorts(data, at + 2, GLLib.readShort(data, at) * 4);
            at += 2 + frameRects[f].length * 2;
        }
        animations = new short[GLLib.readShort(data, at)][];
        at += 2;
        for (int a = 0; a < animations.length; a++)
        {
            animations[a] = shorts(data, at + 2, GLLib.readShort(data, at) * 4);
            at += 2 + animations[a].length * 2;
        }
        short[] codes = shorts(data, at + 2, GLLib.readShort(data, at));
        at += 2 + codes.length * 2;
        StringBuilder map = new StringBuilder();
        for (short code : codes)
            map.append((char) code);
        chars = map.toString();
        if (codes.length > 0)
        {
            short[] metrics = shorts(data, at, 5);
            ascent = metrics[0];
            descent = metrics[1];
            lineSpacing = metrics[2];
            charSpacing = metrics[3];
            spaceWidth = metrics[4];
        }
    }

    private static short[] shorts(byte[] data, int at, int count)
    {
        short[] values = new short[count];
        for (int i = 0; i < count; i++)
            values[i] = GLLib.readShort(data, at + i * 2);
        return values;
    }

    /** The size of the target drawn into (a cache instead of the screen); 0, 0 for the screen. */
    public static void setTargetSize(int w, int h)
    {
        GLLib.targetWidth = w;
        GLLib.targetHeight = h;
    }

    /** The buffer given when it holds the target's pixels, else a shared one that does. */
    public static int[] getPixelBuffer(int[] buffer)
    {
        int size = GLLib.getTargetWidth() * GLLib.getTargetHeight();
        if (buffer != null && buffer.length >= size)
            return buffer;
        if (pixelBuffer == null || pixelBuffer.length < size)
            pixelBuffer = new int[size];
        return pixelBuffer;
    }

    // ---- palettes ----

    public void setPalette(int palette)
    {
        this.palette = palette;
    }

    public int getPalette()
    {
        return palette;
    }

    public int getPaletteCount()
    {
        return images.length;
    }

    // ---- modules and frames ----

    public int getModuleMode()
    {
        return moduleMode;
    }

    public int getFrameWidth(int frame)
    {
        return frameBounds[frame][2] - frameBounds[frame][0];
    }

    public int getFrameHeight(int frame)
    {
        return frameBounds[frame][3] - frameBounds[frame][1];
    }

    public int getFrameOffsetX(int frame)
    {
        return frameBounds[frame][0];
    }

    public int getFrameOffsetY(int frame)
    {
        return frameBounds[frame][1];
    }

    /** Left, top, right and bottom of the frame drawn at x, y with the flags. */
    public void getFrameBounds(int[] out, int frame, int x, int y, int flags)
    {
        int[] box = frameBounds[frame];
        out[0] = x + ((flags & 1) != 0 ? -box[2] : box[0]);
        out[1] = y + ((flags & 2) != 0 ? -box[3] : box[1]);
        out[2] = out[0] + box[2] - box[0];
        out[3] = out[1] + box[3] - box[1];
    }

    public int getRectCount(int frame)
    {
        return frameRects[frame].length / 4;
    }

    /** Collision rectangle index of the frame: x, y, width and height. */
    public void getCollisionRect(int frame, int index, int[] out, int flags)
    {
        for (int i = 0; i < 4; i++)
            out[i] = frameRects[frame][index * 4 + i];
        if ((flags & 1) != 0)
            out[0] = -out[0] - out[2];
        if ((flags & 2) != 0)
            out[1] = -out[1] - out[3];
    }

    public int getFrameModuleCount(int frame)
    {
        return frameParts[frame].length / 4;
    }

    /** Rectangle of part index of the frame: x, y, width and height. */
    public void getModuleRect(int frame, int index, int[] out, int flags)
    {
        short[] part = frameParts[frame];
        short[] m = modules[part[index * 4]];
        out[0] = (flags & 1) != 0 ? -part[index * 4 + 1] - m[2] : part[index * 4 + 1];
        out[1] = (flags & 2) != 0 ? -part[index * 4 + 2] - m[3] : part[index * 4 + 2];
        out[2] = m[2];
        out[3] = m[3];
    }

    public void paintModule(Graphics g, int module, int x, int y, int flags)
    {
        short[] m = modules[module];
        paintModuleSized(g, module, x, y, flags, m[2], m[3]);
    }

    /** The module stretched to w, h. */
    public void paintModuleSized(Graphics g, int module, int x, int y, int flags, int w, int h)
    {
        Canvas canvas = g.getCanvas();
        if (canvas == null)
            return;
        drawModule(canvas, module, x, y, w, h, flags, GLLib.effectPaint());
    }

    private void drawModule(Canvas canvas, int module, int x, int y, int w, int h, int flags, Paint paint)
    {
        short[] m = modules[module];
        canvas.save();
        canvas.scale((flags & 1) != 0 ? -1 : 1, (flags & 2) != 0 ? -1 : 1, x + w / 2F, y + h / 2F);
        canvas.drawBitmap(images[palette], new Rect(m[0], m[1], m[0] + m[2], m[1] + m[3]), new Rect(x, y, x + w, y + h), paint);
        canvas.restore();
    }

    public void paintFrame(Graphics g, int frame, float x, float y, int flags)
    {
        paintFrameAnchored(g, frame, x, y, flags, 100);
    }

    /** The frame at x, y, scaled by percent about the centre of its box. */
    public void paintFrameAnchored(Graphics g, int frame, float x, float y, int flags, int percent)
    {
        Canvas canvas = g.getCanvas();
        if (canvas == null)
            return;
        Paint paint = GLLib.effectPaint();
        float scale = GLLib.effectScale() / 100F;
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        int[] box = new int[4];
        getFrameBounds(box, frame, 0, 0, flags);
        canvas.scale(percent / 100F, percent / 100F, (box[0] + box[2]) / 2F, (box[1] + box[3]) / 2F);
        canvas.scale((flags & 1) != 0 ? -1 : 1, (flags & 2) != 0 ? -1 : 1);
        short[] parts = frameParts[frame];
        for (int p = 0; p < parts.length; p += 4)
        {
            short[] m = modules[parts[p]];
            drawModule(canvas, parts[p], parts[p + 1], parts[p + 2], m[2], m[3], parts[p + 3], paint);
        }
        canvas.restore();
    }

    // ---- animations ----

    public int getAnimationCount()
    {
        return animations.length;
    }

    public int getAnimFrameCount(int anim)
    {
        return animations[anim].length / 4;
    }

    public int getAnimFrame(int anim, int step)
    {
        return animations[anim][step * 4];
    }

    public int getAnimFrameTime(int anim, int step)
    {
        return animations[anim][step * 4 + 1];
    }

    public int getOffsetX(int anim, int step)
    {
        return animations[anim][step * 4 + 2];
    }

    public int getOffsetY(int anim, int step)
    {
        return animations[anim][step * 4 + 3];
    }

    public void paintAnimFrame(Graphics g, int anim, int step, int x, int y, int flags)
    {
        paintFrame(g, getAnimFrame(anim, step), x + getOffsetX(anim, step), y + getOffsetY(anim, step), flags);
    }

    public void getAnimFrameBounds(int[] out, int anim, int step, int x, int y, int flags)
    {
        getFrameBounds(out, getAnimFrame(anim, step), x + getOffsetX(anim, step), y + getOffsetY(anim, step), flags);
    }

    // ---- font ----

    public int getAscent()
    {
        return ascent;
    }

    public int getDescent()
    {
        return descent;
    }

    public int getLineHeight()
    {
        return ascent + descent;
    }

    public int getLineSpacing()
    {
        return lineSpacing;
    }

    /** Height of the tallest character. */
    public int getCharHeight()
    {
        int height = 0;
        for (int i = 0; i < chars.length(); i++)
            height = Math.max(height, modules[i][3]);
        return height;
    }

    public int getLineCount()
    {
        return lineMetrics[1];
    }

    private int charWidth(char c)
    {
        int module = chars.indexOf(c);
        return (module < 0 ? spaceWidth : modules[module][2]) + charSpacing;
    }

    private int width(String text, int start, int end)
    {
        int width = 0;
        for (int i = start; i < end; i++)
            width += charWidth(text.charAt(i));
        return width;
    }

    /** Puts the width of the text in textWidth. */
    public void measureString(String text)
    {
        textWidth = width(text, 0, text.length());
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        drawLine(g, text, 0, text.length(), x, y, anchor);
    }

    private void drawLine(Graphics g, String text, int start, int end, int x, int y, int anchor)
    {
        Canvas canvas = g.getCanvas();
        if (canvas == null)
            return;
        int width = width(text, start, end);
        x -= (anchor & Graphics.HCENTER) != 0 ? width / 2 : (anchor & Graphics.RIGHT) != 0 ? width : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? getLineHeight() / 2 : (anchor & Graphics.BOTTOM) != 0 ? getLineHeight() : 0;
        Paint paint = GLLib.effectPaint();
        for (int i = start; i < end; i++)
        {
            int module = chars.indexOf(text.charAt(i));
            if (module >= 0)
                drawModule(canvas, module, x, y + ascent - modules[module][3], modules[module][2], modules[module][3], 0, paint);
            x += charWidth(text.charAt(i));
        }
    }

    /**
     * Breaks the text into lines no wider than w, at spaces and at '\n': [0] is the line count, then
     * each line's start and end in the text. The box height h does not cut lines: drawPage takes a
     * range of them.
     */
    public short[] wrapText(String text, int w, int h)
    {
        StringBuilder lines = new StringBuilder();
        int start = 0;
        while (true)
        {
            int end = -1;
            for (int i = start;;)
            {
                int wordEnd = i;
                while (wordEnd < text.length() && text.charAt(wordEnd) != ' ' && text.charAt(wordEnd) != '\n')
                    wordEnd++;
                if (end >= 0 && width(text, start, wordEnd) > w)
                    break;
                end = wordEnd;
                if (wordEnd >= text.length() || text.charAt(wordEnd) == '\n')
                    break;
                i = wordEnd + 1;
            }
            lines.append((char) start).append((char) end);
            if (end >= text.length())
                break;
            start = end + 1;
        }
        short[] result = new short[1 + lines.length()];
        result[0] = (short) (lines.length() / 2);
        for (int i = 0; i < lines.length(); i++)
            result[1 + i] = (short) lines.charAt(i);
        lineMetrics[0] = getLineHeight();
        lineMetrics[1] = result[0];
        return result;
    }

    /** Lines first to last (-1 or past the end: to the end) of a wrapped text, as a block at x, y. */
    public void drawPage(Graphics g, String text, short[] lines, int x, int y, int first, int last, int anchor)
    {
        if (last < 0 || last >= lines[0])
            last = lines[0] - 1;
        int step = getLineHeight() + lineSpacing;
        int height = (last - first + 1) * step - lineSpacing;
        y -= (anchor & Graphics.VCENTER) != 0 ? height / 2 : (anchor & Graphics.BOTTOM) != 0 ? height : 0;
        for (int i = first; i <= last; i++, y += step)
            drawLine(g, text, lines[1 + i * 2], lines[2 + i * 2], x, y, anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
    }
}
