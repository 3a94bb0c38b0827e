/*
 * Hosts the ad server's video page: onCreate builds a JavaScript-enabled web view with a chrome
 * client, a link client and a JSInterface object, then loads the page with the game code, language
 * code and device id. The page's script calls playVideo, which fetches an optional close-button
 * image on the calling thread and then posts the video setup to the UI thread. Resolving a link
 * makes a blocking request, so it runs off the UI thread, and the language index picks the texts
 * of the dialogs.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.solsatra.android.wrapper.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The video page: the ad server's page for the game code and language of the intent (extras
 * "game_code" and "lang") in a KeyForwardingWebView. Its script plays a video full screen through
 * JSInterface.playVideo and is called back when the video ends or fails; DialogHost opens its
 * link: URLs and reports a page that fails to load.
 */
public final class AdServerVideos extends Activity {

	boolean videoPlaying;
	VideoView videoView;
	WebView webView;
	/** The page's layout; videoLayout replaces it while a video plays. */
	RelativeLayout mainLayout;
	RelativeLayout videoLayout;
	/** Index into AdManager.languageCodes and its text tables. */
	int language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the view is built, because the page URL and DialogHost's dialog texts both
		// use it; 0 when the extra is missing.
		language = getIntent().getIntExtra("lang", 0);
		mainLayout = new RelativeLayout(this);
		webView = new KeyForwardingWebView(this, this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new VideoChromeClient(this));
		webView.setWebViewClient(new DialogHost(this));
		// Exposed to the page's script as JSInterface; only methods marked @JavascriptInterface
		// can be called from it.
		webView.addJavascriptInterface(new JSInterface(this, this), "JSInterface");
		mainLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(mainLayout);
		// The device id goes into the URL as the user, next to the game code and language code.
		webView.loadUrl(AdManager.serverUrl + "videos?game_code=" + getIntent().getStringExtra("game_code") + "&lang=" + AdManager.languageCodes[language] + "&user=" + DeviceInfo.getDeviceId());
	}

	/** Once the lock screen is gone, KeyguardWaitThread resumes the video and the page. */
	@Override
	protected void onResume() {
		super.onResume();
		new KeyguardWaitThread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page's script and media pause with the activity; the resume is left to
		// KeyguardWaitThread.
		webView.onPause();
	}

	void exit() {
		finish();
	}

	/** The ads text "loading", "ok" or "neterror" in the page's language. */
	static String getLocalizedText(AdServerVideos videos, String key) {
		// Any key but "loading" and "ok" gives the network error text, e.g. "neterror"; the table
		// is indexed by the page's language.
		int[] texts = key.equals("loading") ? AdManager.ADS_LOADING_ID : key.equals("ok") ? AdManager.ADS_OK_ID : AdManager.ADS_NETERROR_ID;
		return videos.getString(texts[videos.language]);
	}

	/**
	 * Where a link: URL leads: the ad server answers a tracked link with a redirect, which is
	 * asked for here (off the UI thread); null when there is none.
	 */
	public static String resolveLink(String link) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(link.replace("link:", "")).openConnection();
			// Redirects are not followed, so the 3xx answer itself and its Location header can be
			// read here.
			connection.setInstanceFollowRedirects(false);
			// Any 3xx code counts (301, 302, 307 ...); a 200 or a 404 gives null.
			String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
			connection.disconnect();
			return location;
		} catch (IOException e) {
			return null;
		}
	}

	void openLink(String url) {
		try {
			// If no app can show the URL, the page stays as it is.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) { }
	}

	/** The page script's object "JSInterface". */
	static final class JSInterface {
		final AdServerVideos videos;
		final Context context;

		JSInterface(AdServerVideos videos, Context context) {
			this.videos = videos;
			this.context = context;
		}

		/**
		 * Plays the video at url full screen; the page's function completionCallback is called when
		 * it ends, errorCallback when it fails or is left. A closeButtonUrl that is not empty names
		 * the image of a close button.
		 */
		@JavascriptInterface
		public void playVideo(String url, String errorCallback, String completionCallback, String closeButtonUrl) {
			Bitmap button = null;
			// A null or empty closeButtonUrl leaves button null and downloads nothing.
			if (closeButtonUrl != null && closeButtonUrl.length() > 0) {
				try {
					// The download runs on the thread the script's call arrives on, not the UI
					// thread; a failed download leaves button null.
					InputStream in = new URL(closeButtonUrl).openStream();
					button = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) { }
			}
			// Views may only be changed on the UI thread, so the setup is posted there with the
			// page's callback names and the decoded button.
			videos.runOnUiThread(new VideoSetupTask(this, url, errorCallback, completionCallback, button));
		}
	}
}
