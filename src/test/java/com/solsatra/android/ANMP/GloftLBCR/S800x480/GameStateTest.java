package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
    public void aDragOverTheCityScrollsTheMapTheOtherWay()
    {
        startNewGame();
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

    @Test
    public void aNewGameLoadsEveryPartOfTheCityAndSavesIt()
    {
        startNewGame();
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

    @Test
    public void theHudsShopButtonOpensItsMenuAndItsCloseButtonReturnsToTheCity()
    {
        startNewGame();
        assertArrayEquals(new int[] { 0, 1, 2, 4 }, GameState.stateGroups);
        tap(60, 400);
        assertEquals(27, GameState.currentState);
        assertArrayEquals(new int[] { 41 }, GameState.stateGroups);
        tap(610, 120);
        assertEquals(25, GameState.currentState);
        assertArrayEquals(new int[] { 0, 1, 2, 4 }, GameState.stateGroups);
    }

    @Test
    public void aTapOnTheCitysEmptyLotOpensTheListOfWhatCanBeBuiltOnItAndTheBackKeyShutsIt()
    {
        Activity activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        GameTests.sendForm(activity);
        tap(activity, 688, 408);
        assertEquals(8, GameState.currentState);
        assertEquals(500, GameState.getMap().pendingBuilding.buildingId);
        assertEquals(5, ElementPanel.groupIds[ElementPanel.currentCategory]);
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
        {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * 33));
        }
        assertEquals(25, GameState.currentState);
    }

    @Test
    public void theRewardsTheServerSentOpenTheirScreenWhereEachIsClaimed()
    {
        startNewGame();
        ScreenController.dispatchEvent(1, "coin", 50, 0, "", "2026-12-14");
        ScreenController.dispatchEvent(2, "cash", 5, 0, "", "2026-12-14");
        ScreenController.notifyChange("", "");
        GloftLBCR.gameState.update();
        assertEquals(30, GameState.currentState);
        tap(555, 173);
        assertEquals(1000 + 50, GameState.decodeValue(GameState.coins));
        assertEquals(1, GameState.getRewardCount());
        tap(612, 126);
        assertEquals(25, GameState.currentState);
    }

    @Test
    public void theSidePanelsOpenTheStorageAndTheSellModesMessageOverTheCity()
    {
        Activity activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        GameTests.sendForm(activity);
        tap(activity, 80, 455);
        tap(activity, 50, 270);
        assertEquals(15, GameState.currentState);
        tap(activity, 612, 126);
        assertEquals(25, GameState.currentState);
        tap(activity, 80, 455);
        tap(activity, 50, 390);
        tap(activity, 740, 150);
        assertTrue(ElementPanel.menuActive);
        tap(activity, 400, 322);
        assertFalse(ElementPanel.menuActive);
        assertEquals(25, GameState.currentState);
    }

    @Test
    public void inSellModeATappedBuildingIsSoldWhenTheQuestionIsConfirmed()
    {
        Activity activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        GameTests.sendForm(activity);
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
        assertEquals(1000 + 10, GameState.decodeValue(GameState.coins));
    }

    @Test
    public void aBuildingChosenInTheShopIsBoughtByPlacingIt()
    {
        Activity activity = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        GameTests.sendForm(activity);
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        assertArrayEquals(new int[] { 7 }, GameState.stateGroups);
        tap(activity, 262, 352);
        tap(activity, 300, 142);
        assertArrayEquals(new int[] { 7, 8 }, GameState.stateGroups);
        tap(activity, 550, 332);
        Building placed = GameState.getMap().selectedBuilding;
        assertEquals(7, placed.buildingId);
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        tap(activity, 400, 323);
        assertEquals(null, GameState.getMap().selectedBuilding);
        assertEquals(1000 - 100, GameState.decodeValue(GameState.coins));
        assertTrue(Arrays.asList(GameState.widgets).contains(placed));
    }

    @Test
    public void landBoughtInTheShopIsChosenOnTheMapAndOpensForBuildingAlsoAfterARestart()
    {
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        Activity activity = app.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        GameTests.sendForm(activity);
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        tap(activity, 482, 352);
        tap(activity, 510, 194);
        assertEquals(GameState.EXPAND_MENU, GameState.currentMenu);
        // the middle of the block left of the first land (block 1, 0), put in view
        int x = GameState.expandColumns[1][0] * 96 + 48;
        int y = (GameState.expandRows[1][0] + 8) * 48 + 24;
        assertEquals(8, GameState.getMap().cellBuildingTypeAt(0, x, y));
        GameState.cameraX = x - 400;
        GameState.cameraY = y - 240;
        tap(activity, 400, 240);
        assertTrue(ElementPanel.menuActive);
        tap(activity, 265, 322);
        assertEquals(1, CityBuildMap.footprintGrid[1][0]);
        assertEquals(1, GameState.expansionCount);
        assertEquals(5, GameState.expandCount);
        assertEquals(0, GameState.decodeValue(GameState.cash));
        assertTrue(GameState.getMap().cellBuildingTypeAt(0, x, y) != 8);
        assertEquals(-1, GameState.currentMenu);

        app.pause().stop().destroy();
        startNewGame();
        assertEquals(1, CityBuildMap.footprintGrid[1][0]);
        assertEquals(5, GameState.expandCount);
        assertTrue(GameState.getMap().cellBuildingTypeAt(0, x, y) != 8);
    }
}
