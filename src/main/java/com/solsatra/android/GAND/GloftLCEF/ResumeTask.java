/*
 * Runs on the UI thread after KeyguardWaiter sees the lock screen gone: it resumes a playing
 * video, then resumes the WebView and calls its JavaScript onResume().
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.os.Build;

final class ResumeTask implements Runnable
{
    private KeyguardWaiter waiter;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    ResumeTask(KeyguardWaiter kw) {
        waiter = kw;
    }

    //-------------------------------------------------------------------------
    public final void run() {
        // Both checks matter because the error and back paths null videoView; any failure in
        // resume() is swallowed.
        if( waiter.videos.isPlayingVideo && waiter.videos.videoView != null ) {
            try {
                waiter.videos.videoView.resume();
            } catch (Exception ex) {
            }
        }

        if (waiter.videos.webView != null) {
            // WebView.onResume exists only from API 11, hence the version check; older devices
            // just get the JavaScript call.
            if (Build.VERSION.SDK_INT >= 11 /* HONEYCOMB */)
                waiter.videos.webView.onResume();
            waiter.videos.webView.loadUrl("javascript:onResume()");
        }
    }

}//EOC
