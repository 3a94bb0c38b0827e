/*
 * Receives the results of RewardsRetrieveTask and passes each one unchanged to the matching
 * GameBridge notifier, so they reach the game only on an 800x480 screen. Its methods run on
 * whatever thread runs the task.
 */
package com.solsatra.android.GAND.GloftLCEF;

public class RewardsCallback
{
    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    RewardsCallback() {
    }

    //-------------------------------------------------------------------------
    public void onRetrieveFailed(int status, String message) {
        GameBridge.notifyRetrieveFailed(status, message);
    }

    //-------------------------------------------------------------------------
    public void onItemReceived(int itemId, String type, int amount, int isInstall, String destGameCode, String creation) {
        // The six item fields are forwarded in the order they were parsed from one entry of the
        // "items" array.
        GameBridge.notifyItemReceived(itemId, type, amount, isInstall, destGameCode, creation);
    }

    //-------------------------------------------------------------------------
    public void onMessageReceived(String title, String content) {
        GameBridge.notifyMessageReceived(title, content);
    }

}//EOC
