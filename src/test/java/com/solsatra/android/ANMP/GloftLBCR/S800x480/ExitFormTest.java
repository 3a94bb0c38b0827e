/*
 * Plays the exit question, the left panel, the player's form that a new install shows and the rate
 * prompt through the same static GameState the game uses. Taps and keys go to the running activity
 * or straight to the game, and Robolectric's main looper is idled when a frame or the soft
 * keyboard has to catch up. The restart step clears, besides the shared reset, the popup and
 * rate-prompt fields these tests change. That way the next test does not start with a question
 * already answered or a prompt already shown.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.TestSupport;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.keyboard.SoftKeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startNewGame;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static com.solsatra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class ExitFormTest
{
    @After
    public void restart()
    {
        GameTests.reset();
        GameState.popupState = -1;
        GameState.backPending = false;
        GameState.ratePromptDone = false;
        GameState.ratePromptTime = 0;
    }

    /**
     * Sends each key as a press followed by a release, in the given order, so a key the game acts
     * on at release sees both halves.
     */
    private static void keys(Activity activity, int... codes)
    {
        for (int code : codes)
        {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    @Test
    public void backInTheCityAsksToLeaveCancelReturnsMinimiseMinimisesAndOkEndsTheApp() throws Exception
    {
        Activity activity = startNewGame().get();
        keys(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(40, GameState.currentState);
        assertEquals(4, GameState.popupState);
        // The exit question is answered one button at a time: the first tap cancels it, and Back
        // then reopens it before each of the other answers.
        tap(558, 323);
        assertEquals(25, GameState.currentState);
        keys(activity, KeyEvent.KEYCODE_BACK);
        tap(400, 323);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // This answer asks again before it acts: the menu it raises must be confirmed by the next
        // tap before the activity finishes.
        tap(242, 323);
        assertTrue(ElementPanel.menuActive);
        tap(265, 323);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLeftPanelOpensAgainOnceBackOrItsOwnButtonHasClosedIt() throws Exception
    {
        Activity activity = startApp().get();
        // the panel's slide: 3 is open, 0 closed
        GameTests.tap(activity, 80, 455);
        assertEquals(3, ElementPanel.cursorPos[0]);
        keys(activity, KeyEvent.KEYCODE_BACK);
        // The slide runs over frames: 10 frames of 33 ms, 330 ms of looper time, let it close
        // fully before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10 * 33));
        assertEquals(0, ElementPanel.cursorPos[0]);
        GameTests.tap(activity, 80, 455);
        assertEquals(3, ElementPanel.cursorPos[0]);
        // Each tap on the same spot flips the panel, so open, closed and open again prove the
        // toggle still works after Back.
        GameTests.tap(activity, 80, 455);
        assertEquals(0, ElementPanel.cursorPos[0]);
        GameTests.tap(activity, 80, 455);
        assertEquals(3, ElementPanel.cursorPos[0]);
        GameTests.tap(activity, 80, 455);
    }

    @Test
    public void aNewInstallShowsThePlayersFormUntilItIsSentWithANumberTypedOnTheSoftKeyboard()
    {
        // The form's test runs the loading by hand instead of through startNewGame, because
        // startNewGame would send the form itself when state 67 appears.
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        GameTests.load(7);
        assertEquals(67, GameState.currentState);
        tap(400, 208);
        // The soft keyboard is shown through the main looper, so it must run before the keys can
        // reach its field.
        shadowOf(Looper.getMainLooper()).idle();
        // a letter is refused and a third digit dropped
        keys(app.get(), KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER);
        assertEquals(42, GameState.enteredAmount);
        // the field opened again shows the amount entered
        tap(400, 208);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", SoftKeyboard.editField.getText().toString());
        // The second tap picks the option that is sent as "1"; the third sends the form and the
        // page that follows opens as menu 10.
        tap(480, 263);
        tap(400, 319);
        assertEquals("42", DeviceInfo.amountCode);
        assertEquals("1", DeviceInfo.optionCode);
        assertEquals(10, GameState.currentMenu);
        tap(612, 126);
        assertEquals(25, GameState.currentState);
        assertEquals(-1, GameState.currentMenu);

        // The second activity and load(7) go straight to the city, so the sent form is kept across
        // the restart and not asked for again.
        app.pause().stop().destroy();
        Robolectric.buildActivity(Start.class).setup();
        GameTests.load(7);
        assertEquals(25, GameState.currentState);
    }

    @Test
    public void thePageAfterTheFormOpensAnItemsPageTheEmptyItemListsMessageAndTheGoldScreenEachLeftBackToItAndBackOnItReachesTheCity() throws Exception
    {
        TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Start.class).setup().get();
        GameTests.load(7);
        // the items listed are the shop's packs (GameState.totalItems), there once its catalogue has come
        await(() -> GameState.storeAvailable);
        tap(400, 208);
        shadowOf(Looper.getMainLooper()).idle();
        keys(activity, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER);
        // This tap picks a different option from the one the other form test uses; the rest of the
        // form is sent the same way.
        tap(320, 263);
        tap(400, 319);
        assertEquals(10, GameState.currentMenu);
        tap(250, 312);
        assertEquals(26, GameState.currentState);
        assertEquals(0, ElementPanel.mapIndex);
        keys(activity, KeyEvent.KEYCODE_BACK);
        // Back shows the page again, over the form as it was: a tap on its body reaches no building
        GameTests.tap(activity, 300, 230);
        assertEquals(10, GameState.currentMenu);
        // The balance still at 1000 shows that the tap behind the page reached no building to
        // collect or invest in.
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        // nothing fills the item list: its row shows a message over the page
        tap(400, 312);
        assertTrue(ElementPanel.menuActive);
        assertEquals(67, GameState.currentState);
        // This tap closes the message, which leaves the page in place without returning to the
        // city.
        tap(400, 322);
        assertFalse(ElementPanel.menuActive);
        tap(550, 312);
        assertEquals(12, GameState.currentState);
        keys(activity, KeyEvent.KEYCODE_BACK);
        GameTests.tap(activity, 300, 230);
        assertEquals(1000, GameState.decodeValue(GameState.coins));
        // Back on the page leaves it for the city, as its close does
        keys(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(25, GameState.currentState);
        assertEquals(-1, GameState.currentMenu);
    }

    @Test
    public void theRatePromptShowsAfterTenMinutesOfPlayLaterAsksAgainLaterAndRateOpensTheStoreForGood() throws Exception
    {
        // Play time is set straight to the prompt's delay in milliseconds, and a single update is
        // enough for the game to show state 60.
        ActivityController<Start> app = startNewGame();
        Activity activity = app.get();
        GameState.playTimeMillis = GameState.RATE_PROMPT_DELAY * 1000L;
        GloftLBCR.gameState.update();
        assertEquals(60, GameState.currentState);
        tap(400, 323);
        assertEquals(25, GameState.currentState);
        // The first answer only moves the next prompt one more delay away, so adding one delay
        // brings it back.
        GameState.playTimeMillis += GameState.RATE_PROMPT_DELAY * 1000L;
        GloftLBCR.gameState.update();
        assertEquals(60, GameState.currentState);
        tap(242, 323);
        assertEquals(25, GameState.currentState);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DeviceInfo.getStoreUrl(), view.getDataString());

        // a new process reads the answer and the play time from the game's record
        app.pause().stop().destroy();
        // The statics are cleared before the restart, so the values checked afterwards can only
        // come from what the game saved.
        GameState.ratePromptDone = false;
        GameState.ratePromptTime = 0;
        GameState.playTimeMillis = 0;
        startNewGame();
        assertEquals(GameState.RATE_PROMPT_DELAY, GameState.ratePromptTime);
        // Two delays of play time pass after the restart, yet the city stays, because the answer
        // to rate ends the prompt for good.
        GameState.playTimeMillis += 2 * GameState.RATE_PROMPT_DELAY * 1000L;
        GloftLBCR.gameState.update();
        assertEquals(25, GameState.currentState);
    }
}
