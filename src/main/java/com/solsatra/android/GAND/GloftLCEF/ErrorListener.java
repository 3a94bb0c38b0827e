/*
 * Handles a playback failure of a PageFragment video by closing the loading dialog, clearing the
 * playing flag, restoring the main view, dropping the VideoView reference and calling the page's
 * error callback.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener
{
    private PageFragment setup;
    private ProgressDialog dialog;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    ErrorListener(PageFragment pg, ProgressDialog pd) {
        setup = pg;
        dialog = pd;
    }

    //-------------------------------------------------------------------------
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (dialog.isShowing())
            dialog.dismiss();

        setup.jsInterface.videos.isPlayingVideo = false;
        setup.jsInterface.videos.setContentView(setup.jsInterface.videos.mainView);
        setup.jsInterface.videos.videoView = null;

        setup.jsInterface.videos.webView.loadUrl("javascript:" + setup.errorCallback + "()");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // CompletionListener and the completion callback is not run as well.
        return true;
    }

}//EOC
