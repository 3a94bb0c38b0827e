/*
 * Shows a full-screen WebView loaded with the intent's data URL. JavaScript is on, a chrome client
 * is set, LinkHandler handles navigation, and a listener takes long presses. resolveLink lets the
 * link handling ask AdServerVideos where a link: URL leads.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solsatra.android.ANMP.GloftLBCR.AdServerVideos;

/**
 * The splash page: the web page the intent names, full screen. Long presses do nothing and its
 * link: URLs open outside the app (LinkHandler).
 */
public class SplashScreenActivity extends Activity
{
    WebView webView;

    //-------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new SplashChromeClient(this));
        webView.setWebViewClient(new LinkHandler(this));
        webView.setOnLongClickListener(new ConsumeLongClickListener(this));
        setContentView(webView);
        // The clients and the listener are set before loading, so the first page's links already
        // go through LinkHandler.
        webView.loadUrl(getIntent().getDataString());
    }

    //-------------------------------------------------------------------------
    // Where a link: URL leads, asked as the video page asks it (off the UI thread); null when there is none.
    String resolveLink(String link) {
        return AdServerVideos.resolveLink(link);
    }

}//EOC
