/*
 * Plays the shop as a player would, by taps at fixed points of the 800x480 screen, from the pause
 * screen through a pack's confirmation to billing's answer. The catalogue is loaded first, since
 * the prices and the packs' availability come from it. The game is static, so it is reset both
 * before and after the test.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.MidletTestRunner;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startApp;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static com.solsatra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class ShopScreenTest
{
    /** The game and its shop are static: each test starts them from the beginning. */
    @Before
    @After
    public void restart()
    {
        GameTests.resetGame();
    }

    @Test
    public void thePauseOpensTheShopWhoseBuyIsAskedSentToBillingAndEndsUnpaid() throws Exception
    {
        Activity activity = startApp().get();
        // Waiting for the third pack means the whole catalogue has been read. Prices are kept as
        // strings, as they came.
        await(() -> GameState.packageAvailable[2]);
        assertEquals("1.98", GameState.packagePrices[1]);
        // This tap opens the pause, state 18.
        tap(activity, 772, 22);
        assertEquals(18, GameState.currentState);
        // the packs are the shop's: where the first one stands, the pause takes no buy
        tap(activity, 400, 183);
        assertFalse(ElementPanel.menuActive);
        // From the pause this tap opens the shop, state 22. At the same point the first pack's tap
        // then opens its confirmation.
        tap(activity, 400, 223);
        assertEquals(22, GameState.currentState);
        tap(activity, 400, 183);
        assertTrue(ElementPanel.menuActive);
        // The confirmation's OK hands the buy to billing. The wait lets billing's answer arrive on
        // the looper.
        tap(activity, 265, 323);
        await(() -> !ElementPanel.buyPending);
        // billing's answer: the user canceled; nothing is pending
        assertEquals(1, GameState.purchaseError);
        assertFalse(GameState.requestPending);
        assertEquals(0, GameState.selectedPackage);
        assertEquals(22, GameState.currentState);
        // This tap leaves the shop back to the pause, state 18.
        tap(activity, 400, 353);
        assertEquals(18, GameState.currentState);
    }
}
