/*
 * Runs the game only once per process. The first startApp records this instance, sets up the
 * in-app purchase controller and builds the GameState. Every later startApp just shows that same
 * GameState again.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * The game's MIDlet: the runtime starts it, and it creates the game, which is its canvas.
 */
public final class GloftLBCR extends javax.microedition.c.e
{
    public static GloftLBCR midlet;
    public static GameState gameState;
    /** Set when a new game replaces the running one. */
    public static boolean stateChanged;

    protected void startApp()
    {
        // Because of this null check, a repeated startApp reuses the existing game rather than
        // creating a second one.
        if (gameState == null)
        {
            midlet = this;
            com.solsatra.android2d.iap.IapController.init(atW, false, com.solsatra.android.wrapper.WrapperConfig.gameCode, false, false, 0, false, "google", false, false, false, false, 0, false, false, false, false, false, this, false);
            gameState = new GameState();
        }
        setCurrent(gameState);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
