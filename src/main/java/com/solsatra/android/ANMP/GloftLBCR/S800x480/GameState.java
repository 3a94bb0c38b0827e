package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

/**
 * The game's main class: the canvas the runtime drives, one update and one paint a frame.
 */
public final class GameState extends GLLib
{
    /** Frames the loading screen lasts. */
    static final int LOADING_FRAMES = 30;

    public static int loadingStep;

    protected void update()
    {
        if (loadingStep < LOADING_FRAMES)
            loadingStep++;
    }

    protected void draw(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0x404040);
        g.fillRect(w / 4, h - 40, w / 2, 12);
        g.setColor(0x40C040);
        g.fillRect(w / 4, h - 40, w / 2 * loadingStep / LOADING_FRAMES, 12);
    }
}
