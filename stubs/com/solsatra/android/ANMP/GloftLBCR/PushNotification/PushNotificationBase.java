// Stand-in for the push-notification SDK's base class, which this project does not ship: it keeps
// the player's language, in which the push service would send its notifications.
package com.solsatra.android.ANMP.GloftLBCR.PushNotification;

public class PushNotificationBase
{
    /** The language notifications are sent in; null until the game names one. */
    public static String language;

    public static void setLanguage(String lang)
    {
        language = lang;
    }
}
