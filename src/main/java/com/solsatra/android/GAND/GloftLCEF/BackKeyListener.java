/*
 * Handles the back key while a PageFragment video is shown: it clears the playing flag, swaps the
 * main view back in, stops and drops the VideoView, and calls the page's error callback in the
 * WebView.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener
{
    private PageFragment setup;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    BackKeyListener(PageFragment pg) {
        setup = pg;
    }

    //-------------------------------------------------------------------------
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the key code is checked, not the action; returning true consumes the back key so
        // the activity does not also handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setup.jsInterface.videos.isPlayingVideo = false;
            setup.jsInterface.videos.setContentView(setup.jsInterface.videos.mainView);
            setup.jsInterface.videos.videoView.stopPlayback();
            setup.jsInterface.videos.videoView = null;

            // Back is reported through errorCallback rather than completionCallback; with
            // errorCallback "onFail" this loads "javascript:onFail()".
            setup.jsInterface.videos.webView.loadUrl("javascript:" + setup.errorCallback + "()");
            result = true;
        }
        return result;
    }

}//EOC
