/*
 * Shows the ad server's interstitial page for the intent's game code and language, kept hidden
 * until it has loaded, and offers the web client helpers to act on the page's links: open a
 * browser, a store or a video page with web fallbacks, launch an installed app, show a toast, or
 * close. Helpers that may be called off the UI thread post their work through runOnUiThread. Back
 * closes the page.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * The ad page: the ad server's interstitial for the game code and language of the intent (see
 * AdManager.showInterstitial), full screen in a KeyWebView. AdWebViewClient acts on its links.
 */
public final class AdServerInterstitial extends Activity {

	/** The SK T store application, which opens the product pages of skt: links. */
	static final String TSTORE_PACKAGE = "com.skt.skaf.A000Z00040";

	WebView webView;
	RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new RelativeLayout(this);
		webView = new KeyWebView(this, this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setWebChromeClient(new ConsoleLogClient(this));
		// AdWebViewClient shows the page once it has loaded without error.
		webView.setVisibility(View.INVISIBLE);
		mainLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(mainLayout);
		// The lang extra indexes AdManager.languageCodes, 0 when the extra is absent; the game
		// code goes into the URL as given.
		webView.loadUrl(AdManager.serverUrl + "interstitial?game_code=" + getIntent().getStringExtra("game_code") + "&lang=" + AdManager.languageCodes[getIntent().getIntExtra("lang", 0)]);
	}

	void setWebView(WebView view) {
		this.webView = view;
	}

	/** Tears the page down and finishes, on the UI thread. */
	void close() {
		// Posted to the UI thread so a caller on another thread can close the page.
		runOnUiThread(new CloseAdTask(this));
	}

	/** Starts the installed application of the package; nothing when it is not installed. */
	void startPlay(String packageName) {
		// getLaunchIntentForPackage gives null for a package that is not installed or has no
		// launcher entry, and then nothing starts.
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			startActivity(intent);
		}
	}

	void launchBrowser(String url) {
		view(url);
	}

	/** Without a store application, the store's web page opens. */
	void openMarket(String url) {
		if (!view(url)) {
			view(url.replace("market://", "https://play.google.com/store/apps/"));
		}
	}

	/** Without a YouTube application, the video's web page opens. */
	void openYoutube(String url) {
		if (!view(url)) {
			view("https://www.youtube.com/watch?v=" + url.replace("vnd.youtube:", "").replace("//", ""));
		}
	}

	/** The T store's page of the product, or null when the T store is not installed. */
	Intent getStoreIntent(Context context, String productId) {
		// The product extra is added only when the launch intent exists, so callers must handle a
		// null result.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(TSTORE_PACKAGE);
		if (intent != null) {
			intent.putExtra("PRODUCT_ID", productId);
		}
		return intent;
	}

	void showToast(String message) {
		// A toast has to be shown on the UI thread, so the message is posted there.
		runOnUiThread(new ShowToastTask(this, message));
	}

	/** Back closes the ad. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is taken on key up and consumed by returning true, so close does the leaving and
		// the default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Opens the URL in the application that shows it; false when there is none. */
	private boolean view(String url) {
		try {
			// The platform reports that no app can show the URL with ActivityNotFoundException;
			// view turns that into false so its callers can fall back.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
