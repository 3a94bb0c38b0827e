/*
 * Logs a marker, sleeps two seconds while ignoring any exception, then sets gameState.startTime
 * and reports result 12. startTime is assigned before setResult is called.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 *  Reports the silent IAP as ready after a short delay.
 */
final class SilentIapReadyTask implements java.lang.Runnable
{
  private final GameState gameState;
	
	SilentIapReadyTask( GameState gameState ) {
		this.gameState = gameState;
	}
	
	@Override
	public final void run() {
		GLLib.debugLog("\n\n **************** IAP_SILENT_READY ****************\n\n");
		
		try {
			Thread.sleep( 2000L );
		} catch (Exception e) {

		}
		
		this.gameState.startTime = GLLib.getCurrentTime();		
		this.gameState.setResult( 12 );
	}
}
