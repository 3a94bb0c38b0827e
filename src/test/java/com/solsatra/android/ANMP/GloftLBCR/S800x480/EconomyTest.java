package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startNewGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(MidletTestRunner.class)
public class EconomyTest
{
    @After
    public void restart()
    {
        GameTests.reset();
        GameState.questDialogState = 0;
    }

    private static int coins()
    {
        return GameState.decodeValue(GameState.coins);
    }

    private static int experience()
    {
        return GameState.decodeValue(GameState.experience);
    }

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
        for (int i = 0; i < seconds; i++)
        {
            GameState.gameTime += 1000;
            GameState.currentTime += 1000;
            GameState.getMap().update();
            QuestManager.updateQuests();
        }
    }

    /** The shop's choice of apartments (400 coins), placed where the map finds room. */
    private static Building buyApartments()
    {
        CityBuildMap map = GameState.getMap();
        map.beginPlacement(100, -1, -1, false);
        Building building = map.selectedBuilding;
        map.finishPlacement();
        return building;
    }

    @Test
    public void buyingABuildingTakesItsPriceAndEachConstructionStepPaysExperience()
    {
        startNewGame();
        int buildings = GameState.getMap().countBuildings();
        Building apartments = buyApartments();
        assertEquals(1000 - 400, coins());
        assertEquals(buildings + 1, GameState.getMap().countBuildings());
        assertEquals(2, apartments.currentState);
        // An accepted quest of one goal, "build apartments" (kind 8), counts them once they stand.
        int[] quest = QuestManager.quests[1];
        quest[1] = 4;
        quest[9] = 1;
        quest[12] = 8;
        quest[15] = 1;
        quest[21] = 100;
        for (int i = 0; i < 4; i++)
            apartments.onTouch();
        assertEquals(0, quest[5]);
        apartments.onTouch();
        FloatingItem.clearAll();
        assertEquals(5, experience());
        assertEquals(16, apartments.currentState);
        assertEquals(5, quest[1]);
    }

    @Test
    public void aBoughtCottageIsBuiltStepByStepAndABoughtFountainStandsAtOnce()
    {
        startNewGame();
        CityBuildMap map = GameState.getMap();
        map.beginPlacement(7, -1, -1, false);
        Building cottage = map.selectedBuilding;
        map.finishPlacement();
        assertEquals(2, cottage.currentState);
        cottage.onTouch();
        cottage.draw();
        assertEquals(1, cottage.upgradeStep);
        map.beginPlacement(413, -1, -1, false);
        Building fountain = map.selectedBuilding;
        map.finishPlacement();
        assertEquals(6, fountain.currentState);
        assertEquals(1000 - 100 - 150, coins());
    }

    @Test
    public void collectingAProductPaysItsIncomeAndSellingGivesBackATenthOfThePrice()
    {
        startNewGame();
        Building bakery = find(200);
        runSeconds(121);
        assertEquals(13, bakery.currentState);
        bakery.onTouch();
        runSeconds(2);
        FloatingItem.clearAll();
        assertEquals(1000 + 30, coins());
        assertEquals(1, experience());
        assertEquals(3, bakery.currentState);

        GameState.getMap().selectedBuilding = bakery;
        GameState.getMap().sellBuildingStep();
        assertEquals(1000 + 30 + 30, coins());
        assertNull(find(200));
    }

    @Test
    public void theFirstQuestIsOfferedInANewGameAndAdvancesOnItsEvent()
    {
        startNewGame();
        runSeconds(1);
        assertEquals(2, QuestManager.quests[0][1]);
        QuestManager.currentQuest = 0;
        QuestManager.onStartOk();
        assertEquals(4, QuestManager.quests[0][1]);
        // Its goal: one harvest of the cottage, which first takes its 10 coins of investment.
        Building cottage = find(7);
        cottage.onTouch();
        runSeconds(61);
        cottage.onTouch();
        runSeconds(2);
        assertEquals(5, QuestManager.quests[0][2]);
        assertEquals(5, QuestManager.quests[0][1]);
        QuestManager.onEndOk();
        FloatingItem.clearAll();
        assertEquals(1000 - 10 + 10 + 100, coins());
        assertEquals(1 + 10, experience());
    }

    @Test
    public void theCityMoneyAndQuestsAreAsTheyWereAfterTheAppIsStoppedAndStartedAgain()
    {
        ActivityController<Start> app = startNewGame();
        Building apartments = buyApartments();
        apartments.onTouch();
        runSeconds(1);
        FloatingItem.clearAll();
        QuestManager.currentQuest = 0;
        QuestManager.onStartOk();
        int x = apartments.x;
        int y = apartments.y;
        app.pause().stop().destroy();

        GameState.coins = GameState.encodeValue(0);
        GameState.experience = GameState.encodeValue(0);
        startNewGame();
        assertEquals(600, coins());
        assertEquals(1, experience());
        Building restored = null;
        for (Building building : GameState.getMap().buildings)
            if (building != null && building.x == x && building.y == y)
                restored = building;
        assertNotNull(restored);
        assertEquals(100, restored.buildingId);
        assertEquals(1, restored.upgradeStep);
        assertEquals(4, QuestManager.quests[0][1]);
    }
}
