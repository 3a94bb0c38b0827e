package com.solsatra.android.GAND.GloftLCEF;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class SplashScreenActivityTest
{
    /** Starts the stand-in server; another run may hold its port for a moment. */
    public static void startServer() throws Exception
    {
        for (int i = 0;; i++)
            try
            {
                StandInServer.start();
                return;
            }
            catch (IOException ex)
            {
                if (i == 600)
                    throw ex;
                Thread.sleep(200);
            }
    }

    /** Runs the main looper until what is awaited turns up (work of other threads posts to it). */
    public static <T> T await(Callable<T> what) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.call();
            if (value != null)
                return value;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The first href of the page that starts with prefix. */
    public static String link(String page, String prefix)
    {
        Matcher matcher = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        assertTrue(prefix, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void theSplashPageOpensItsLinksWhereTheyLead() throws Exception
    {
        startServer();
        String page = "http://localhost:18080/ads/splash?lang=EN";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        assertEquals(page, shadowOf(splash.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(splash.webView).getWebViewClient();

        // the page's tracked link is resolved on a worker thread and opens where it redirects
        assertTrue(client.shouldOverrideUrlLoading(splash.webView, link(DeviceInfo.httpGet(page), "link:")));
        Intent opened = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());

        // a link that does not redirect opens as it is
        String plain = "http://localhost:18080/ads/splash?lang=DE";
        assertTrue(client.shouldOverrideUrlLoading(splash.webView, "link:" + plain));
        assertEquals(plain, await(() -> shadowOf(splash).getNextStartedActivity()).getDataString());

        // other addresses load in the page
        assertFalse(client.shouldOverrideUrlLoading(splash.webView, plain));
    }
}
