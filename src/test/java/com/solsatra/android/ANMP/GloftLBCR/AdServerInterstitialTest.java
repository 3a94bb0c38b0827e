/*
 * Drives the AdServerInterstitial activity under Robolectric. The activity loads its ad page from
 * AdManager.serverUrl, keeps its web view hidden until the page finishes, and turns each link the
 * page asks to load into an action chosen by the link's scheme. open starts it with language 1 and
 * game BFLL, and follow taps one link on a fresh activity and returns the intent it started. Tests
 * that need the page's content start the local ad server first.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebViewClient;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.solsatra.android.TestSupport.await;
import static com.solsatra.android.TestSupport.link;
import static com.solsatra.android.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class AdServerInterstitialTest
{
    private static AdServerInterstitial open()
    {
        // Language 1 becomes lang=DE in the page address, as the first test checks.
        Intent intent = new Intent().putExtra("lang", 1).putExtra("game_code", "BFLL");
        return Robolectric.buildActivity(AdServerInterstitial.class, intent).setup().get();
    }

    /** Follows the link on a new ad page, which must close; what it started, or null. */
    private static Intent follow(String url) throws Exception
    {
        AdServerInterstitial ad = open();
        // true means the client took the URL over instead of letting the web view load it.
        assertTrue(shadowOf(ad.webView).getWebViewClient().shouldOverrideUrlLoading(ad.webView, url));
        await(() -> ad.isFinishing() ? ad : null);
        // A closed ad has released its web view, so the field is null afterwards.
        assertNull(ad.webView);
        return shadowOf(ad).getNextStartedActivity();
    }

    @Test
    public void theAdPageComesFromTheServerAndShowsOnlyWhenItLoaded() throws Exception
    {
        startServer();
        AdServerInterstitial ad = open();
        String page = shadowOf(ad.webView).getLastLoadedUrl();
        assertEquals(AdManager.serverUrl + "interstitial?game_code=BFLL&lang=DE", page);
        WebViewClient client = shadowOf(ad.webView).getWebViewClient();
        assertEquals(View.INVISIBLE, ad.webView.getVisibility());
        // The view stays INVISIBLE until this callback runs.
        client.onPageFinished(ad.webView, page);
        assertEquals(View.VISIBLE, ad.webView.getVisibility());

        // other addresses load in the page
        assertTrue(client.shouldOverrideUrlLoading(ad.webView, page + "&more"));
        assertEquals(page + "&more", shadowOf(ad.webView).getLastLoadedUrl());
        assertFalse(ad.isFinishing());

        // a failed load closes the ad
        client.onReceivedError(ad.webView, -2, "host not found", page);
        client.onPageFinished(ad.webView, page);
        await(() -> ad.isFinishing() ? ad : null);
    }

    @Test
    public void eachLinkOfTheAdPageDoesWhatItsSchemeSays() throws Exception
    {
        startServer();
        // The English page is fetched directly so that the tests can take their links from it.
        String page = DeviceInfo.httpGet(AdManager.serverUrl + "interstitial?game_code=BFLL&lang=EN");
        // exit: and goto: links close the ad without starting another activity.
        assertNull(follow(link(page, "exit:")));
        assertNull(follow(link(page, "goto:")));
        // Each of these four kinds of link is opened as an ACTION_VIEW whose data is the unchanged
        // URL.
        for (String url : new String[] {link(page, "market://"), link(page, "amzn://"), link(page, "vnd.youtube:"), link(page, AdManager.serverUrl + "redir/")})
        {
            Intent view = follow(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // A link: URL is viewed with its prefix removed, so link:X starts ACTION_VIEW with data X.
        assertEquals("http://localhost:18080/ads/splash?lang=EN", follow("link:http://localhost:18080/ads/splash?lang=EN").getDataString());

        // play: starts the installed application of the package, its query dropped
        assertNull(follow("play:com.other.game"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.other.game";
        info.activityInfo.name = "com.other.game.Main";
        // Before this entry exists, play: finds no launcher for the package, starts nothing and
        // only closes. open() is called here only to reach the package manager, and the entry
        // answers the MAIN/LAUNCHER query for com.other.game.
        shadowOf(open().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), info);
        // The package is matched without its ?from=ad query, since the entry was registered for
        // the bare package name.
        assertEquals("com.other.game", follow("play:com.other.game?from=ad").getComponent().getPackageName());

        // skt: without the T store says so, then closes
        assertNull(follow(link(page, "skt:")));
        assertEquals("T store application not installed...", ShadowToast.getTextOfLatestToast());
    }
}
