/*
 * Logs a marker and waits two seconds, then stamps owner.silentReadyTime and reports result 12; an
 * interrupted sleep still reaches both steps.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class IapSilentReadyTask implements Runnable {

    private final GameState owner;

    IapSilentReadyTask(GameState gamestate) {
        owner = gamestate;
    }
    
	public final void run() {
        GLLib.debugLog("\n\n **************** IAP_SILENT_READY ****************\n\n");
        
        try {
            Thread.sleep(2000L);
        } catch (Exception exception) {
        }
        
        owner.silentReadyTime = GLLib.getCurrentTime();
        owner.setResult(12);
	}
}
