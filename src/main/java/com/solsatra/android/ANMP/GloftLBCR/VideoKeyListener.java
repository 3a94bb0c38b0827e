/*
 * The back key during playback stops the video, restores mainLayout, drops the VideoView and
 * reports through the same errorCallback as a playback error.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.view.KeyEvent;
import android.view.View;

final class VideoKeyListener implements View.OnKeyListener {
	private VideoSetupTask task;
	
	VideoKeyListener(VideoSetupTask task) {
		this.task = task;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent e) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.task.jsInterface.videos.videoPlaying = false;
            this.task.jsInterface.videos.setContentView(this.task.jsInterface.videos.mainLayout);          
            this.task.jsInterface.videos.videoView.stopPlayback();
            this.task.jsInterface.videos.videoView = null;           
            this.task.jsInterface.videos.webView.loadUrl("javascript:" + this.task.errorCallback + "()");
            ret = true;
        }
        // Returns false for other keys, so the VideoView handles them as usual.
        return ret;
    }
}
