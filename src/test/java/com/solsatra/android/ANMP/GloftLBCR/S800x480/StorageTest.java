/*
 * Checks the city map's move and storage tools through taps on the 800x480 screen. chooseTool
 * opens the tool panels, picks a tool and dismisses its message. The tests then read the picked
 * and placed Building from GameState.getMap(). The second test destroys the Activity and resets
 * the static game in the middle, so what it checks afterwards must come from what the game saved.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.drag;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class StorageTest
{
    /** The game is static: the next test starts it from the beginning. */
    @After
    public void restart()
    {
        GameTests.resetGame();
    }

    /** Opens the right panel from the left one's Tools and takes its tool at y, then the tool's message's OK. */
    private static void chooseTool(Activity activity, int y)
    {
        // 80,455 opens the left panel and 50,390 its Tools. The right panel's tool is at 740,y:
        // the tests use 210 for moving and 330 for storage.
        tap(activity, 80, 455);
        tap(activity, 50, 390);
        tap(activity, 740, y);
        assertTrue(ElementPanel.menuActive);
        // The tool shows a message as a menu, and this point is its OK. The assertion after it
        // proves the menu closed.
        tap(activity, 400, 322);
        assertFalse(ElementPanel.menuActive);
    }

    @Test
    public void aBuildingTappedInTheMoveModeIsDraggedAndStaysWhereItIsConfirmedAndTheNextMovesPickItUpAgain() throws Exception
    {
        Activity activity = startApp().get();
        chooseTool(activity, 210);
        // A tap in the move mode selects the building under the point, here building 7.
        tap(activity, 300, 230);
        Building cottage = GameState.getMap().selectedBuilding;
        assertEquals(7, cottage.buildingId);
        int x = cottage.x;
        int y = cottage.y;
        // The drag moves the building left by 160 and up by 90 pixels, so after the OK both its x
        // and its y must be smaller.
        drag(activity, 300, 230, 140, 140);
        tap(activity, 400, 323);
        assertNull(GameState.getMap().selectedBuilding);
        assertTrue(GameState.getMap().isIdleState());
        assertTrue("moved from " + x + ", " + y, cottage.x < x && cottage.y < y);
        // The very same object sits in its slot, so the move changed it in place rather than
        // placing a new Building.
        assertSame(cottage, GameState.getMap().getBuilding(cottage.slotIndex));
        // each move after it picks the building up with its first tap, after OK and after Cancel alike
        for (int move = 0; move < 2; move++)
        {
            chooseTool(activity, 210);
            // The tap falls where the drag left the building, so a selection proves it was picked
            // up at its new place.
            tap(activity, 140, 140);
            assertSame(cottage, GameState.getMap().selectedBuilding);
            // 560,323 is the Cancel beside the OK at 400,323. The loop checks that the building
            // can be picked up again after either answer.
            tap(activity, 560, 323);
            assertNull(GameState.getMap().selectedBuilding);
        }
    }

    @Test
    public void aBuildingPutInStorageIsListedThereAfterARestartAndPlacedFromIt() throws Exception
    {
        ActivityController<Start> app = startApp();
        Activity activity = app.get();
        // The building count before storage. The assertions compare against it by one, first down
        // and then back up.
        int buildings = GameState.getMap().countBuildings();
        chooseTool(activity, 330);
        tap(activity, 495, 340);
        assertTrue(ElementPanel.menuActive);
        // Confirming the store takes the building off the map. The coins, kept encoded and read
        // through decodeValue, are 1000 afterwards.
        tap(activity, 265, 322);
        assertEquals(buildings - 1, GameState.getMap().countBuildings());
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        tap(activity, 760, 455);

        CityBuildMap city = GameState.getMap();
        // The Activity is destroyed and the static game reset, so the next startApp loads from
        // what was saved. A different map object proves the load.
        app.pause().stop().destroy();
        GameTests.resetGame();
        activity = startApp().get();
        assertTrue(city != GameState.getMap());
        assertEquals(buildings - 1, GameState.getMap().countBuildings());
        // The first storage entry is the stored building, 9. It becomes -1 once that building is
        // placed.
        assertEquals(9, CityBuildMap.getStoreIds()[0]);
        tap(activity, 80, 455);
        // 50,270 opens the storage list, state 15. The first entry at 300,170 starts its
        // placement, state 25, with the building selected.
        tap(activity, 50, 270);
        assertEquals(15, GameState.currentState);
        tap(activity, 300, 170);
        assertEquals(25, GameState.currentState);
        Building villa = GameState.getMap().selectedBuilding;
        assertEquals(9, villa.buildingId);
        drag(activity, 448, 240, 496, 336);
        tap(activity, 400, 323);
        assertNull(GameState.getMap().selectedBuilding);
        assertSame(villa, GameState.getMap().getBuilding(villa.slotIndex));
        assertEquals(buildings, GameState.getMap().countBuildings());
        assertEquals(-1, CityBuildMap.getStoreIds()[0]);
    }
}
