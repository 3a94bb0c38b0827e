package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;
import com.solsatra.android2d.iap.IapController;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class StorageTest
{
    /** The game is static: the next test starts it, and its store, from the beginning. */
    @After
    public void restart()
    {
        GameTests.reset();
        GloftLBCR.gameState = null;
        GameState.catalogRequested = false;
        GameState.catalogBuilt = false;
        GameState.packageAvailable = new boolean[3];
        GameState.storeAvailable = false;
        GameState.purchaseError = 0;
        IapController.setResult(0);
        IapController.setErrorMessage("");
    }

    /** Starts the app and lets the city show. */
    private static ActivityController<Start> start()
    {
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        return app;
    }

    /** A drag on the running activity from one point to another, a frame a step, and 10 frames. */
    private static void drag(Activity activity, int x1, int y1, int x2, int y2)
    {
        for (int step = 0; step <= 11; step++)
        {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int i = Math.min(step, 10);
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 11 ? 10 * 33 : 33));
        }
    }

    /** Opens the right panel from the left one's Tools and takes its tool at y, then the tool's message's OK. */
    private static void chooseTool(Activity activity, int y)
    {
        tap(activity, 80, 455);
        tap(activity, 50, 390);
        tap(activity, 740, y);
        assertTrue(ElementPanel.menuActive);
        tap(activity, 400, 322);
        assertFalse(ElementPanel.menuActive);
    }

    @Test
    public void aBuildingTappedInTheMoveModeIsDraggedAndStaysWhereItIsConfirmed()
    {
        Activity activity = start().get();
        chooseTool(activity, 210);
        tap(activity, 300, 230);
        Building cottage = GameState.getMap().selectedBuilding;
        assertEquals(7, cottage.buildingId);
        int x = cottage.x;
        int y = cottage.y;
        drag(activity, 300, 230, 140, 140);
        tap(activity, 400, 323);
        assertNull(GameState.getMap().selectedBuilding);
        assertTrue(GameState.getMap().isIdleState());
        assertTrue("moved from " + x + ", " + y, cottage.x < x && cottage.y < y);
        assertSame(cottage, GameState.getMap().getBuilding(cottage.slotIndex));
    }

    @Test
    public void aBuildingPutInStorageIsListedThereAfterARestartAndPlacedFromIt()
    {
        ActivityController<Start> app = start();
        Activity activity = app.get();
        int buildings = GameState.getMap().countBuildings();
        chooseTool(activity, 330);
        tap(activity, 495, 340);
        assertTrue(ElementPanel.menuActive);
        tap(activity, 265, 322);
        assertEquals(buildings - 1, GameState.getMap().countBuildings());
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        tap(activity, 760, 455);

        CityBuildMap city = GameState.getMap();
        app.pause().stop().destroy();
        GloftLBCR.gameState = null;
        GameTests.reset();
        activity = start().get();
        assertTrue(city != GameState.getMap());
        assertEquals(buildings - 1, GameState.getMap().countBuildings());
        assertEquals(9, CityBuildMap.getStoreIds()[0]);
        tap(activity, 80, 455);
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
