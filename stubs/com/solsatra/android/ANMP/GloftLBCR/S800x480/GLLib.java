// Stand-in for the game engine library GLLib, which this project does not ship: the canvas the
// game class extends, with the frame clock and the frame's Graphics. The rest of the engine's
// members come with the engine issue.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.os.SystemClock;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.c;

public abstract class GLLib extends c
{
    public static GLLib instance;
    /** The Graphics of the frame being painted. */
    public static Graphics graphics;
    /** Milliseconds of the last frame. */
    public static int frameTime;
    public static int frameCounter;
    private static long lastFrame;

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
}
