/*
 * Plays the city on the main looper's clock and checks what it draws. Walkers and trains enter the
 * draw list only on the cells they may be drawn on, sorted among the buildings. A building's coins
 * and a crop's item float until tapped and only then count, debris and a withered crop look alike
 * until cleared, and the HUD cash changes once cash is claimed. Native graphics mode makes drawing
 * produce real pixels, so screen regions can be compared as bitmaps.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.MidletTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startNewGame;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The life of the city: its walkers, the coins a building's collect floats out, a crop's item, the HUD's cash. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityLifeTest
{
    @After
    public void restart()
    {
        // The game state is static, so without this reset one test's city would carry into the
        // next.
        GameTests.reset();
    }

    private static void idle(Duration time)
    {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static int coins()
    {
        return GameState.decodeValue(GameState.coins);
    }

    /** The HUD's cash value as the screen shows it. */
    private static Bitmap cashShown(Activity activity)
    {
        return shownAt(activity, 430, 6, 100, 32);
    }

    /** What the screen shows in a rectangle. */
    private static Bitmap shownAt(Activity activity, int x, int y, int width, int height)
    {
        View root = activity.getWindow().getDecorView();
        // The whole decor view is drawn into a fresh bitmap and the rectangle is cut from it, so
        // the result holds only what the screen shows there.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return Bitmap.createBitmap(screen, x, y, width, height);
    }

    @Test
    public void aWalkerIsDrawnOnlyOnTheGroundItWalksOnSortedAmongTheBuildings() throws Exception
    {
        startNewGame();
        // the view's centre, where walkers start, on the cottage: off the road, south-west of it
        GameState.cameraX = 2570;
        GameState.cameraY = 1608;
        PersonSprite walker;
        // Sprite slot 0 is refilled on each try, and the loop repeats until that sprite starts at
        // the view's centre x, which marks a walker.
        do
        {
            // a train starts by the rails, not at the view's centre
            PersonSprite.resetAll();
            GloftLBCR.gameState.update();
            walker = PersonSprite.s_pSpriteSetBuf[0];
        }
        while (walker.x != GameState.cameraX + Screen.screenWidth / 2);
        boolean hidden = false;
        boolean shown = false;
        for (int frame = 0; frame < 150; frame++)
        {
            GloftLBCR.gameState.update();
            // The walker must be in the draw list in exactly the frames where cellBuildingTypeAt
            // gives 1 at its position.
            boolean walkable = GameState.getMap().cellBuildingTypeAt(0, walker.x, walker.y) == 1;
            int index = Arrays.asList(GameState.widgets).subList(0, GameState.widgetCount).indexOf(walker);
            assertEquals("frame " + frame, walkable, index >= 0);
            // Sprites before it in the list must have sort keys no greater than its own, and
            // sprites after it no smaller.
            if (index > 0)
                assertTrue(GameState.widgets[index - 1].sortKey <= walker.sortKey);
            if (index >= 0 && index + 1 < GameState.widgetCount)
                assertTrue(walker.sortKey <= GameState.widgets[index + 1].sortKey);
            hidden |= index < 0;
            shown |= index >= 0;
        }
        // Over 150 frames it must have been both hidden and shown, so its walk has crossed both
        // kinds of cell.
        assertTrue(hidden);
        assertTrue(shown);
    }

    @Test
    public void aTrainIsDrawnMovingAlongItsLaneOnTheRoad() throws Exception
    {
        startNewGame();
        PersonSprite train;
        do
        {
            // a walker starts at the view's centre, a train by the rails
            PersonSprite.resetAll();
            GloftLBCR.gameState.update();
            train = PersonSprite.s_pSpriteSetBuf[0];
        }
        while (train.x == GameState.cameraX + Screen.screenWidth / 2);
        int shownAt = -1;
        boolean moved = false;
        for (int frame = 0; frame < 90; frame++)
        {
            GloftLBCR.gameState.update();
            if (Arrays.asList(GameState.widgets).subList(0, GameState.widgetCount).contains(train))
            {
                assertEquals(300, GameState.getMap().cellBuildingAt(train.x, train.y).buildingId);
                // shownAt holds the x of the first drawn frame, and moved turns true once a later
                // drawn frame has a different x.
                moved |= shownAt != -1 && train.x != shownAt;
                shownAt = shownAt == -1 ? train.x : shownAt;
            }
        }
        assertTrue(moved);
    }

    @Test
    public void theDebrisAndAWitheredCropShowTheDebrisLookWhichStaysUntilATapClearsItIntoAnEmptyLot() throws Exception
    {
        Activity activity = startApp().get();
        // Wheat planted from the empty lot's list: ripe after 30 s, withered 300 s later
        tap(activity, 688, 408);
        tap(activity, 510, 194);
        // the default city's debris, left in the start view
        Building debris = GameState.getMap().cellBuildingAt(2736 + 48, 1848);
        assertEquals(501, debris.buildingId);
        idle(Duration.ofSeconds(1));
        // This snapshot is taken 1 s in, before anything has withered, and serves as the debris
        // look.
        Bitmap shown = shownAt(activity, 16, 240, 96, 48);
        // 1 + 331 = 332 s, which is past the 30 s to ripen plus the 300 s to wither.
        idle(Duration.ofSeconds(331));
        assertTrue(shownAt(activity, 16, 240, 96, 48).sameAs(shown));
        // The withered crop's lot must now look exactly like the debris.
        assertTrue(shownAt(activity, 640, 408, 96, 48).sameAs(shown));
        // a tap clears it in 5 s
        tap(activity, 64, 264);
        idle(Duration.ofSeconds(6));
        assertEquals(500, debris.buildingId);
    }

    @Test
    public void aBuildingsCollectFloatsItsCoinsOutUntilTheyAreTapped() throws Exception
    {
        Activity activity = startApp().get();
        // the cottage: 10 coins invested, its product ready after 60 s, then collected
        tap(activity, 300, 205);
        assertEquals(1000 - 10, coins());
        idle(Duration.ofSeconds(61));
        tap(activity, 300, 205);
        idle(Duration.ofSeconds(3));
        // Coins are still 1000 - 10 after the collect, because they float and are not counted yet.
        assertEquals(1000 - 10, coins());
        // its coins float over it (its experience just below), under the spot the player last touched
        tap(activity, 304, 200);
        idle(Duration.ofSeconds(1));
        // Tapping the floating coins adds the 10 back, bringing the total to 1000.
        assertEquals(1000 - 10 + 10, coins());
    }

    @Test
    public void aCropsHarvestFloatsItsItemUntilTappedAndTheTapMovesTheItemQuest() throws Exception
    {
        Activity activity = startApp().get();
        // the quest Harvest: 3 of Wheat's item 5 (row 1, column 1) collected
        QuestManager.currentQuest = 3;
        QuestManager.onStartOk();
        tap(activity, 612, 126);
        // Wheat planted from the empty lot's list, ripe after 30 s, then harvested
        tap(activity, 688, 408);
        tap(activity, 510, 194);
        idle(Duration.ofSeconds(31));
        tap(activity, 688, 420);
        idle(Duration.ofSeconds(3));
        // The crop is harvested but its item has not been tapped, so the item count and the quest
        // still stand at 0.
        assertEquals(0, GameState.decodeShort(FloatingItem.itemCounts[1][1]));
        assertEquals("0/3", QuestManager.getQuestText(5, 0));
        // the item floats over the lot, with the experience
        tap(activity, 683, 430);
        idle(Duration.ofSeconds(1));
        assertEquals(1, GameState.decodeShort(FloatingItem.itemCounts[1][1]));
        assertEquals("1/3", QuestManager.getQuestText(5, 0));
    }

    @Test
    public void theHudShowsTheCashWhichChangesWhenCashIsClaimed() throws Exception
    {
        Activity activity = startApp().get();
        assertEquals(10, GameState.decodeValue(GameState.cash));
        // This snapshot of the cash figure is taken while it shows 10.
        Bitmap ten = cashShown(activity);
        // 10 cash from the reward server, claimed on the rewards screen
        ScreenController.dispatchEvent(2, "cash", 10, 0, "", "2026-12-14");
        ScreenController.notifyChange();
        // The game runs for 10 × 33 ms = 330 ms so the event can open the rewards screen, state
        // 30.
        idle(Duration.ofMillis(10 * 33));
        assertEquals(30, GameState.currentState);
        tap(activity, 555, 173);
        tap(activity, 612, 126);
        assertEquals(25, GameState.currentState);
        assertEquals(20, GameState.decodeValue(GameState.cash));
        idle(Duration.ofMillis(10 * 33));
        // After another 330 ms, the drawn figure must differ from the snapshot taken at 10.
        assertFalse(cashShown(activity).sameAs(ten));
    }
}
