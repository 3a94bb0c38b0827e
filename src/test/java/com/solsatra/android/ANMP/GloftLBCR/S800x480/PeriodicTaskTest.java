package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.ANMP.GloftLBCR.PushNotification.PushNotificationBase;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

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
        StandInServer.start();
        GameTests.startNewGame();
        GameState.language = 1;
        PushNotificationBase.language = null;
        PeriodicTask.requestDeviceInfoRefresh();
        for (int i = 0; i < 100 && PushNotificationBase.language == null; i++)
        {
            PeriodicTask.tick();
            Thread.sleep(20);
        }
        assertEquals("DE", PushNotificationBase.language);
    }
}
