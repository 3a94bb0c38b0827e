/*
 * Runs on the UI thread once KeyguardWaitThread sees the keyguard lift. It resumes the VideoView
 * only while a video is playing, then resumes the WebView and calls the page's JavaScript
 * onResume().
 */
package com.solsatra.android.ANMP.GloftLBCR;

final class ResumeVideoTask implements Runnable {
	private KeyguardWaitThread thread;
	
	ResumeVideoTask(KeyguardWaitThread thread) {
		this.thread = thread;
	}
	
	public final void run() {
		if (this.thread.videos.videoPlaying) {
            if (thread.videos.videoView != null) {
                try {
                    thread.videos.videoView.resume();                     
                } catch (Exception e) { }
            }
        }
        if (thread.videos.webView != null) {
            // WebView.onResume() exists from API 11, so older devices skip it but still get the
            // JavaScript call.
            if (android.os.Build.VERSION.SDK_INT >= 11)
                thread.videos.webView.onResume();
            thread.videos.webView.loadUrl("javascript:onResume()");
        }
	}
}
