/*
 * Passes platform events and queries through to GameState as static calls. The getters read the
 * player's and the session's identifiers, and the setters store the account, billing, store and
 * online values. The reward callbacks feed GameState's pending list and report success or failure.
 * init must run before any rewards arrive, since it empties that list and clears the
 * pending-request flag.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.wrapper.DeviceInfo;

/**
 * How the platform code (ResolutionDispatch) reaches this build: each event is passed on to the
 * game with what the game reads of it.
 */
public final class ScreenController {

    /**
     * No reward and no request is pending yet.
     */
    public static void init() {
        GameState.pendingRewards.removeAllElements();
        GameState.requestPending = false;
    }

    /**
     * The player's account name, the device id, the cloud service's address, the profile id and
     * the cloud session's key. Each is null while it is unknown.
     */
    public static String textA() {
        return GameState.accountName;
    }

    public static String textB() {
        // The device id is read from DeviceInfo on every call instead of being kept in GameState.
        return DeviceInfo.getDeviceId();
    }

    public static String textC() {
        return CloudClient.serviceUrl;
    }

    public static String textD() {
        return GameState.unlockID;
    }

    public static String textE() {
        // The key is read from Session's instance on every call, not from a stored copy.
        return Session.getInstance().getKey();
    }

    /**
     * The reward server could not be asked; statusCode and message tell why.
     */
    public static void startTask(int statusCode, String message) {
        GameState.onRewardsFailed(statusCode, message);
    }

    /**
     * A reward item arrived: its id, its type ("cash" or "coin"), the amount, whether it came from
     * an install, the game it is meant for and when it was made.
     */
    public static void dispatchEvent(int itemId, String itemCode, int itemAmount, int itemType, String targetGame, String creationDate) {
        // Hands the item's id, code, amount and creation date to GameState.addPendingReward, with
        // one call for each item as it arrives.
        GameState.addPendingReward(itemId, itemCode, itemAmount, creationDate);
    }

    /**
     * The player's account: its type and name.
     */
    public static void setIndex(int index, String name) {
        GameState.accountType = index;
        GameState.accountName = name;
    }

    /**
     * The billing platform's id.
     */
    public static void setValue(int value) {
        GameState.platformId = value;
    }

    /**
     * The reward server's message after the items: the rewards can be shown.
     */
    public static void notifyChange() {
        GameState.onRewardsReceived();
    }

    /**
     * Whether in-app purchase is open to this player.
     */
    public static void setEnabled(boolean enabled) {
        GameState.storeAvailable = enabled;
    }

    public static void toggleMode(boolean mode) {
        // Stores the flag in GameState.onlineMode for the game to read; no other state changes.
        GameState.onlineMode = mode;
    }

    /**
     * A key of the soft keyboard.
     */
    public static void setLevel(int keyCode) {
        GameState.onInputKey(keyCode);
    }

    /**
     * The purchase server answered with an error code: the pending purchase ends.
     */
    public static void setName() {
        // Ends the pending purchase through GameState.cancelPending; the server's error code is
        // not passed on here.
        GameState.cancelPending();
    }
}
