/*
 * Routes navigation inside the interstitial's WebView by URL prefix. Each recognised scheme
 * triggers an action on the AdServerInterstitial and closes it, and any other URL is loaded into
 * the same WebView. onReceivedError marks the current load as failed, and onPageFinished then
 * either closes the ad or shows the WebView.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    final AdServerInterstitial ad;
    /**
     * Set by onReceivedError and read and cleared in onPageFinished, so one failed load closes the
     * ad once.
     */
    private boolean errorOccurred = false;

    AdWebViewClient(AdServerInterstitial ad) {
        this.ad = ad;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.errorOccurred) {
            this.ad.close();
        } else {
        	try {
        		view.setVisibility( View.VISIBLE );
        	} catch (Exception e) { }
        }
        // Cleared after every finished page so the next load starts without the old failure.
        this.errorOccurred = false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) { }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.errorOccurred = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load rather than continuing it.
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {    	
        if (url.startsWith("exit:")) {
            this.ad.close();            
        } else if (url.startsWith("play:")) {
        	// Trace: "play:promo?src=x" splits at "?" to "play:promo", and removing the prefix
        	// leaves "promo".
        	this.ad.startPlay(url.split("[?]")[0].replace("play:", ""));
            this.ad.close();                        
        } else if (url.startsWith("goto:")) {
            AdManager.launchGame(url.replace("goto:", ""));
            this.ad.close();        	
        } else if (url.startsWith("link:")) {
        	this.ad.launchBrowser(url.replace("link:", ""));
            this.ad.close();
        } else if (url.startsWith("market://")) {
        	this.ad.openMarket(url);
            this.ad.close();
        } else if (url.startsWith("amzn://")) {
        	this.ad.launchBrowser(url);
            this.ad.close();
        } else if (url.startsWith("vnd.youtube:")) {
        	this.ad.openYoutube(url);
            this.ad.close();
        } else if (url.startsWith("skt:")) {            
             // The store lookup runs on a new thread, and StoreLaunchTask closes the ad itself, so
             // there is no close() here.
             new Thread(new StoreLaunchTask(this, url)).start();
        } else if (url.startsWith(AdManager.serverUrl + "redir/") && url.contains("from=") && !url.contains("t=bundle") && !url.contains("op=SKTS")) {
        	this.ad.launchBrowser(url);
            this.ad.close();
        } else {
        	// Load page manually.   
            view.loadUrl(url);
        }
        // Always returns true, so the WebView never navigates by itself; the else branch does that
        // by hand.
        return true;
    }
}
