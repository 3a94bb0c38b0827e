/*
 * Checks the city from a new game: the camera drag, the saved records, the shop's menus, building
 * on the empty lot, selling, buying with a step-by-step build, planting a crop, and buying land
 * that then survives a restart. Taps go either straight to GameState or through the activity's
 * touch events with the looper idled. The stateGroups arrays show which groups of the screen are
 * live in each state. Every test reads and changes static fields, so the @After reset must run
 * between them.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.drag;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startNewGame;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class GameStateTest
{
    @After
    public void restart()
    {
        GameTests.reset();
    }

    @Test
    public void aDragOverTheCityScrollsTheMapTheOtherWay() throws Exception
    {
        startNewGame();
        GameState game = GloftLBCR.gameState;
        int x = GameState.cameraX;
        int y = GameState.cameraY;
        // The pointer moves 10 px left and 5 px up each frame, 100 and 50 px in all, and is
        // released at that last point, so the camera must have moved right and down.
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

    @Test
    public void aNewGameLoadsEveryPartOfTheCityAndSavesIt() throws Exception
    {
        startNewGame();
        assertTrue(GameState.isGameReady());
        assertNotNull(GameState.getMap());
        // Each part of the city has its own record, and all of them are written while a new game
        // loads, not only when the player saves.
        assertNotNull(GLLib.loadRecord("gamesave0"));
        assertNotNull(GLLib.loadRecord("itemsave0"));
        assertNotNull(GLLib.loadRecord("questsave0"));
        assertNotNull(GLLib.loadRecord("shopsave0"));
    }

    @Test
    public void theHudsShopButtonOpensItsMenuAndItsCloseButtonReturnsToTheCity() throws Exception
    {
        startNewGame();
        // In the city four groups of the screen are live; the shop replaces them with its single
        // group, and closing the shop brings all four back.
        assertArrayEquals(new int[] { 0, 1, 2, 4 }, GameState.stateGroups);
        tap(60, 400);
        assertEquals(27, GameState.currentState);
        assertArrayEquals(new int[] { 41 }, GameState.stateGroups);
        tap(610, 120);
        assertEquals(25, GameState.currentState);
        assertArrayEquals(new int[] { 0, 1, 2, 4 }, GameState.stateGroups);
    }

    @Test
    public void aTapOnTheCitysEmptyLotOpensTheListOfWhatCanBeBuiltOnItAndTheBackKeyShutsIt() throws Exception
    {
        Activity activity = startApp().get();
        tap(activity, 688, 408);
        assertEquals(8, GameState.currentState);
        assertEquals(500, GameState.getMap().pendingBuilding.buildingId);
        // The list that opens is the one whose group id is 5, and the building waiting to be
        // placed has id 500.
        assertEquals(5, ElementPanel.groupIds[ElementPanel.currentMenu]);
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
        {
            // Back is pressed and released with 5 frames after each half, so the list's close runs
            // before the state is checked.
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * 33));
        }
        assertEquals(25, GameState.currentState);
    }

    @Test
    public void inSellModeATappedBuildingIsSoldWhenTheQuestionIsConfirmed() throws Exception
    {
        Activity activity = startApp().get();
        // The panel, the sell button and a building are tapped in turn, and the question that
        // follows is confirmed, before the count is taken.
        tap(activity, 80, 455);
        tap(activity, 50, 390);
        tap(activity, 740, 150);
        tap(activity, 400, 322);
        int buildings = GameState.getMap().countBuildings();
        tap(activity, 255, 215);
        assertTrue(ElementPanel.menuActive);
        tap(activity, 265, 322);
        assertFalse(ElementPanel.menuActive);
        assertEquals(buildings - 1, GameState.getMap().countBuildings());
        // Selling pays 10 coins back onto the starting 1000.
        assertEquals(1000 + 10, GameState.decodeValue(GameState.coins));
    }

    @Test
    public void aBuildingChosenInTheShopIsBoughtByPlacingItAndBuiltAStepATouch() throws Exception
    {
        Activity activity = startApp().get();
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        assertArrayEquals(new int[] { 7 }, GameState.stateGroups);
        tap(activity, 262, 352);
        tap(activity, 300, 142);
        assertArrayEquals(new int[] { 7, 8 }, GameState.stateGroups);
        tap(activity, 550, 332);
        Building placed = GameState.getMap().selectedBuilding;
        assertEquals(7, placed.buildingId);
        // Choosing the building in the shop costs nothing yet; the 100 coins are taken only when
        // the placement is confirmed.
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        tap(activity, 400, 323);
        assertEquals(null, GameState.getMap().selectedBuilding);
        assertEquals(1000 - 100, GameState.decodeValue(GameState.coins));
        assertTrue(Arrays.asList(GameState.widgets).contains(placed));
        // it is built a step a touch, each step paying experience
        assertEquals(2, placed.currentState);
        // Each touch raises the build by one step and pays 1 experience, so after maxLevel touches
        // experience equals maxLevel. draw() runs between touches as a frame would, and the
        // building ends in state 15.
        for (int step = 1; step <= placed.maxLevel; step++)
        {
            placed.onTouch();
            placed.draw();
            FloatingItem.clearAll();
            assertEquals(step, GameState.decodeValue(GameState.experience));
        }
        assertEquals(15, placed.currentState);
    }

    @Test
    public void aCropBoughtInTheShopGoesOnTheLotAndIsPlantedWhenDraggedBackOntoIt() throws Exception
    {
        Activity activity = startApp().get();
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        tap(activity, 510, 194);
        CityBuildMap map = GameState.getMap();
        Building wheat = map.selectedBuilding;
        assertEquals(502, wheat.buildingId);
        int x = wheat.x;
        int y = wheat.y;
        // a cell down from the city's one lot and back onto it: planted, and no lot is left for another
        drag(activity, 688, 408, 688, 428);
        assertEquals(null, map.selectedBuilding);
        assertEquals(x, wheat.x);
        assertEquals(y, wheat.y);
        assertEquals(1000 - 20, GameState.decodeValue(GameState.coins));
    }

    @Test
    public void landBoughtInTheShopOpensForBuildingAndComesBackWithTheCityItsMoneyAndQuestsAfterARestart() throws Exception
    {
        ActivityController<Start> app = startApp();
        Activity activity = app.get();
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        tap(activity, 482, 352);
        tap(activity, 510, 194);
        assertEquals(GameState.EXPAND_MENU, GameState.currentMenu);
        // the middle of the block left of the first land (block 1, 0), put in view
        int x = GameState.expandColumns[1][0] * 96 + 48;
        int y = (GameState.expandRows[1][0] + 8) * 48 + 24;
        assertEquals(8, GameState.getMap().cellBuildingTypeAt(0, x, y));
        // Moving the camera by half the 800 by 480 screen puts the point at the screen's centre,
        // where the next tap lands.
        GameState.cameraX = x - 400;
        GameState.cameraY = y - 240;
        tap(activity, 400, 240);
        assertTrue(ElementPanel.menuActive);
        tap(activity, 265, 322);
        assertEquals(1, CityBuildMap.footprintGrid[1][0]);
        assertEquals(1, GameState.expansionCount);
        assertEquals(5, GameState.expandCount);
        // The land is paid for in cash, which this purchase leaves at 0. The cell stops being of
        // type 8 once it is bought.
        assertEquals(0, GameState.decodeValue(GameState.cash));
        assertTrue(GameState.getMap().cellBuildingTypeAt(0, x, y) != 8);
        assertEquals(-1, GameState.currentMenu);

        // the city, its money and quests are saved with the land: a started quest, a building
        CityBuildMap map = GameState.getMap();
        // A building is placed by code, touched once for 1 experience, and quest 0 is started, so
        // each part of the save has something to check.
        map.beginPlacement(100, -1, -1, false);
        Building apartments = map.selectedBuilding;
        map.finishPlacement();
        apartments.onTouch();
        FloatingItem.clearAll();
        QuestManager.currentQuest = 0;
        QuestManager.onStartOk();
        app.pause().stop().destroy();
        // Coins and experience are zeroed before the restart, so the values read afterwards can
        // only have come from the save.
        GameState.coins = GameState.encodeValue(0);
        GameState.experience = GameState.encodeValue(0);
        startNewGame();
        assertEquals(1, CityBuildMap.footprintGrid[1][0]);
        assertEquals(5, GameState.expandCount);
        assertTrue(GameState.getMap().cellBuildingTypeAt(0, x, y) != 8);
        assertEquals(1000 - 400, GameState.decodeValue(GameState.coins));
        assertEquals(1, GameState.decodeValue(GameState.experience));
        Building restored = null;
        for (Building building : GameState.getMap().buildings)
            if (building != null && building.x == apartments.x && building.y == apartments.y)
                restored = building;
        assertEquals(100, restored.buildingId);
        assertEquals(1, restored.upgradeStep);
        // Quest 0 is found in state 4 again, the state that onStartOk put it in.
        assertEquals(4, QuestManager.quests[0][1]);
    }
}
