/*
 * Checks how SplashScreenActivity's WebViewClient routes links. The activity is started with a
 * page from the local server as its intent data and loads that page in its webView. A "link:"
 * address is taken from the WebView and resolved off the main thread, and the Activity it then
 * starts is awaited on the looper. Any other address stays in the WebView.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solsatra.android.TestSupport.await;
import static com.solsatra.android.TestSupport.link;
import static com.solsatra.android.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class SplashScreenActivityTest
{
    @Test
    public void theSplashPageOpensItsLinksWhereTheyLead() throws Exception
    {
        startServer();
        String page = "http://localhost:18080/ads/splash?lang=EN";
        // The page arrives as the intent's data. The first assertion shows it is what the webView
        // loads.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        assertEquals(page, shadowOf(splash.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(splash.webView).getWebViewClient();

        // the page's tracked link is resolved on a worker thread and opens where it redirects
        assertTrue(client.shouldOverrideUrlLoading(splash.webView, link(DeviceInfo.httpGet(page), "link:")));
        // The Intent appears only after the worker's redirect lookup, so await keeps the looper
        // running until one has been started. Its data is the redirect's target, here the page
        // itself.
        Intent opened = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());

        // a link that does not redirect opens as it is
        String plain = "http://localhost:18080/ads/splash?lang=DE";
        assertTrue(client.shouldOverrideUrlLoading(splash.webView, "link:" + plain));
        // Without a redirect the address after "link:" is opened as it stands.
        assertEquals(plain, await(() -> shadowOf(splash).getNextStartedActivity()).getDataString());

        // other addresses load in the page
        assertFalse(client.shouldOverrideUrlLoading(splash.webView, plain));
    }
}
