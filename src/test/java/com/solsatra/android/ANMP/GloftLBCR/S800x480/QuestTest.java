/*
 * Plays quests and rewards on natively painted frames. One test takes the first quest from offer
 * to reward, one keeps unclaimed rewards across a restart, and one keeps quests ended across
 * restarts. Frames advance by idling the looper 33 ms a frame, while await also lets the wall
 * clock run for delays measured on it. Restarts here use resetGame, so the game object is built
 * anew each time. The @After step also clears the quest panel's active flag, which the shared
 * reset leaves set.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static com.solsatra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quests and rewards as the player meets them; the frames paint natively, as the start command's do. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTest
{
    @After
    public void restart()
    {
        GameTests.reset();
        ElementPanel.active = false;
    }

    private static void frames(int n)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * n));
    }

    private static void back(Activity activity)
    {
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
        {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            frames(5);
        }
    }

    @Test
    public void theFirstQuestIsOfferedStartedDoneByCollectingFromTheCottageAndItsRewardTaken() throws Exception
    {
        Activity activity = startApp().get();
        // frames in real time too: the quests' delays run on the wall clock
        await(() -> QuestManager.quests[0][1] == 2);
        tap(activity, 180, 400);
        assertEquals(36, GameState.currentState);
        tap(activity, 60, 120);
        assertTrue(ElementPanel.active);
        tap(activity, 150, 185);
        assertEquals(4, GameState.questDialogState);
        tap(activity, 400, 323);
        assertEquals(4, QuestManager.quests[0][1]);
        assertEquals(5, GameState.questDialogState);
        tap(activity, 612, 126);
        assertEquals(0, GameState.questDialogState);
        // the quest going on, not done yet, shows its progress and gives nothing
        int coins = GameState.decodeValue(GameState.coins);
        tap(activity, 150, 185);
        assertEquals(5, GameState.questDialogState);
        // One collect is needed and none has been made yet, so the progress reads 0/1 and closing
        // the dialog pays nothing.
        assertEquals("0/1", QuestManager.getQuestText(5, 0));
        tap(activity, 612, 126);
        assertEquals(coins, GameState.decodeValue(GameState.coins));
        back(activity);
        assertEquals(25, GameState.currentState);

        // the Cottage produces for a minute of the game's frames, then its product is collected
        tap(activity, 300, 230);
        // 61 * 1000 / 33 gives 1848 frames, 60984 ms, just over the Cottage's minute, so the
        // second tap collects.
        frames(61 * 1000 / 33);
        tap(activity, 300, 230);
        await(() -> GameState.questDialogState == 6);
        assertEquals(5, QuestManager.quests[0][1]);
        FloatingItem.clearAll();
        coins = GameState.decodeValue(GameState.coins);
        int experience = GameState.decodeValue(GameState.experience);
        tap(activity, 400, 333);
        // the reward floats out at the screen's centre: collected
        FloatingItem.clearAll();
        assertEquals(0, GameState.questDialogState);
        assertEquals(6, QuestManager.quests[0][1]);
        // The reward adds 100 coins and 10 experience, read after the floating items are cleared.
        assertEquals(coins + 100, GameState.decodeValue(GameState.coins));
        assertEquals(experience + 10, GameState.decodeValue(GameState.experience));
        await(() -> QuestManager.quests[1][1] == 2);
    }

    @Test
    public void rewardsLeftUnclaimedReopenFromOffersAfterARestart() throws Exception
    {
        ActivityController<Start> app = startApp();
        // Two events arrive, a coin reward of 50 and a cash reward of 5; notifyChange and two
        // frames are enough to show the offers in state 30.
        ScreenController.dispatchEvent(1, "coin", 50, 0, "", "2026-12-14");
        ScreenController.dispatchEvent(2, "cash", 5, 0, "", "2026-12-14");
        ScreenController.notifyChange();
        frames(2);
        assertEquals(30, GameState.currentState);
        tap(app.get(), 612, 126);
        assertEquals(25, GameState.currentState);

        app.pause().stop().destroy();
        // resetGame drops the game object, so the two rewards counted afterwards come only from
        // the save.
        GameTests.resetGame();
        Activity activity = startApp().get();
        assertEquals(2, GameState.getRewardCount());
        tap(activity, 295, 400);
        assertEquals(30, GameState.currentState);
        tap(activity, 555, 173);
        // Claiming the coin reward adds its 50 to the starting 1000 and leaves only the cash
        // reward.
        assertEquals(1000 + 50, GameState.decodeValue(GameState.coins));
        assertEquals(1, GameState.getRewardCount());
    }

    @Test
    public void questsAllEndedStayEndedAfterARestart() throws Exception
    {
        ActivityController<Start> app = startApp();
        // Every quest is put in state 6 and saved, so the restarts that follow load a game with
        // nothing left to do.
        for (int k = 0; k < QuestManager.questCount; k++)
            QuestManager.quests[k][1] = 6;
        GameState.saveData();
        // reopened with every quest ended, the game ends them all: the quest panel pauses, once
        for (int run = 0; run < 2; run++)
        {
            app.pause().stop().destroy();
            GameTests.resetGame();
            app = startApp();
            // The first restart pauses the quest panel, and the save after it keeps that from
            // happening again, so the second restart does not pause it.
            assertEquals(run == 0, ElementPanel.paused);
            ElementPanel.paused = false;
            GameState.saveData();
        }
    }
}
