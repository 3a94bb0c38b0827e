/*
 * Runs the game as a scripted session rather than as an assertion test. It builds Start and then
 * turns each command of the "script" property into touch events, key events, looper time, an HTTP
 * request or a PNG of the screen. Time passes only through frames, so every input command ends
 * with a few frames for the game's loop to see it. All commands act on the app and activity
 * fields, which restart replaces with a newly built Activity. The run fails only on an unknown
 * command or an error.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;

import javax.microedition.c.a_2;

import com.solsatra.android.ANMP.GloftLBCR.AdManager;
import com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState;
import com.solsatra.android.ANMP.GloftLBCR.S800x480.GloftLBCR;
import com.solsatra.android.ANMP.GloftLBCR.S800x480.ProfileManager;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.WrapperConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.TestSupport;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs Start and plays the input script of the system property "script" (a
 * file, or lines separated by ';'): tap X Y, drag X1 Y1 X2 Y2, key NAME, type TEXT (keys of the soft
 * keyboard), frames N, shot NAME, restart (the Activity is stopped and started again in the same
 * process), reward TYPE AMOUNT (the player earns a reward).
 * Shots go to the folder of the property "shots" as NAME.png; the app's log goes to standard out.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun
{
    /**
     * The controller of the running Start, replaced on restart so that later commands reach the
     * new Activity.
     */
    private ActivityController<Start> app;
    private Start activity;

    @Test
    public void run() throws Exception
    {
        // Sends the app's android.util.Log output to standard out.
        ShadowLog.stream = System.out;
        TestSupport.startServer();
        // Without the property, the run takes 30 frames and saves start.png.
        String script = System.getProperty("script", "frames 30;shot start");
        // A value naming an existing file is replaced by that file's contents; any other value is
        // read as the commands themselves.
        if (new File(script).isFile())
            script = new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8);
        File shots = new File(System.getProperty("shots", "target/shots"));
        shots.mkdirs();
        app = Robolectric.buildActivity(Start.class).setup();
        activity = app.get();
        // Splitting on both ';' and newlines lets a file use either. An empty line trims to "", so
        // w[0] is "" and the empty case skips it.
        for (String line : script.split("[;\n]"))
        {
            String[] w = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            switch (w[0])
            {
            case "tap":
                // Down and up are two frames apart, so the game sees the press and the release in
                // different frames.
                touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
                frames(2);
                touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2]));
                frames(2);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
                // Ten evenly spaced moves in float arithmetic, one frame apart. For example, for
                // drag 100 100 300 200 the fifth move is at 200,150.
                for (int i = 1; i <= 10; i++)
                {
                    frames(1);
                    touch(MotionEvent.ACTION_MOVE, num(w[1]) + (num(w[3]) - num(w[1])) * i / 10, num(w[2]) + (num(w[4]) - num(w[2])) * i / 10);
                }
                // held still at the end: the map flings by what the pointer moved in its last 50 ms
                Thread.sleep(60);
                frames(1);
                touch(MotionEvent.ACTION_MOVE, num(w[3]), num(w[4]));
                touch(MotionEvent.ACTION_UP, num(w[3]), num(w[4]));
                frames(2);
                break;
            case "key":
                // The name is given without its prefix, for example "key BACK" for KEYCODE_BACK.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                frames(1);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                frames(2);
                break;
            case "type":
                // The soft keyboard's keys, one a character, as the window hands them on: first
                // to the focused field before the input method, then as key events.
                for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(w[1].toCharArray()))
                {
                    activity.getWindow().getDecorView().dispatchKeyEventPreIme(event);
                    activity.dispatchKeyEvent(event);
                }
                // Two frames after the last character, so the field has shown it before the next
                // command.
                frames(2);
                break;
            case "restart":
                // The Activity is stopped and started again in the same process: the game is made
                // anew and reads what it saved; its loading, state and camera and the profile
                // manager start over, and the static state it did not save stays.
                app.pause().stop().destroy();
                GloftLBCR.gameState = null;
                GameState.currentState = -1;
                GameState.loadStage = 0;
                GameState.inGame = false;
                ProfileManager.resetInstance();
                GameState.cameraX = 0;
                GameState.cameraY = 0;
                app = Robolectric.buildActivity(Start.class).setup();
                activity = app.get();
                break;
            case "reward":
                // The ad server records a reward this player earned, as a watched video does.
                new URL(AdManager.serverUrl + "grant?user=" + DeviceInfo.getDeviceId() + "&game_code=" + WrapperConfig.gameCode
                    + "&type=" + w[1] + "&amount=" + w[2]).openStream().close();
                // Opening the stream sends the request and its body is not read. An error status
                // throws and ends the run.
                break;
            case "frames":
                frames(Integer.parseInt(w[1]));
                break;
            case "shot":
                File file = new File(shots, w[1] + ".png");
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    screen().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("shot " + file);
                break;
            case "":
                break;
            default:
                // Any other first word ends the run, naming the line.
                throw new IllegalArgumentException("unknown command: " + line);
            }
        }
    }

    private static float num(String s)
    {
        // Coordinates stay floats, because MotionEvent takes floats and the drag steps divide
        // them.
        return Float.parseFloat(s);
    }

    private void frames(int n)
    {
        // Advances the main looper's clock by n times a_2.FRAME_MS and runs whatever falls due.
        // The long cast keeps large n from overflowing int.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) n * a_2.FRAME_MS));
    }

    private void touch(int action, float x, float y)
    {
        // Under Robolectric uptimeMillis follows the looper's clock, which frames advances, so the
        // events' times move with the game's frames.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatching at the decor view sends the touch down the view hierarchy as the window
        // would.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** What the screen shows. */
    private Bitmap screen()
    {
        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size. In the NATIVE graphics mode draw renders real pixels
        // into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
