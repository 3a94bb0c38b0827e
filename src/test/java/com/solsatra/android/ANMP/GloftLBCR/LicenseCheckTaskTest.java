/*
 * Checks that LicenseCheckTask, run on the test thread, finishes the Start activity when the
 * stored "licence" value does not match the record.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.Context;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.ValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class LicenseCheckTaskTest
{
    @Test
    public void aStoredValueTheRecordDoesNotMatchStopsTheApp()
    {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // The value is written straight into ValueStore's preferences under "licence", the key the
        // check compares.
        start.getSharedPreferences(ValueStore.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putLong("licence", 12345L).commit();
        assertFalse(start.isFinishing());

        // the interrupt cuts the check's wait short
        Thread.currentThread().interrupt();
        new LicenseCheckTask(new LicenseChecker()).run();
        assertTrue(start.isFinishing());
    }
}
