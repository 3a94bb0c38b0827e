package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class GameStateTest
{
    /** The game's state is static: the next test starts it from the beginning. */
    @After
    public void restart()
    {
        GameState.currentState = -1;
        GameState.loadStage = 0;
        GameState.inGame = false;
    }

    @Test
    public void aNewGameLoadsEveryPartOfTheCityAndSavesIt()
    {
        Robolectric.buildActivity(Start.class).setup();
        GameState.loadStage = 0;
        for (int i = 0; i < 7; i++)
            GameState.loadNext();
        assertTrue(GameState.isGameReady());
        assertNotNull(GameState.getMap());
        assertNotNull(GLLib.loadRecord("gamesave0"));
        assertNotNull(GLLib.loadRecord("itemsave0"));
        assertNotNull(GLLib.loadRecord("questsave0"));
        assertNotNull(GLLib.loadRecord("shopsave0"));
    }

    @Test
    public void aPurchaseServerRefusalEndsThePendingRequestWithoutTheGameRunning()
    {
        GloftLBCR.gameState = null;
        GameState.requestPending = true;
        com.solsatra.android.wrapper.DeviceInfo.resolution = "800x480";
        ResolutionDispatch.setScreenName("limit");
        assertFalse(GameState.requestPending);
    }
}
