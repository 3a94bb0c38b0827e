/*
 * Chrome client for the AdServerVideos WebView that silences JavaScript console messages and
 * otherwise keeps default behaviour; the constructor argument is not stored.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

//=========================================================================================================
//                                    CLASS VideoChromeClient
//=========================================================================================================
final class VideoChromeClient extends WebChromeClient
{
    VideoChromeClient(AdServerVideos vvideoAdActivity) {
    }

    //-------------------------------------------------------------------------
    // ignore javascript console messages
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks each message as consumed, so WebView does not log it.
        return true;
    }

}//EOC
