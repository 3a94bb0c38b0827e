package com.solsatra.android.GAND.GloftLCEF;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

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
        webView.loadUrl(getIntent().getDataString());
    }

    //-------------------------------------------------------------------------
    // Where a link: URL leads: the ad server answers a tracked link with a redirect, which is
    // asked for here (off the UI thread); null when there is none.
    String resolveLink(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link.replace("link:", "")).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            return location;
        } catch (IOException e) {
            return null;
        }
    }

}//EOC
