/*
 * Touch listener that darkens an ImageButton while pressed and, on a release inside its bounds,
 * clears videoPlaying, restores the main layout and runs the page's error callback in the web
 * view. It reaches the video screen through the VideoSetupTask's jsInterface and casts every view
 * to ImageButton.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class TouchHighlightListener implements View.OnTouchListener
{
	private VideoSetupTask host;

	TouchHighlightListener(VideoSetupTask videoSetupTask)
	{
		this.host = videoSetupTask;
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{
		boolean consumed = false;
		float x = motionevent.getX();
		float y = motionevent.getY();
		switch (motionevent.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			// keep the highlight only while the finger stays over the button
			if (!(x < 0f) && !(x > (float) view.getWidth()) && !(y < 0f) && !(y > (float) view.getHeight()))
			{
				((ImageButton) view).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			}
			else
			{
				((ImageButton) view).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			}
			consumed = true;
			break;
		// Alpha 100 black drawn with SRC_ATOP dims only the button's opaque pixels.
		case MotionEvent.ACTION_DOWN:
			((ImageButton) view).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			consumed = true;
			break;
		case MotionEvent.ACTION_UP:
			// released over the button: leave the video and call the page's callback
			if (!(x < 0f) && !(x > (float) view.getWidth()) && !(y < 0f) && !(y > (float) view.getHeight()))
			{
				this.host.jsInterface.videos.videoPlaying = false;
				this.host.jsInterface.videos.setContentView(this.host.jsInterface.videos.mainLayout);
				// With errorCallback "onErr" this loads "javascript:onErr()", calling that page
				// function with no arguments.
				this.host.jsInterface.videos.webView.loadUrl((new StringBuilder("javascript:")).append(this.host.errorCallback).append("()")
				        .toString());
			}
			else
			{
				((ImageButton) view).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			}
			consumed = true;
			break;
		}
		// Other actions, such as ACTION_CANCEL, return false and leave any tint in place.
		return consumed;
	}
}
