// Stand-in for the Tapjoy SDK's connection to its offer-wall service, which can't be had here. The
// SDK reports the app's pause and resume to its service; this logs them.
package com.tapjoy;

import android.util.Log;

public final class TapjoyConnect
{
    private static TapjoyConnect instance;

    public static synchronized TapjoyConnect getTapjoyConnectInstance()
    {
        if (instance == null)
        {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public void appResume()
    {
        Log.i("TapjoyConnect", "app resumed");
    }

    public void appPause()
    {
        Log.i("TapjoyConnect", "app paused");
    }
}
