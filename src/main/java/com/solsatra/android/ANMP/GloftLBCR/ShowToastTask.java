/*
 * Shows the message as a short toast (0 is Toast.LENGTH_SHORT) over the interstitial. Toasts need
 * a looper thread, so this runs on the UI thread.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.widget.Toast;

final class ShowToastTask implements Runnable {
	
	private AdServerInterstitial ad;
	private String message;
	
    ShowToastTask(AdServerInterstitial ad, String msg) {
    	this.ad = ad;
    	this.message = msg;
    }
    
    public final void run() {
    	Toast.makeText(ad, this.message, 0).show();
    }
}
