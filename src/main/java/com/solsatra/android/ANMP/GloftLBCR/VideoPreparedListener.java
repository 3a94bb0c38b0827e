/*
 * When the stream is prepared, dismisses the loading dialog and starts the VideoView that
 * VideoSetupTask created.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private VideoSetupTask task;
	private ProgressDialog dialog;
	
    VideoPreparedListener(VideoSetupTask task, ProgressDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

	public final void onPrepared(MediaPlayer mp) {	
        // The dialog is cancelable, so the user may already have closed it.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.task.jsInterface.videos.videoView.start();
    }		
}
