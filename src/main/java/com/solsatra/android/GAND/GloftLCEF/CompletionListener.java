/*
 * Runs when a PageFragment video plays to the end: it dismisses the loading dialog if it is still
 * up, clears the playing flag, restores the main view and calls the page's completion callback in
 * the WebView.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{
    private PageFragment setup;
    private ProgressDialog dialog;

    //-------------------------------------------------------------------------
    //  constructors
    //-------------------------------------------------------------------------
    CompletionListener(PageFragment s, ProgressDialog progressDlg) {
        setup = s;
        dialog = progressDlg;
    }

    //-------------------------------------------------------------------------
    public final void onCompletion(MediaPlayer mp) {
        // The guard skips the dismiss when PreparedListener or the user has already closed the
        // dialog, which is cancelable.
        if( dialog.isShowing() )
            dialog.dismiss();

        setup.jsInterface.videos.isPlayingVideo = false;
        setup.jsInterface.videos.setContentView(setup.jsInterface.videos.mainView);
        setup.jsInterface.videos.webView.loadUrl("javascript:" + setup.completionCallback + "()");
    }

}//EOC
