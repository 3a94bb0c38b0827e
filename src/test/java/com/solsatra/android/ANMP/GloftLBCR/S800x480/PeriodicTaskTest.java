/*
 * Checks that the periodic task gives the push service the game's language once the cloud client
 * has logged in. The game is paused in language 1, a refresh of the device info is requested, and
 * tick is called until the push service has a language.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.ANMP.GloftLBCR.PushNotification.PushNotificationBase;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.solsatra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(MidletTestRunner.class)
public class PeriodicTaskTest
{
    /** Language 1 has no texts in the game's data: the next test starts in language 0, and a new game. */
    @After
    public void restoreLanguage()
    {
        GameState.language = 0;
        GameTests.reset();
    }

    @Test
    public void thePushServiceTakesTheGamesLanguageOnceTheCloudClientIsLoggedIn() throws Exception
    {
        // paused: no frame draws in language 1, which has no texts
        GameTests.startNewGame().pause();
        GameState.language = 1;
        PushNotificationBase.language = null;
        PeriodicTask.requestDeviceInfoRefresh();
        // await repeats the tick until the push service holds a language and then compares it; the
        // field was cleared first, so a stale value cannot pass.
        assertEquals("DE", await(() -> {
            PeriodicTask.tick();
            return PushNotificationBase.language;
        }));
    }
}
