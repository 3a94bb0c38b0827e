/*
 * WebView that hands key presses and releases to the AdServerInterstitial before the input method
 * sees them.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

final class KeyWebView extends WebView {
	
	private AdServerInterstitial ad;
	
    public KeyWebView(AdServerInterstitial ad, Context context) {
    	super(context);
    	this.ad = ad;
    }
    
	public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
           this.ad.onKeyDown(event.getKeyCode(), event);
        else if (event.getAction() == KeyEvent.ACTION_UP)
           this.ad.onKeyUp(event.getKeyCode(), event);
       // The ad's onKeyDown and onKeyUp results are ignored, and every event continues through the
       // normal WebView dispatch.
       return super.dispatchKeyEventPreIme(event);
	}	
}
