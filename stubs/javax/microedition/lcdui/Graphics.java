// Stand-in for the J2ME-on-Android runtime's Graphics (also seen under the obfuscated name ad),
// which this project does not ship: a drawing context over an android.graphics.Canvas.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Rect clip = new Rect();
    private final int textureId;
    private boolean clipped;

    public Graphics(Canvas canvas)
    {
        this.canvas = canvas;
        this.textureId = 0;
        paint.setAntiAlias(false);
        paint.setColor(0xFF000000);
        canvas.save();
        clip.set(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public Graphics(Bitmap target)
    {
        this(new Canvas(target));
    }

    /** A Graphics that draws into the GL texture with this id: no GL renderer here, so it keeps no pixels. */
    public Graphics(int textureId)
    {
        this.canvas = null;
        this.textureId = textureId;
    }

    public int getTextureId()
    {
        return textureId;
    }

    public Canvas getCanvas()
    {
        return canvas;
    }

    public void setColor(int rgb)
    {
        paint.setColor(0xFF000000 | rgb);
    }

    public void setARGBColor(int argb)
    {
        paint.setColor(argb);
    }

    public int getColor()
    {
        return paint.getColor() & 0xFFFFFF;
    }

    public Font getFont()
    {
        return new Font(paint);
    }

    public void setClip(int x, int y, int w, int h)
    {
        if (canvas == null)
            return;
        canvas.restore();
        canvas.save();
        clip.set(x, y, x + w, y + h);
        canvas.clipRect(clip);
        clipped = true;
    }

    public void clipRect(int x, int y, int w, int h)
    {
        if (canvas == null)
            return;
        if (!clip.intersect(x, y, x + w, y + h))
            clip.set(x, y, x, y);
        canvas.clipRect(clip);
        clipped = true;
    }

    public boolean hasClip()
    {
        return clipped;
    }

    public int getClipX()
    {
        return clip.left;
    }

    public int getClipY()
    {
        return clip.top;
    }

    public int getClipWidth()
    {
        return clip.width();
    }

    public int getClipHeight()
    {
        return clip.height();
    }

    public void fillRect(float x, float y, float w, float h)
    {
        if (canvas == null)
            return;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public void drawRect(float x, float y, float w, float h)
    {
        if (canvas == null)
            return;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public void drawLine(float x1, float y1, float x2, float y2)
    {
        if (canvas == null)
            return;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void drawOval(float x, float y, float w, float h, boolean fill)
    {
        if (canvas == null)
            return;
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawOval(new RectF(x, y, x + w, y + h), paint);
    }

    /** Draws a bitmap with its anchor point (MIDP anchor bits) at x, y. */
    public void drawBitmap(Bitmap bitmap, int x, int y, int anchor)
    {
        if (canvas == null)
            return;
        canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor), anchorY(y, bitmap.getHeight(), anchor), null);
    }

    public void drawRGB(int[] argb, int offset, int scanLength, int x, int y, int w, int h, boolean alpha)
    {
        if (canvas == null || w <= 0 || h <= 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, offset, scanLength, 0, 0, w, h);
        if (!alpha)
            bitmap.setHasAlpha(false);
        canvas.drawBitmap(bitmap, x, y, null);
        bitmap.recycle();
    }

    /**
     * Unlike MIDP's Graphics.drawString, which throws IllegalArgumentException for an illegal
     * anchor, this stub makes no anchor check: VCENTER centres the text on the font height, and
     * HCENTER wins over RIGHT when both are set.
     */
    public void drawString(String text, int x, int y, int anchor)
    {
        if (canvas == null)
            return;
        paint.setStyle(Paint.Style.FILL);
        Font font = getFont();
        int left = anchorX(x, font.stringWidth(text), anchor);
        int top = (anchor & BASELINE) != 0 ? y - font.getBaselinePosition() : anchorY(y, font.getHeight(), anchor);
        canvas.drawText(text, left, top + font.getBaselinePosition(), paint);
    }

    static int anchorX(int x, int w, int anchor)
    {
        if ((anchor & HCENTER) != 0)
            return x - w / 2;
        if ((anchor & RIGHT) != 0)
            return x - w;
        return x;
    }

    static int anchorY(int y, int h, int anchor)
    {
        if ((anchor & VCENTER) != 0)
            return y - h / 2;
        if ((anchor & BOTTOM) != 0)
            return y - h;
        return y;
    }
}
