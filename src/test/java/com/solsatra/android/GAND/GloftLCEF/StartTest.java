/*
 * Starts Start on a fresh install and advances the main looper two seconds so the game can load,
 * then expects state 67. It then draws the decor view into a bitmap, which only yields real pixels
 * because of the NATIVE graphics mode, and requires two sample points to differ.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.MidletTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    @Test
    public void startRunsTheGameWhichLoadsAndShowsANewInstallThePlayersForm()
    {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper clock are enough for loading to reach this state without any
        // input.
        assertEquals(67, GameState.currentState);
        // the screen shows the form's window over the city
        View root = start.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Differing pixels rule out a blank screen or one filled with a single color.
        assertNotEquals(screen.getPixel(10, 10), screen.getPixel(200, 130));
    }
}
