package com.solsatra.android.ANMP.GloftLBCR;

import android.app.KeyguardManager;
import android.content.Context;

final class KeyguardWaitThread extends Thread {
	
	final AdServerVideos videos;
	
	KeyguardWaitThread(AdServerVideos videos) {
		this.videos = videos;
	}
	
	public final void run() {
		KeyguardManager km = (KeyguardManager) this.videos.getSystemService(Context.KEYGUARD_SERVICE);
		// Polls every 100 ms until the keyguard no longer restricts input, then hands the resume
		// to the UI thread.
		while (km.inKeyguardRestrictedInputMode()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
		}
		videos.runOnUiThread(new ResumeVideoTask(this));
	}
}
