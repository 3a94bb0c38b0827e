// Stand-in for the game engine library GLLib, which this project does not ship: the canvas the
// game class extends, with the frame clock and the frame's Graphics, the input state the runtime's
// canvas hooks fill, drawing helpers on Graphics with a table of render effects, byte I/O on arrays,
// records kept per app, packs read from the app's assets, text packs and formatting, and encoding.
//
// Pack (an asset; the name the game gives, without its leading "/"): a big-endian short n, then n
// entries of one byte data type and an int length, then the data of the n entries back to back.
// Text: the texts of language L are the pack "/text" + L; its entry p holds the texts of text pack
// p: a short count, then count strings as DataOutput.writeUTF writes them. A text id is
// p * 4096 + index. Records are files in the app's files folder, named "rms_" + record name.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.c.e;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.c;

import com.solsatra.android2d.keyboard.SoftKeyboard;

public abstract class GLLib extends c
{
    public static GLLib instance;
    /** The Graphics of the frame being painted. */
    public static Graphics graphics;
    /** Milliseconds of the last frame. */
    public static int frameTime;
    public static int frameCounter;
    private static long lastFrame;
    /** True while the application is hidden. */
    public static boolean paused;

    protected GLLib()
    {
        instance = this;
    }

    @Override
    public final void tick()
    {
        long now = SystemClock.uptimeMillis();
        frameTime = lastFrame == 0 ? 0 : (int) (now - lastFrame);
        lastFrame = now;
        frameCounter++;
        update();
        repaint();
    }

    @Override
    public final void paint(Graphics g)
    {
        graphics = g;
        draw(g);
    }

    /** The game's work of one frame. */
    protected abstract void update();

    /** Draws the game's frame. */
    protected abstract void draw(Graphics g);

    @Override
    public void showNotify()
    {
        paused = false;
    }

    @Override
    public void hideNotify()
    {
        paused = true;
    }

    public static void requestRepaint()
    {
        instance.repaint();
    }

    /** Ends the application. */
    public static void exitApp()
    {
        e.atV.exitApp();
    }

    /** The wall clock when the system's clock stood at 0. */
    private static final long wallAtBoot = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    /** Wall clock in milliseconds, kept by the system's clock, which also times the frames. */
    public static long getCurrentTime()
    {
        return wallAtBoot + SystemClock.elapsedRealtime();
    }

    /** The engine's start of a loading step; the stand-in times no step. */
    public static void prepareLoading()
    {
    }

    // ---- input: the runtime calls the canvas hooks; a game overriding one calls super first ----

    /** The pointer now, and where it was at the event before. */
    public static int pointerX, pointerY, pointerPrevX, pointerPrevY;
    /** Where the pointer went down, -1 when cleared. */
    public static int pressedX = -1, pressedY = -1;
    /** 0 while the player uses keys, 1 once the pointer is used. */
    public static int inputMode;
    /** True while the pointer touches the screen. */
    public static boolean pointerDown;
    private static final boolean[] keysDown = new boolean[14];

    @Override
    public void pointerPressed(int x, int y)
    {
        pointerPrevX = pointerX = pressedX = x;
        pointerPrevY = pointerY = pressedY = y;
        inputMode = 1;
        pointerDown = true;
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        movePointer(x, y);
    }

    @Override
    public void pointerReleased(int x, int y)
    {
        movePointer(x, y);
        pointerDown = false;
    }

    private static void movePointer(int x, int y)
    {
        pointerPrevX = pointerX;
        pointerPrevY = pointerY;
        pointerX = x;
        pointerY = y;
        inputMode = 1;
    }

    @Override
    public void keyPressed(int keyCode)
    {
        setKey(keyCode, true);
        inputMode = 0;
    }

    @Override
    public void keyReleased(int keyCode)
    {
        setKey(keyCode, false);
    }

