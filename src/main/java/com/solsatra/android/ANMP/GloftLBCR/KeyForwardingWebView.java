/*
 * Web view that, before input-method handling, routes gamepad A, B, X, Y, L1, R1, start and select
 * to the AdServerVideos key handlers and leaves all other keys to the normal WebView path.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

final class KeyForwardingWebView extends WebView
{
	private AdServerVideos videos;

	public KeyForwardingWebView(AdServerVideos videos, Context context)
	{
		super(context);
		this.videos = videos;
	}

	public final boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		boolean handled = true;
		// gamepad buttons go to the activity before the web view sees them
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.videos.onKeyDown(event.getKeyCode(), event);
				break;
			}
			else
			{
				// Any other action on these buttons, such as ACTION_MULTIPLE, is dropped but still
				// reported as handled.
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					this.videos.onKeyUp(event.getKeyCode(), event);
				}
				break;
			}
		default:
			// The handled result here comes from WebView's own pre-IME dispatch.
			handled = super.dispatchKeyEventPreIme(event);
		}
		return handled;
	}
}
