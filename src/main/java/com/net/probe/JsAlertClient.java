package com.net.probe;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsAlertClient extends WebChromeClient {
	private final String TAG = JsAlertClient.class.getName();

	private MessageListener listener = null;

	public JsAlertClient(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// The alert text goes to the listener instead of a dialog. Confirming and returning true
		// marks the alert handled.
		listener.onMessage(message);
		result.confirm();
		return true;
	}
}
