/*
 * Checks that page ids given to SplashBridge.setProgress are reported as available (1) by
 * updateProgress once the local test server has answered, that an id the server does not know
 * stays at 0, and that setMessage makes a page report 0 again. The bridge is put in mode 0 for the
 * test and set to mode 1 at the end.
 */
package com.solsatra.android2d.splash;

import android.app.Activity;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.TestSupport;
import com.solsatra.android.wrapper.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

@RunWith(MidletTestRunner.class)
public class SplashBridgeTest
{
    @Test
    public void offlinePagesAreDownloadedReportedAvailableAndDeleted() throws Exception
    {
        DeviceInfo.attach(Robolectric.buildActivity(Activity.class).setup().get(), null);
        TestSupport.startServer();
        SplashBridge.setMode(0);
        assertEquals(0, SplashBridge.updateProgress("p1", 0));

        // "x.y" is no page id the server knows
        SplashBridge.setProgress("p1,x.y,p2", 0);
        // Waits on p2, the last id in the list, and then expects p1 to be available as well.
        TestSupport.await(() -> SplashBridge.updateProgress("p2", 0) == 1);
        assertEquals(1, SplashBridge.updateProgress("p1", 0));
        assertEquals(0, SplashBridge.updateProgress("x.y", 0));

        SplashBridge.setMessage("p1");
        assertEquals(0, SplashBridge.updateProgress("p1", 0));
        assertEquals(1, SplashBridge.updateProgress("p2", 0));
        SplashBridge.setMode(1);
    }
}
