/*
 * Tests AdServerVideos, the activity that shows the game's video page and plays a video when the
 * page calls JSInterface.playVideo. The video fills videoLayout while videoPlaying is true. When
 * the video ends, fails or is left with Back, mainLayout is restored as the content view's first
 * child and the page is sent a javascript: call to the function named for that outcome. Resuming
 * is held back while the keyguard is in restricted input mode and is done by a KeyguardWaitThread
 * once that mode is lifted, so every test opens the activity locked.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import static com.solsatra.android.TestSupport.await;
import static com.solsatra.android.TestSupport.link;
import static com.solsatra.android.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class AdServerVideosTest
{
    private static final String VIDEO = AdManager.serverUrl + "video/BFLL.mp4";

    private ActivityController<AdServerVideos> controller;
    private AdServerVideos videos;

    private static void lock(boolean locked)
    {
        // The shadow KeyguardManager's restricted input mode is the lock the activity's resume
        // waits on; true means locked.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    /** Opens the video page (German) with the screen locked, so no resume runs until unlocked. */
    private void open()
    {
        lock(true);
        controller = Robolectric.buildActivity(AdServerVideos.class, new Intent().putExtra("lang", 1).putExtra("game_code", "BFLL")).setup();
        videos = controller.get();
    }

    /**
     * The arguments are the video URL, the page's error and completion function names, and an
     * empty last string. The two names come back as javascript:onVideoError() and
     * javascript:onVideoComplete().
     */
    private void play()
    {
        ((AdServerVideos.JSInterface) shadowOf(videos.webView).getJavascriptInterface("JSInterface")).playVideo(VIDEO, "onVideoError", "onVideoComplete", "");
    }

    /**
     * Confirms the activity is back on the page and that the given script was the last URL loaded
     * into it.
     */
    private void assertPageShownWithCall(String script)
    {
        assertFalse(videos.videoPlaying);
        assertSame(videos.mainLayout, ((ViewGroup) videos.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(script, shadowOf(videos.webView).getLastLoadedUrl());
    }

    @Test
    public void theVideoPagePlaysItsVideoAndCallsThePageBackWhenItEnds() throws Exception
    {
        open();
        String page = shadowOf(videos.webView).getLastLoadedUrl();
        // Language 1 gives lang=DE, and the device id is passed as user.
        assertEquals(AdManager.serverUrl + "videos?game_code=BFLL&lang=DE&user=" + DeviceInfo.getDeviceId(), page);

        play();
        assertTrue(videos.videoPlaying);
        assertSame(videos.videoView.getParent(), videos.videoLayout);
        ShadowVideoView video = shadowOf(videos.videoView);
        assertEquals(VIDEO, video.getVideoURIString());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog uses the German string, which matches language 1.
        assertEquals(videos.getString(R.string.ADS_LOADING_DE), shadowOf((ProgressDialog) loading).getMessage());

        video.getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertPageShownWithCall("javascript:onVideoComplete()");

        // a video that fails, or is left with Back, calls the page's error function
        play();
        // Returning true means the activity handled the error itself. The video view is then
        // dropped, so the next play() creates a new one.
        assertTrue(shadowOf(videos.videoView).getOnErrorListener().onError(null, 1, 0));
        assertPageShownWithCall("javascript:onVideoError()");
        assertNull(videos.videoView);
        play();
        // Back is consumed by the video view and ends the video the same way an error does.
        assertTrue(videos.videoView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertPageShownWithCall("javascript:onVideoError()");
        assertNull(videos.videoView);
        lock(false);
    }

    @Test
    public void theVideoAndThePageResumeOnceTheScreenIsUnlocked() throws Exception
    {
        open();
        play();
        ShadowVideoView video = shadowOf(videos.videoView);
        video.getOnPreparedListener().onPrepared(null);
        // The pause reaches the web view at once, while the resume is left to the wait thread.
        controller.pause().resume();
        ShadowWebView page = shadowOf(videos.webView);
        assertTrue(page.wasOnPauseCalled());
        // the wait thread found the screen locked and waits: nothing resumed
        await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof KeyguardWaitThread && t.getState() == Thread.State.TIMED_WAITING));
        // Playback is still in START, the state onPrepared left it in, because nothing has resumed
        // it.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(page.wasOnResumeCalled());

        lock(false);
        // The resume happens on the wait thread, so the test polls until it shows.
        await(() -> page.wasOnResumeCalled() ? page : null);
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        // The resumed page is also told through a call to its onResume function.
        assertEquals("javascript:onResume()", page.getLastLoadedUrl());
    }

    @Test
    public void thePageOpensItsLinksWhereTheyLeadAndAFailedPageLeaves() throws Exception
    {
        startServer();
        // The screen is unlocked at once, since this test needs no held resume.
        open();
        lock(false);
        WebViewClient client = shadowOf(videos.webView).getWebViewClient();
        String page = "http://localhost:18080/ads/videos?game_code=BFLL&lang=DE";
        // The page's link: link is handed off to another activity instead of being loaded in the
        // web view.
        assertTrue(client.shouldOverrideUrlLoading(videos.webView, link(DeviceInfo.httpGet(page), "link:")));
        // The start is awaited because it may come after shouldOverrideUrlLoading has returned.
        assertEquals("http://localhost:18080/ads/splash?lang=DE", await(() -> shadowOf(videos).getNextStartedActivity()).getDataString());
        // The page's own address is left for the web view to load.
        assertFalse(client.shouldOverrideUrlLoading(videos.webView, page));

        client.onReceivedError(videos.webView, -2, "host not found", page);
        Dialog error = ShadowDialog.getLatestDialog();
        // The message is the German network error, which matches language 1.
        assertEquals(videos.getString(R.string.ADS_NETERROR_DE), shadowOf((android.app.AlertDialog) error).getMessage());
        // Dismissing the dialog with Back ends the activity.
        error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(videos.isFinishing());
    }
}
