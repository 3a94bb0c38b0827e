/*
 * Default receiver for RewardsFetcher results. Each method forwards to ResolutionDispatch, and
 * each is called on the fetch thread, not the UI thread. The class is public and non-final, so
 * callers can pass a subclass.
 */
package com.solsatra.android.ANMP.GloftLBCR;

public class RewardsCallback {
   
    public void onItem(int itemId, String itemCode, int itemAmount, int itemType, String targetGame, String creationDate) {
    	// itemType carries the reply's "isInstall" value.
    	ResolutionDispatch.dispatchScreenEvent(itemId, itemCode, itemAmount, itemType, targetGame, creationDate);
        String debug = "amount=" + itemAmount;
    }

    public void onComplete(String title, String message) {
        String debug = title + "message=" + message;
        ResolutionDispatch.notifyScreenChange(title, message);
    }

    public void onFailure(int statusCode, String errorMessage) {
    	ResolutionDispatch.startScreenTask(statusCode, errorMessage);
        String debug = "error_code=" + statusCode; 
    }
}
