/*
 * Intercepts the splash page's link: URLs and starts a SplashLinkOpener thread for each one,
 * passing this handler so the opener can call openLink. Every other URL returns false, so the
 * WebView loads it itself.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//=========================================================================================================
//                                    CLASS LinkHandler
//=========================================================================================================
/**
 * The splash page's WebViewClient: a link: URL is resolved and opened on a worker thread
 * (SplashLinkOpener); other URLs load in the page.
 */
final class LinkHandler extends WebViewClient
{
    final SplashScreenActivity activity;

    //-------------------------------------------------------------------------
    LinkHandler(SplashScreenActivity activity) {
        this.activity = activity;
    }

    //-------------------------------------------------------------------------
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("link:")) {
            // The lookup runs on a new thread, and returning true stops the WebView from loading
            // the link: URL itself.
            new Thread(new SplashLinkOpener(this, url)).start();
            return true;
        }
        return false;
    }

    //-------------------------------------------------------------------------
    // open the link in the application that shows it
    final void openLink(String url) {
        try {
            // When no app can show the URL, the exception is caught and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

}//EOC
