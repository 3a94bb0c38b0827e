package com.solsatra.android.GAND.GloftLCEF;

import android.os.Looper;

import com.solsatra.android.ANMP.GloftLBCR.S800x480.GloftLBCR;
import com.solsatra.android.wrapper.DeviceInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.MidletTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    @Test
    public void startRunsTheGameOfTheScreenSizeAndPaintsItsFrames()
    {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals("800x480", DeviceInfo.resolution);
        assertTrue(javax.microedition.c.e.atV instanceof GloftLBCR);
        assertSame(GloftLBCR.gameState, start.getCanvas());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(GloftLBCR.gameState.frameCounter > 30);
        assertEquals(800, start.getFrame().getWidth());
    }
}
