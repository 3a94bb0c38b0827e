package com.solsatra.android2d.keyboard;

import android.os.Looper;
import android.view.KeyEvent;

import com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState;
import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class SoftKeyboardTest
{
    /** The field belongs to this test's activity, its text and the number to its game: the next test starts without them. */
    @After
    public void restart()
    {
        SoftKeyboard.editField = null;
        SoftKeyboard.text = "";
        GameState.enteredAmount = 0;
    }

    @Test
    public void typedTextAndEnterReachTheGame()
    {
        Robolectric.buildActivity(Start.class).setup().get();
        GameState.enteredAmount = 12;
        SoftKeyboard.showKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", SoftKeyboard.editField.getText().toString());
        SoftKeyboard.editField.setText("345");
        assertEquals("34", SoftKeyboard.getCurrentText());
        SoftKeyboard.editField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(SoftKeyboard.screenEnabled);
        assertEquals(34, GameState.enteredAmount);
    }
}
