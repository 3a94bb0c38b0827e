/*
 * Static bridge from the rewards code to the Federation and Game classes in the S800x480 package.
 * Each method forwards only when DeviceInfo.screenResolution contains "800x480". Otherwise the
 * getters return null and the notifiers do nothing.
 */
package com.solsatra.android.GAND.GloftLCEF;

import com.solsatra.android.GAND.GloftLCEF.S800x480.Federation;
import com.solsatra.android.GAND.GloftLCEF.S800x480.Game;
import com.solsatra.android.wrapper.DeviceInfo;

public class GameBridge {
    public static String getPandoraUrl() {
        // indexOf is a substring test, so any string containing "800x480" passes, while "1280x720"
        // gives -1 and null is returned.
        if( DeviceInfo.screenResolution.indexOf("800x480") >= 0)
            return Federation.Eve_GetPandoraUrl();
        return null;
    }

    public static String getClientId() {
        if( DeviceInfo.screenResolution.indexOf("800x480") >= 0)
            return Federation.GetClientId();
        return null;
    }

    public static void notifyRetrieveFailed(int status, String message) {
        if( DeviceInfo.screenResolution.indexOf("800x480") >= 0)
            Game.GLVideos_Rewards_onRetrieveItemFailed(status, message);
    }

    public static void notifyItemReceived(int itemId, String type, int amount, int isInstall, String destGameCode, String creation) {
        if( DeviceInfo.screenResolution.indexOf("800x480") >= 0)
            Game.GLVideos_Rewards_onItemReceived(itemId, type, amount, isInstall, destGameCode, creation);
    }

    public static void notifyMessageReceived(String title, String content) {
        if( DeviceInfo.screenResolution.indexOf("800x480") >= 0)
            Game.GLVideos_Rewards_onMessageReceived(title,content);
    }
}
