/*
 * Chrome client for the splash WebView that differs from the default only by dropping JavaScript
 * console messages; the constructor keeps nothing from its argument.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

//=========================================================================================================
//                                    CLASS SplashChromeClient
//=========================================================================================================
final class SplashChromeClient extends WebChromeClient
{
	SplashChromeClient(SplashScreenActivity splasScreenActivity) {
	}
	
	//-------------------------------------------------------------------------
	// ignore javascript console messages
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true tells WebView the message was handled, so it is not logged.
		return true;
	}
	
}//EOC
