/*
 * Starts a PageFragment video once MediaPlayer has prepared it, first closing the loading dialog
 * if it is still showing.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener
{
    private PageFragment setup;
    private ProgressDialog dialog;

    //-------------------------------------------------------------------------
    //  constructors
    //-------------------------------------------------------------------------
    PreparedListener(PageFragment s, ProgressDialog progressDlg) {
        setup = s;
        dialog = progressDlg;
    }

    //-------------------------------------------------------------------------
    public final void onPrepared(MediaPlayer mp) {
        if( dialog.isShowing() )
            dialog.dismiss();
        // Starts through the VideoView held on jsInterface.videos rather than the MediaPlayer
        // argument, so it plays whichever VideoView that field holds at this moment.
        setup.jsInterface.videos.videoView.start();
    }

}//EOC
