/*
 * Checks the economy of one business on a new game: the test moves the city's clock forward by
 * hand, collects the building with id 200 and reads the encoded balances back. The helpers here
 * work only after startNewGame has built the map, and they read the static GameState that the
 * @After reset clears for the next test.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startNewGame;
import static org.junit.Assert.assertEquals;

@RunWith(MidletTestRunner.class)
public class EconomyTest
{
    @After
    public void restart()
    {
        GameTests.reset();
    }

    private static int coins()
    {
        return GameState.decodeValue(GameState.coins);
    }

    private static int experience()
    {
        return GameState.decodeValue(GameState.experience);
    }

    /**
     * Returns the first building in the map's array with the given id, skipping empty slots;
     * returns null if none matches.
     */
    private static Building find(int id)
    {
        for (Building building : GameState.getMap().buildings)
            if (building != null && building.buildingId == id)
                return building;
        return null;
    }

    /** Lets the city's clock run for the given seconds, one second a step. */
    private static void runSeconds(int seconds)
    {
        // Game time and current time move together, and the map updates before the quests, so
        // quests see what the map has just done; 121 steps add 121000 ms to each.
        for (int i = 0; i < seconds; i++)
        {
            GameState.gameTime += 1000;
            GameState.currentTime += 1000;
            GameState.getMap().update();
            QuestManager.updateQuests();
        }
    }

    @Test
    public void theBakerysCollectPaysItsIncomeAndItsProductionStartsOverWithoutAnInvestment() throws Exception
    {
        startNewGame();
        Building bakery = find(200);
        // 121 steps run a little past the production time, so the bakery has reached state 13
        // before it is touched.
        runSeconds(121);
        assertEquals(13, bakery.currentState);
        bakery.onTouch();
        runSeconds(2);
        // The balances are read only after the floating items are cleared, as every collect in
        // these tests does.
        FloatingItem.clearAll();
        assertEquals(1000 + 30, coins());
        assertEquals(1, experience());
        // a business (category 2) produces again at once; a house waits for the player's investment
        assertEquals(3, bakery.currentState);
    }
}
