/*
 * On a playback error, dismisses the loading dialog if needed and restores mainLayout. It drops
 * the VideoView reference and calls the page's error function named by VideoSetupTask.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	private VideoSetupTask task;
	private ProgressDialog dialog;
	
	VideoErrorListener(VideoSetupTask task, ProgressDialog progress) {
		this.task = task;
		this.dialog = progress;
	}
	
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		if (this.dialog.isShowing())
			this.dialog.dismiss();
		
        this.task.jsInterface.videos.videoPlaying = false;
        this.task.jsInterface.videos.setContentView(this.task.jsInterface.videos.mainLayout);  
        this.task.jsInterface.videos.videoView = null;
        
        task.jsInterface.videos.webView.loadUrl("javascript:" + this.task.errorCallback + "()");
		// Returning true stops MediaPlayer from also calling the completion listener, so the page
		// receives only the error callback.
		return true; // handled
	}	
}
