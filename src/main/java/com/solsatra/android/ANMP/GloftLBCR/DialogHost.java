/*
 * Routes the video page's navigation. A link: URL is claimed and handed to a new thread, because
 * resolving it makes a blocking request; any other URL loads in the view as usual. A load error
 * pops up a dialog in the page's language whose OK finishes the activity.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The video page's WebViewClient: link: URLs are resolved and opened on a worker thread
 * (LinkOpenTask); a page that fails to load shows the network error, whose OK or Back leaves the
 * page (BackKeyListener).
 */
final class DialogHost extends WebViewClient {
	final AdServerVideos owner;

	DialogHost(AdServerVideos owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("link:")) {
			new Thread(new LinkOpenTask(this, url)).start();
			// true tells the view not to load the link: URL itself.
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		new AlertDialog.Builder(owner)
			.setMessage(AdServerVideos.getLocalizedText(owner, "neterror"))
			.setPositiveButton(AdServerVideos.getLocalizedText(owner, "ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					owner.exit();
				}
			})
			.setOnKeyListener(new BackKeyListener(this))
			.show();
	}
}
