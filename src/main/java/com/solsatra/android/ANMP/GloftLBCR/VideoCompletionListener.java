/*
 * When playback ends, dismisses the loading dialog if it is still up and clears videoPlaying. It
 * puts mainLayout back in place of the video layout and calls the page's completion function.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private VideoSetupTask task;
	private ProgressDialog dialog;
	
    VideoCompletionListener(VideoSetupTask task, ProgressDialog progress) {
        this.task = task;
        this.dialog = progress;
    }
	
	public final void onCompletion(MediaPlayer mp) {
        if (this.dialog.isShowing()) {
        	this.dialog.dismiss();
        }
        this.task.jsInterface.videos.videoPlaying = false;
        this.task.jsInterface.videos.setContentView(this.task.jsInterface.videos.mainLayout);    
        // With completionCallback "onDone", this loads "javascript:onDone()". Unlike the error and
        // back-key paths, videoView stays set.
        this.task.jsInterface.videos.webView.loadUrl("javascript:" + this.task.completionCallback + "()");
    }		
}
