/*
 * Drives the game's shop through two purchase paths against the local server and checks the
 * outcome in static fields of GameState, ElementPanel and IapController. The first test builds
 * Start itself and steps the store by hand until the validation server's refusal clears the
 * pending buy. The second takes the network away before the app starts, so the catalogue never
 * arrives and the shop's packs stay unavailable. Because all of this state is static, the server
 * must start before each test and resetGame must run after it.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.TestSupport;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.iap.billing2.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.solsatra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class ShopPurchaseTest
{
    @Before
    public void startServer() throws Exception
    {
        // The server must be listening before Start is built, because packageAvailable only turns
        // true once the catalogue has come from it.
        TestSupport.startServer();
    }

    /** The game and its shop are static: the next test starts them from the beginning. */
    @After
    public void restart()
    {
        GameTests.resetGame();
    }

    /** Runs the game's store step, as its frames do, until done holds, or 10 s. */
    private static void runStoreUntil(java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        // await idles the main looper one 33 ms frame per try. Calling updateStore before each
        // check advances the store as a frame would, so the wait does not depend on the game's own
        // loop reaching the store.
        await(() -> {
            GameState.updateStore();
            return done.call();
        });
    }

    @Test
    public void aPurchaseOverTheSpendingLimitIsRefusedAndThePlayerToldWhy() throws Exception
    {
        Robolectric.buildActivity(Start.class).setup();
        // Waits for the third pack to be on offer, which shows that the catalogue has arrived,
        // before any purchase is made.
        runStoreUntil(() -> GameState.packageAvailable[2]);
        // This is set before purchasePackage so that the purchase it starts finds it.
        BillingService.setPurchase("bfll.cash.2");
        assertTrue(GameState.purchasePackage(3));
        // buyPending is raised by hand, as the confirmation's OK would raise it. The wait below
        // ends only when the store step clears it after the server's answer.
        ElementPanel.buyPending = true;
        runStoreUntil(() -> !ElementPanel.buyPending);
        // the validation server refused it: the game shows its message
        assertFalse(GameState.requestPending);
        assertTrue(ElementPanel.menuActive);
        assertEquals("This purchase is over your spending limit.", IapController.getErrorMessage());
        ElementPanel.resetScroll();
    }

    @Test
    public void offlineTheShopsPacksAreNotOnOfferAndTheirBuyStartsNoPurchase() throws Exception
    {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline from the moment the app starts.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = GameTests.startApp().get();
        // the shop's catalogue was asked for and did not come
        await(() -> GameState.catalogRequested && IapController.getState() == 0);
        // The first tap opens the pause (state 18, as ShopScreenTest checks). The second moves it
        // to state 22, the shop.
        GameTests.tap(activity, 772, 22);
        GameTests.tap(activity, 400, 223);
        assertEquals(22, GameState.currentState);
        // its packs show "Not on offer" where the price stands; a pack's buy, confirmed, asks billing nothing
        assertFalse(GameState.packageAvailable[0]);
        GameTests.tap(activity, 400, 183);
        assertTrue(ElementPanel.menuActive);
        // The confirmation's OK closes the menu, but with the pack unavailable it starts no buy,
        // so IapController's state stays 0.
        GameTests.tap(activity, 265, 323);
        assertFalse(ElementPanel.menuActive);
        assertFalse(ElementPanel.buyPending);
        assertEquals(0, IapController.getState());
    }
}
