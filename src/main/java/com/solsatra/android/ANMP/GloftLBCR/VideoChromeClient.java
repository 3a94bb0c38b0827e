/*
 * Chrome client for the video page's WebView that returns true for each console message, which
 * marks it as handled so the WebView does not log it.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class VideoChromeClient extends WebChromeClient {
	
	VideoChromeClient(AdServerVideos paramAdServer) { }
	
    @Override
	public final boolean onConsoleMessage(ConsoleMessage cm) {
        return true;
    }	
}
