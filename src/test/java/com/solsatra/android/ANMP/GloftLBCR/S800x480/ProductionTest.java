/*
 * Checks production across restarts on natively painted frames: an investment's timer, road links,
 * taps on the ground after the lot was built on, and the saved camera. The start and restart
 * helpers share the app field, so a test must call start before restart. restart calls only the
 * shared reset and keeps the game object, so whatever is checked after it comes from the game's
 * save and its own start.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductionTest
{
    /**
     * Set by start and used by restart to tear down the running activity.
     */
    private ActivityController<Start> app;

    @After
    public void reset()
    {
        GameTests.reset();
    }

    /** Starts the app and lets the city show. */
    private Activity start() throws Exception
    {
        app = startApp();
        return app.get();
    }

    /** Stops the app and starts it again: a new process holds no camera, only what the game saved. */
    private Activity restart() throws Exception
    {
        app.pause().stop().destroy();
        GameTests.reset();
        return start();
    }

    private static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Finds the first building whose position maps to the given cell, going through the map's own
     * conversion; returns null if the cell is empty.
     */
    private static Building at(int column, int row)
    {
        CityBuildMap map = GameState.getMap();
        for (Building building : map.buildings)
            if (building != null && map.screenToCellX(building.x, building.y) == column && map.screenToCellY(building.x, building.y) == row)
                return building;
        return null;
    }

    @Test
    public void aCottageInvestedInBeforeARestartIsCollectedAfterItsTime() throws Exception
    {
        Activity activity = start();
        // the Cottage takes its investment and produces for 60 s
        tap(activity, 255, 215);
        assertEquals(3, at(30, 34).currentState);
        assertEquals(1000 - 10, GameState.decodeValue(GameState.coins));
        // 40 s before the restart and 21 s after it add up to 61 s, more than the 60 s of
        // production, so the timer must survive the restart.
        idle(40000);
        activity = restart();
        idle(21000);
        tap(activity, 255, 215);
        idle(1000);
        // the product's coins and experience float out: collected
        FloatingItem.clearAll();
        // The collect pays back 10 coins, which brings the balance from 990 to 1000, and gives 1
        // experience.
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        assertEquals(1, GameState.decodeValue(GameState.experience));
    }

    @Test
    public void roadsLinkOnANewGameAndARoadBoughtInTheShopLinksToItsNeighbours() throws Exception
    {
        Activity activity = start();
        for (Building building : GameState.getMap().buildings)
            if (building != null && building.buildingId == 300)
                assertNotEquals(0, building.layoutFlags);
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        tap(activity, 425, 352);
        tap(activity, 510, 142);
        Building bought = GameState.getMap().selectedBuilding;
        assertEquals(300, bought.buildingId);
        tap(activity, 400, 323);
        assertEquals(1000 - 10, GameState.decodeValue(GameState.coins));
        // placed above the Cottage, left of the road's piece at (33, 32): each links to the other's two cells
        assertEquals(bought, at(31, 32));
        // The new road's bits 6 and 7 and its neighbour's bits 4 and 5 are set, so both sides of
        // the link are recorded.
        assertTrue(Building.isBitSet(bought.layoutFlags, 6) && Building.isBitSet(bought.layoutFlags, 7));
        assertTrue(Building.isBitSet(at(33, 32).layoutFlags, 4) && Building.isBitSet(at(33, 32).layoutFlags, 5));
    }

    @Test
    public void aCityWhoseLotWasBuiltOnTakesATapOnTheGroundAfterARestart() throws Exception
    {
        Activity activity = start();
        // Wheat planted on the empty lot, the city's first building, takes another place in the list
        tap(activity, 688, 408);
        tap(activity, 510, 194);
        activity = restart();
        // the tap asks each building in view whether it is touched
        tap(activity, 150, 120);
        assertEquals(25, GameState.currentState);
    }

    @Test
    public void aRestartedCityOpensWithItsBuildingsInView() throws Exception
    {
        start();
        int x = GameState.cameraX;
        int y = GameState.cameraY;
        restart();
        assertEquals(x, GameState.cameraX);
        assertEquals(y, GameState.cameraY);
        // The camera is restored to its saved values, and the building at cell (30, 34) is still
        // within view.
        assertTrue(at(30, 34).updateVisibility());
    }
}
