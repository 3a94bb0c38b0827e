package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class CityBuildMapTest
{
    /** The game's state is static: the next test starts it from the beginning. */
    @After
    public void restart()
    {
        GameState.currentState = -1;
        GameState.loadStage = 0;
        GameState.inGame = false;
        GameState.stateGroups = new int[0];
    }

    @Test
    public void aDragOverTheCityScrollsTheMapTheOtherWay()
    {
        Robolectric.buildActivity(Start.class).setup();
        GameState.loadStage = 0;
        for (int i = 0; i < 7; i++)
            GameState.loadNext();
        GameState game = GloftLBCR.gameState;
        int x = GameState.cameraX;
        int y = GameState.cameraY;
        game.pointerPressed(400, 300);
        game.update();
        for (int step = 1; step <= 10; step++)
        {
            game.pointerDragged(400 - 10 * step, 300 - 5 * step);
            game.update();
        }
        game.pointerReleased(300, 250);
        game.update();
        assertTrue("camera x " + x + " -> " + GameState.cameraX, GameState.cameraX > x);
        assertTrue("camera y " + y + " -> " + GameState.cameraY, GameState.cameraY > y);
    }
}