    /**
     * Game keys are numbered as on a phone keypad: digits 0-9, '*' 10, '#' 11; the directions are
     * 2, 4, 6, 8 and fire 5; the left and right soft keys 12 and 13.
     */
    private static void setKey(int keyCode, boolean down)
    {
        int key = -1;
        if (keyCode >= '0' && keyCode <= '9')
            key = keyCode - '0';
        else if (keyCode == '*')
            key = 10;
        else if (keyCode == '#')
            key = 11;
        else if (keyCode < 0 && keyCode >= -7)
            key = new int[] { 2, 8, 4, 6, 5, 12, 13 }[-keyCode - 1];
        if (key >= 0)
            keysDown[key] = down;
    }

    public static boolean isKeyDown(int key)
    {
        return keysDown[key];
    }

    /** Whether the pointer lies in the rectangle x, y, w, h. */
    public static boolean isPointerInRect(int x, int y, int w, int h)
    {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /** Whether a touch going on lies in the rectangle x, y, w, h grown by margin on every side. */
    public static boolean isPointerInRect(int margin, int x, int y, int w, int h)
    {
        return pointerDown && isPointerInRect(x - margin, y - margin, w + 2 * margin, h + 2 * margin);
    }

    /** Forgets the keys held and the press point. */
    public static void resetInput()
    {
        Arrays.fill(keysDown, false);
        pressedX = -1;
        pressedY = -1;
    }

    /** Asks the player for a line of text through the soft keyboard; getInputText gives it. */
    public static void showTextInput()
    {
        SoftKeyboard.showKeyboard();
    }

    public static String getInputText()
    {
        return SoftKeyboard.getCurrentText();
    }

    // ---- drawing ----

    /** The size the sprite drawing fills: the screen, or the cache being drawn into. */
    static int targetWidth, targetHeight;

    public static int getScreenWidth()
    {
        return instance.getWidth();
    }

    public static int getScreenHeight()
    {
        return instance.getHeight();
    }

    public static int getTargetWidth()
    {
        return targetWidth != 0 ? targetWidth : getScreenWidth();
    }

    public static int getTargetHeight()
    {
        return targetHeight != 0 ? targetHeight : getScreenHeight();
    }

    public static void setClip(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    /** Sets the clip of the frame's Graphics. */
    public static void setClip(float x, float y, float w, float h)
    {
        graphics.setClip((int) x, (int) y, (int) w, (int) h);
    }

    public static void clipRect(Graphics g, int x, int y, int w, int h)
    {
        g.clipRect(x, y, w, h);
    }

    public static int getClipX(Graphics g)
    {
        return g.getClipX();
    }

    public static int getClipY(Graphics g)
    {
        return g.getClipY();
    }

    public static int getClipWidth(Graphics g)
    {
        return g.getClipWidth();
    }

    public static int getClipHeight(Graphics g)
    {
        return g.getClipHeight();
    }

    public static boolean hasClip(Graphics g)
    {
        return g.hasClip();
    }

    /** A colour with an alpha byte (such as the dialogs' translucent 0x77333333) keeps it; 0xRRGGBB is opaque. */
    public static void setColor(int rgb)
    {
        if (rgb >>> 24 != 0)
            graphics.setARGBColor(rgb);
        else
            graphics.setColor(rgb);
    }

    public static void setColor(int red, int green, int blue)
    {
        graphics.setColor(red << 16 | green << 8 | blue);
    }

    public static void setARGBColor(int argb)
    {
        graphics.setARGBColor(argb);
    }

    public static void fillRect(Graphics g, float x, float y, float w, float h)
    {
        g.fillRect(x, y, w, h);
    }

    public static void fillRect(float x, float y, float w, float h)
    {
        graphics.fillRect(x, y, w, h);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    /** The outline of the box with the corners x1, y1 and x2, y2. */
    public static void drawBox(int x1, int y1, int x2, int y2)
    {
        graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    public static void drawLine(Graphics g, float x1, float y1, float x2, float y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawLine(float x1, float y1, float x2, float y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawOval(Graphics g, int x, int y, int w, int h)
    {
        g.drawOval(x, y, w, h, false);
    }

    /** Text in the system font on the frame's Graphics. */
    public static void drawString(String text, int x, int y, int anchor)
    {
        graphics.drawString(text, x, y, anchor);
    }

    /** A texture keeps its pixels on the GL side, and there is no GL renderer here: nothing is drawn. */
    public static void drawImage(Graphics g, Texture texture, int x, int y, int anchor)
    {
    }

    /** ARGB pixels; flags 1 and 2 mirror them across and upside down. */
    public static void drawRGB(Graphics g, int[] argb, int offset, int scanLength, int x, int y, int w, int h,
            boolean alpha, boolean blend, int flags, int color)
    {
        Canvas canvas = g.getCanvas();
        if (canvas == null)
            return;
        canvas.save();
        canvas.scale((flags & 1) != 0 ? -1 : 1, (flags & 2) != 0 ? -1 : 1, x + w / 2F, y + h / 2F);
        g.drawRGB(argb, offset, scanLength, x, y, w, h, alpha);
        canvas.restore();
    }

    // ---- the GL side: no GL renderer here, so these keep their state and draw nothing ----

    public static final float[] quadVertices = new float[8];
    private static int blendSource, blendTarget, textureMode, renderMode;

    /** Ends the sprite batch before raw GL drawing. */
    public static void beginGLDraw()
    {
    }

    public static void setBlendFunc(Graphics g, int source, int target)
    {
        blendSource = source;
        blendTarget = target;
    }

    public static void setTextureMode(int mode)
    {
        textureMode = mode;
    }

    public static void setRenderMode(int mode)
    {
        renderMode = mode;
    }

    public static boolean isLinearFiltering()
    {
        return false;
    }

    /** The corners of the quad left..right, top..bottom at depth z, as x, y pairs. */
    public static float[] buildQuad(float left, float right, float bottom, float top, float z, float[] quad)
    {
        quad[0] = left;
        quad[1] = top;
        quad[2] = right;
        quad[3] = top;
        quad[4] = left;
        quad[5] = bottom;
        quad[6] = right;
        quad[7] = bottom;
        return quad;
    }

    public static void drawBuffer(Object buffer, float[] quad)
    {
    }

    // ---- render effects: on/off, parameters and a data object per effect id ----

    private static final boolean[] effectOn = new boolean[32];
    private static final int[][] effectParams = new int[32][4];
    private static final Object[] effectData = new Object[32];
    private static int lastEffect;
    private static boolean effectsApplied = true;

    public static void enableEffect(int id)
    {
        effectOn[id] = true;
        lastEffect = id;
    }

    public static void disableEffect(int id)
    {
        effectOn[id] = false;
    }

    /** Switches the effect off; with reset its parameters and data are cleared too. */
    public static void disableEffect(int id, boolean reset)
    {
        effectOn[id] = false;
        if (reset)
        {
            Arrays.fill(effectParams[id], 0);
            effectData[id] = null;
        }
    }

    public static boolean isEffectEnabled(int id)
    {
        return effectOn[id];
    }

    public static void setEffectParam(int id, int index, int value)
    {
        effectParams[id][index] = value;
    }

    public static int getEffectParam(int id, int index)
    {
        return effectParams[id][index];
    }

    /** Parameter 0 of the effect switched on last: its opacity in percent. */
    public static void setEffectValue(int value)
    {
        effectParams[lastEffect][0] = value;
    }

    /** The data object of the effect switched on last: a colour (Integer) tints what is drawn. */
    public static void setEffectColor(Object data)
    {
        effectData[lastEffect] = data;
    }

    public static void setEffectState(boolean applied)
    {
        effectsApplied = applied;
    }

    public static void resetEffects()
    {
        for (int id = 0; id < effectOn.length; id++)
            disableEffect(id, true);
        effectsApplied = true;
    }

    /**
     * The paint the effects on give: parameter 0 of an effect is an opacity in percent (1-99),
     * parameter 2 an alpha (1-255), and a colour data object a tint.
     */
    static Paint effectPaint()
    {
        Paint paint = new Paint();
        if (!effectsApplied)
            return paint;
        int alpha = 255;
        for (int id = 0; id < effectOn.length; id++)
        {
            if (!effectOn[id])
                continue;
            int[] p = effectParams[id];
            if (p[0] > 0 && p[0] < 100)
                alpha = alpha * p[0] / 100;
            if (p[2] > 0 && p[2] < 256)
                alpha = alpha * p[2] / 255;
            if (effectData[id] instanceof Integer)
                paint.setColorFilter(new PorterDuffColorFilter(0xFF000000 | (Integer) effectData[id], PorterDuff.Mode.MULTIPLY));
        }
        paint.setAlpha(alpha);
        return paint;
    }

    /** The scale in percent the effects on give (parameter 1 of effect 18), 100 when none. */
    static int effectScale()
    {
        return effectsApplied && effectOn[18] && effectParams[18][1] > 0 ? effectParams[18][1] : 100;
    }

    // ---- byte I/O on arrays, big-endian; a write returns the offset after it ----

    public static byte readByte(byte[] data, int offset)
    {
        return data[offset];
    }

    public static short readShort(byte[] data, int offset)
    {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    public static int readInt(byte[] data, int offset)
    {
        return (readShort(data, offset) & 0xFFFF) << 16 | readShort(data, offset + 2) & 0xFFFF;
    }

    public static long readLong(byte[] data, int offset)
    {
        return (long) readInt(data, offset) << 32 | readInt(data, offset + 4) & 0xFFFFFFFFL;
    }

    public static int writeByte(byte[] data, int offset, int value)
    {
        data[offset] = (byte) value;
        return offset + 1;
    }

    public static int writeShort(byte[] data, int offset, int value)
    {
        return writeByte(data, writeByte(data, offset, value >> 8), value);
    }

    public static int writeInt(byte[] data, int offset, int value)
    {
        return writeShort(data, writeShort(data, offset, value >> 16), value);
    }

    public static int writeLong(byte[] data, int offset, long value)
    {
        return writeInt(data, writeInt(data, offset, (int) (value >> 32)), (int) value);
    }

    // ---- the plain java.lang and java.util work ----

    public static void arraycopy(Object source, int sourceOffset, Object target, int targetOffset, int length)
    {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }

    public static void fillArray(int[] array, int value)
    {
        Arrays.fill(array, value);
    }

    public static int min(int a, int b)
    {
        return Math.min(a, b);
    }

    public static int max(int a, int b)
    {
        return Math.max(a, b);
    }

    public static int abs(int a)
    {
        return Math.abs(a);
    }

    private static final Random randomSource = new Random();

    /** A random number from low up to, but not including, high. */
    public static int random(int low, int high)
    {
        return high > low ? low + randomSource.nextInt(high - low) : low;
    }

    public static void collectGarbage()
    {
        System.gc();
    }

    public static void debugLog(String message)
    {
        Log.d("GLLib", message);
    }

    /** Where a debug build stops in the debugger; nothing here. */
    public static void debugBreak()
    {
    }

    // ---- records: one file per record name in the app's files folder ----

    private static File recordFile(String name)
    {
        return new File(e.atW.getFilesDir(), "rms_" + name);
    }

    public static void saveRecord(String name, byte[] data)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(recordFile(name));
            out.write(data);
            out.close();
        }
        catch (IOException ex)
        {
            debugLog("record " + name + " not saved: " + ex);
        }
    }

    /** The record's bytes, null when there is none. */
    public static byte[] loadRecord(String name)
    {
        File file = recordFile(name);
        if (!file.exists())
            return null;
        try
        {
            return readAll(new FileInputStream(file));
        }
        catch (IOException ex)
        {
            debugLog("record " + name + " not read: " + ex);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---- packs from the app's assets ----

    private static byte[] packData;
    private static int[] packOffsets, packLengths, packTypes;
    private static String packName;
    /** The data type of the pack entry read last. */
    public static int lastDataType;

    public static void openPack(String name)
    {
        if (name.equals(packName))
            return;
        packName = name;
        packData = readAsset(name);
        if (packData == null)
            return;
        int count = readShort(packData, 0);
        packOffsets = new int[count];
        packLengths = new int[count];
        packTypes = new int[count];
        int offset = 2 + count * 5;
        for (int i = 0; i < count; i++)
        {
            packTypes[i] = packData[2 + i * 5];
            packLengths[i] = readInt(packData, 3 + i * 5);
            packOffsets[i] = offset;
            offset += packLengths[i];
        }
    }

    static byte[] readAsset(String name)
    {
        try
        {
            return readAll(e.atW.getAssets().open(name.startsWith("/") ? name.substring(1) : name));
        }
        catch (IOException ex)
        {
            debugLog("no pack " + name);
            return null;
        }
    }

    /** Entry i of the open pack, null when the pack or the entry is not there. */
    public static byte[] readPackData(int i)
    {
        if (packData == null || i < 0 || i >= packOffsets.length)
            return null;
        lastDataType = packTypes[i];
        return Arrays.copyOfRange(packData, packOffsets[i], packOffsets[i] + packLengths[i]);
    }

    private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav", "audio/mpeg", "audio/amr", "audio/ogg" };

    /** The MIME type of a sound's data type. */
    public static String getMimeType(int type)
    {
        return MIME_TYPES[type];
    }

    // ---- texts ----

    /** The language getText reads. */
    public static int language;
    private static final HashMap<Integer, String[][]> texts = new HashMap<Integer, String[][]>();

    /** The text with this id (text pack * 4096 + index) in a language. */
    public static String getString(int id, int language)
    {
        String[][] packs = texts.get(language);
        if (packs == null)
        {
            byte[] data = readAsset("/text" + language);
            int count = data == null ? 0 : readShort(data, 0);
            packs = new String[count][];
            int offset = 2 + count * 5;
            for (int p = 0; p < count; p++)
            {
                int length = readInt(data, 3 + p * 5);
                try
                {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, length));
                    packs[p] = new String[in.readShort()];
                    for (int i = 0; i < packs[p].length; i++)
                        packs[p][i] = in.readUTF();
                }
                catch (IOException ex)
                {
                    throw new IllegalStateException("text pack " + p + " of language " + language, ex);
                }
                offset += length;
            }
            texts.put(language, packs);
        }
        return packs[id >> 12][id & 4095];
    }

    /** Text index of text pack pack, in the language set. */
    public static String getText(int pack, int index)
    {
        return getString(pack << 12 | index, language);
    }

    /** The number with its thousands grouped by commas, the same for every language: 12345 gives "12,345". */
    public static String formatNumber(long value, int language)
    {
        StringBuilder text = new StringBuilder(Long.toString(Math.abs(value)));
        for (int i = text.length() - 3; i > 0; i -= 3)
            text.insert(i, ',');
        return value < 0 ? "-" + text : text.toString();
    }

    /** The text with its parameter "{0}" replaced by the value. */
    public static String replaceParam(String text, String value)
    {
        return replaceParams(text, new String[] { value });
    }

    /** The text with its parameters "{0}", "{1}" ... replaced by the values. */
    public static String replaceParams(String text, String[] values)
    {
        for (int i = 0; i < values.length; i++)
            text = text.replace("{" + i + "}", values[i]);
        return text;
    }

    // ---- encoding ----

    /** The bytes mixed with the key's bytes; doing it twice gives the bytes back. */
    public static byte[] encrypt(byte[] data, String key, boolean withKey)
    {
        byte[] result = data.clone();
        byte[] keyBytes = key.getBytes();
        if (withKey && keyBytes.length > 0)
            for (int i = 0; i < result.length; i++)
                result[i] ^= keyBytes[i % keyBytes.length];
        return result;
    }

    public static byte[] decrypt(byte[] data, String key, boolean withKey)
    {
        return encrypt(data, key, withKey);
    }

    public static String encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws IOException
    {
        try
        {
            return Base64.decode(text, Base64.DEFAULT);
        }
        catch (IllegalArgumentException ex)
        {
            throw new IOException(ex);
        }
    }
}
