// Stand-in for the J2ME-on-Android runtime's Font, which this project does not ship: the metrics
// of the system font a Graphics draws text with.
package javax.microedition.lcdui;

import android.graphics.Paint;

public class Font
{
    private final Paint paint;

    Font(Paint paint)
    {
        this.paint = paint;
    }

    public int getHeight()
    {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    public int getBaselinePosition()
    {
        return -paint.getFontMetricsInt().ascent;
    }

    public int stringWidth(String text)
    {
        return (int) Math.ceil(paint.measureText(text));
    }
}
