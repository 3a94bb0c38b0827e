/*
 * Background thread that waits until the lock screen no longer restricts input and then posts a
 * ResumeTask to the activity's UI thread.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.app.KeyguardManager;
import android.content.Context;

//=========================================================================================================
// CLASS KeyguardWaiter
//=========================================================================================================
final class KeyguardWaiter extends Thread
{
    final AdServerVideos videos;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    KeyguardWaiter(AdServerVideos ads) {
        videos = ads;
    }

    //-------------------------------------------------------------------------
    @Override
    public final void run() {
        KeyguardManager km = (KeyguardManager) videos.getSystemService(Context.KEYGUARD_SERVICE);
        // The loop polls inKeyguardRestrictedInputMode with no sleep, checking again at once until
        // it returns false.
        while( km.inKeyguardRestrictedInputMode() ) {
        };
        // ResumeTask touches views, so it is handed to runOnUiThread instead of running on this
        // thread.
        videos.runOnUiThread(new ResumeTask(this));
    }

}//EOC
