/*
 * Static front door of the ad and rewards layer. It holds the server base URL, a language-code
 * table and five string-resource tables that share one langId index. It starts reward fetches on
 * their own thread, opens the interstitial activity and starts the game build that matches the
 * screen. onResume and onPause are instance methods reached through getInstance(), and they
 * forward the lifecycle to TapjoyConnect.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.Activity;
import android.content.Intent;

import com.tapjoy.TapjoyConnect;

public final class AdManager {    

    public static boolean interstitialReady = false;
    public static boolean videoAdReady = false;
    private static AdManager instance = null;
    /** The ad server: ad pages, video pages, links and rewards. */
    public static String serverUrl = "http://localhost:18080/ads/";
	
	/**
	 * Indexed by langId, with 21 entries from 0 to 20: index 2 gives "FR", indexes 5 and 6 both
	 * give "BR", and index 20 gives "ES". RewardsFetcher sends the chosen code as the lang=
	 * parameter, so an index outside 0..20 fails that fetch.
	 */
	public static String[] languageCodes = {
		"EN", "DE", "FR", "IT", "SP", "BR", "BR", "JP", "CN", "KR", "RU", "TR", "PL", "CZ", "NL", "TH", "VI", "AR", "ID", "ZT", "ES"
	};

	/**
	 * Each ADS_*_ID table runs parallel to languageCodes, with the same 21 positions: CZ (13) and
	 * NL (14) take the EN strings, and ES (20) takes the SP strings. Adding a language means
	 * appending at the same position in languageCodes and in all five tables.
	 */
	static final int[] ADS_OK_ID = {
	    R.string.ADS_OK_EN, R.string.ADS_OK_DE, R.string.ADS_OK_FR, R.string.ADS_OK_IT, R.string.ADS_OK_SP,
	    R.string.ADS_OK_BR, R.string.ADS_OK_BR, R.string.ADS_OK_JP, R.string.ADS_OK_CN, R.string.ADS_OK_KR, R.string.ADS_OK_RU,
	    R.string.ADS_OK_TR, R.string.ADS_OK_PL, R.string.ADS_OK_EN, R.string.ADS_OK_EN, R.string.ADS_OK_TH, R.string.ADS_OK_VI, R.string.ADS_OK_AR, R.string.ADS_OK_ID, R.string.ADS_OK_ZT,
	    R.string.ADS_OK_SP
	};
	static final int[] ADS_NETERROR_ID = {
	    R.string.ADS_NETERROR_EN, R.string.ADS_NETERROR_DE, R.string.ADS_NETERROR_FR, R.string.ADS_NETERROR_IT, R.string.ADS_NETERROR_SP,
	    R.string.ADS_NETERROR_BR, R.string.ADS_NETERROR_BR, R.string.ADS_NETERROR_JP, R.string.ADS_NETERROR_CN, R.string.ADS_NETERROR_KR, R.string.ADS_NETERROR_RU,
	    R.string.ADS_NETERROR_TR, R.string.ADS_NETERROR_PL, R.string.ADS_NETERROR_EN, R.string.ADS_NETERROR_EN, R.string.ADS_NETERROR_TH, R.string.ADS_NETERROR_VI, R.string.ADS_NETERROR_AR, R.string.ADS_NETERROR_ID, R.string.ADS_NETERROR_ZT,
	    R.string.ADS_NETERROR_SP
	};
	static final int[] ADS_NOFREECASH_ID = {
	    R.string.ADS_NOFREECASH_EN, R.string.ADS_NOFREECASH_DE, R.string.ADS_NOFREECASH_FR,
	    R.string.ADS_NOFREECASH_IT, R.string.ADS_NOFREECASH_SP, R.string.ADS_NOFREECASH_BR, R.string.ADS_NOFREECASH_BR, R.string.ADS_NOFREECASH_JP, R.string.ADS_NOFREECASH_CN, R.string.ADS_NOFREECASH_KR, R.string.ADS_NOFREECASH_RU, R.string.ADS_NOFREECASH_TR, R.string.ADS_NOFREECASH_PL, R.string.ADS_NOFREECASH_EN, R.string.ADS_NOFREECASH_EN, R.string.ADS_NOFREECASH_TH, R.string.ADS_NOFREECASH_VI, R.string.ADS_NOFREECASH_AR, R.string.ADS_NOFREECASH_ID, R.string.ADS_NOFREECASH_ZT, R.string.ADS_NOFREECASH_SP
	};
	static final int[] ADS_LOADING_ID = {
	    R.string.ADS_LOADING_EN, R.string.ADS_LOADING_DE, R.string.ADS_LOADING_FR, R.string.ADS_LOADING_IT, R.string.ADS_LOADING_SP, R.string.ADS_LOADING_BR, R.string.ADS_LOADING_BR, R.string.ADS_LOADING_JP, R.string.ADS_LOADING_CN, R.string.ADS_LOADING_KR, R.string.ADS_LOADING_RU, R.string.ADS_LOADING_TR, R.string.ADS_LOADING_PL, R.string.ADS_LOADING_EN, R.string.ADS_LOADING_EN, R.string.ADS_LOADING_TH, R.string.ADS_LOADING_VI, R.string.ADS_LOADING_AR, R.string.ADS_LOADING_ID, R.string.ADS_LOADING_ZT, R.string.ADS_LOADING_SP
	};	
	static final int[] ADS_CANNOT_GO_BACK_ID = {
	    R.string.ADS_CANNOT_GO_BACK_EN, R.string.ADS_CANNOT_GO_BACK_DE, R.string.ADS_CANNOT_GO_BACK_FR, R.string.ADS_CANNOT_GO_BACK_IT, R.string.ADS_CANNOT_GO_BACK_SP, R.string.ADS_CANNOT_GO_BACK_BR, R.string.ADS_CANNOT_GO_BACK_BR, R.string.ADS_CANNOT_GO_BACK_JP, R.string.ADS_CANNOT_GO_BACK_CN, R.string.ADS_CANNOT_GO_BACK_KR, R.string.ADS_CANNOT_GO_BACK_RU, R.string.ADS_CANNOT_GO_BACK_TR, R.string.ADS_CANNOT_GO_BACK_PL, R.string.ADS_CANNOT_GO_BACK_EN, R.string.ADS_CANNOT_GO_BACK_EN, R.string.ADS_CANNOT_GO_BACK_TH, R.string.ADS_CANNOT_GO_BACK_VI, R.string.ADS_CANNOT_GO_BACK_AR, R.string.ADS_CANNOT_GO_BACK_ID, R.string.ADS_CANNOT_GO_BACK_ZT, R.string.ADS_CANNOT_GO_BACK_SP
	};
	
	/**
	 * Each call starts a new thread, so the RewardsCallback methods run off the UI thread. With
	 * langId 30, the out-of-range lookup throws inside RewardsFetcher.run and comes back as
	 * onFailure(-1, "Exception occured: ...").
	 */
	public static void fetchRewards(int langId, String gameCode, RewardsCallback rewardsCallback) {
		Thread th = new Thread(new RewardsFetcher(gameCode, langId, rewardsCallback));
		th.start();
    }
	
    /**
     * Starts the 800x480 build, the one built; any other resolution starts nothing.
     */
    public static void launchGame(String game_code) {    	
    	int w;
        		// indexOf >= 0 is a contains test on the resolution string: "800x480" matches,
        		// while "1280x800" does not and starts nothing.
        		if ((w = com.solsatra.android.wrapper.DeviceInfo.resolution.indexOf("800x480")) >= 0)
	        	{
    				com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState.startGame();
	        	}
    }


    /**
     * Opens the ad page (AdServerInterstitial) over the activity; langId indexes languageCodes,
     * as in fetchRewards.
     */
    public static void showInterstitial(Activity activity, int langId, String gameCode) {
    	activity.startActivity(new Intent(activity, AdServerInterstitial.class).putExtra("lang", langId).putExtra("game_code", gameCode));
    }

    /**
     * Creates the AdManager on the first call and returns that same object on every later call.
     */
    public static AdManager getInstance() {
    	if (instance == null)
    		instance = new AdManager();
    	return instance;
    }    
    
    /**
     * Instance method, unlike the static onStop and onDestroy, so callers reach it through
     * getInstance().
     */
    public final void onResume() {
        TapjoyConnect.getTapjoyConnectInstance().appResume();
    }
    
    public final void onPause() {
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    }
    
    /**
     * Static no-ops: destroying or stopping does nothing here, and only resume and pause reach
     * Tapjoy.
     */
    public static void onDestroy() { }

    public static void onStop() { }
}
