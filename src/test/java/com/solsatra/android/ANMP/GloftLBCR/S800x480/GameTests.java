/*
 * Gathers the helpers that the game's tests share. reset returns the static GameState, the
 * purchase results and the soft keyboard's field to their starting values. The start helpers
 * either run the loading stages by hand or idle the looper for frames, and both send the player's
 * form whenever the game stops on it, in state 67. Taps come in two kinds: one calls GameState
 * directly and needs GloftLBCR.gameState to exist, the other goes through the activity's view and
 * the main looper.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.TestSupport;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.keyboard.SoftKeyboard;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** What the game's tests share: the start of the app and the game, the player's taps, and a reset. */
final class GameTests
{
    /** The game's state is static: the next test starts it from the beginning, as a new process would. */
    static void reset()
    {
        GameState.cameraX = 0;
        GameState.cameraY = 0;
        GameState.currentState = -1;
        GameState.loadStage = 0;
        GameState.inGame = false;
        GameState.stateGroups = new int[0];
        GameState.pendingRewards.removeAllElements();
        GameState.questDialogState = 0;
        GameState.catalogRequested = false;
        GameState.catalogBuilt = false;
        GameState.packageAvailable = new boolean[3];
        GameState.storeAvailable = false;
        GameState.purchaseError = 0;
        IapController.setResult(0);
        IapController.setErrorMessage("");
        GameState.playTimeMillis = 0;
        // the soft keyboard's field belongs to the activity that showed it
        SoftKeyboard.editField = null;
    }

    /** reset(), and the game itself dropped: the next start creates it anew, with its shop. */
    static void resetGame()
    {
        reset();
        GloftLBCR.gameState = null;
    }

    /** Runs the first stages of the game's loading, as the frames run them. */
    static void load(int stages)
    {
        // The stage counter is reset first, so the stages always run from the first, whatever a
        // previous start left.
        GameState.loadStage = 0;
        for (int i = 0; i < stages; i++)
            GameState.loadNext();
    }

    /** Starts the app, with the servers it talks to, and runs the game's loading to the city of a new game. */
    static ActivityController<Start> startNewGame() throws Exception
    {
        TestSupport.startServer();
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        // Seven stages reach either the city or, on a first install, the form in state 67. Loading
        // by hand avoids waiting for frames.
        load(7);
        if (GameState.currentState == 67)
            sendForm(app.get());
        return app;
    }

    /** Starts the app, with the servers it talks to, as the player does and lets 40 frames pass: the city shows. */
    static ActivityController<Start> startApp() throws Exception
    {
        TestSupport.startServer();
        ActivityController<Start> app = Robolectric.buildActivity(Start.class).setup();
        // 40 frames of 33 ms, 1320 ms of looper time, let the frames run the loading that
        // startNewGame runs by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40 * 33));
        if (GameState.currentState == 67)
            sendForm(app.get());
        return app;
    }

    /** The player's form, as the player sends it: 42 on the soft keyboard, the first option, Send, and the page after it closed. */
    static void sendForm(Activity activity)
    {
        tap(400, 208);
        shadowOf(Looper.getMainLooper()).idle();
        // Only key presses are sent here; the two digits make the amount 42 and Enter ends the
        // typing.
        for (int key : new int[] { KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER })
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        tap(320, 263);
        tap(400, 319);
        tap(612, 126);
    }

    /** A tap where the player touches the screen, and the frames it takes. */
    static void tap(int x, int y)
    {
        // The press gets one update of its own before the release, and 10 more updates follow, so
        // whatever the tap starts plays out before the caller checks state.
        GloftLBCR.gameState.pointerPressed(x, y);
        GloftLBCR.gameState.update();
        GloftLBCR.gameState.pointerReleased(x, y);
        for (int i = 0; i < 10; i++)
            GloftLBCR.gameState.update();
    }

    /** A drag on the running activity from one point to another, a frame a step, and 10 frames. */
    static void drag(Activity activity, int x1, int y1, int x2, int y2)
    {
        for (int step = 0; step <= 11; step++)
        {
            // Step 0 presses and step 11 releases; the ten steps between move toward the end
            // point. i is capped at 10, so the release lands on the end point. For example, from y
            // 408 to 428 each step adds 2 px.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int i = Math.min(step, 10);
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            // Each step gets one frame of 33 ms; the release gets 10 frames, 330 ms, so the drop
            // is handled before the caller checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 11 ? 10 * 33 : 33));
        }
    }

    /** A tap on the running activity, as the start command's script plays it, and 10 frames. */
    static void tap(Activity activity, int x, int y)
    {
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
        {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            // The press and the release each get 5 frames of 165 ms, which adds up to the 10
            // frames of the doc comment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * 33));
        }
    }
}
