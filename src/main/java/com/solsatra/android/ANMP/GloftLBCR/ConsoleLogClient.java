/*
 * Chrome client for the interstitial's WebView that takes console messages, each with its line and
 * source location, and formats them into a local debug string.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.webkit.WebChromeClient;

final class ConsoleLogClient extends WebChromeClient {
	ConsoleLogClient(AdServerInterstitial paramAdServer) { }
	
	public final void onConsoleMessage(String msg, int line, String location) {
		String debug = "data/ADS_SERVER/src_preprocess\\adserver\\AdServerInterstitial.java: 328 : " + msg + " -- From line " + line + " of " + location;
	}
}
