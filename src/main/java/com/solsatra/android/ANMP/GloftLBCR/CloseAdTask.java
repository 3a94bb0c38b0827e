/*
 * Tears down the interstitial's WebView and layout, then finishes the activity. Teardown
 * exceptions are swallowed so that finish() is still reached.
 */
package com.solsatra.android.ANMP.GloftLBCR;

final class CloseAdTask implements Runnable {
	
	private AdServerInterstitial ad;
    
	CloseAdTask(AdServerInterstitial ad) {
    	this.ad = ad;
    }
    
    public final void run() {
        try {
            ad.webView.destroy();
            ad.setWebView(null);
            ad.mainLayout.removeAllViews();
        } catch (Exception e) { }    
        System.gc();
        this.ad.finish();
    }
}
