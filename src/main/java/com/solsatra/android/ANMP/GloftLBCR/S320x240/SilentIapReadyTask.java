package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Runnable run when the silent in-app purchase initialization is ready.
 *
 * <p>Logs an IAP_SILENT_READY message, sleeps 2 seconds, then records
 * the IAP ready timestamp on the game state and sets the result.</p>
 *
 * @see GameState#iapReadyTime
 */
final class SilentIapReadyTask implements Runnable
{
    /** Reference to the enclosing GameState instance. */
    private final GameState state;

    SilentIapReadyTask(GameState gameInstance)
    {
        state = gameInstance;
    }

    @Override
    public final void run()
    {
        GLLib.debugLog("\n\n **************** IAP_SILENT_READY ****************\n\n");
        try
        {
            Thread.sleep(2000L);
        } catch (Exception _ex)
        {
        }
        // Taken after the 2 s sleep, so it is at least 2 s later than the moment run started. An
        // interrupted sleep is ignored.
        state.iapReadyTime = GLLib.currentTimeMillis();
        state.setResult(12);
    }
}
