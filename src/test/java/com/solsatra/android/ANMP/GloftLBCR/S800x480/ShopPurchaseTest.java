package com.solsatra.android.ANMP.GloftLBCR.S800x480;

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
        TestSupport.startServer();
    }

    /** The game and its shop are static: the next test starts them from the beginning. */
    @After
    public void restart()
    {
        GameTests.reset();
        GloftLBCR.gameState = null;
        GameState.storeError = 0;
    }

    /** Runs the game's store step, as its frames do, until done holds, or 10 s. */
    private static void runStoreUntil(java.util.concurrent.Callable<Boolean> done) throws Exception
    {
        await(() -> {
            GameState.updateStore();
            return done.call();
        });
    }

    @Test
    public void aPurchaseOverTheSpendingLimitIsRefusedAndThePlayerToldWhy() throws Exception
    {
        Robolectric.buildActivity(Start.class).setup();
        runStoreUntil(() -> GameState.packageAvailable[2]);
        BillingService.setPurchase("bfll.cash.2");
        assertTrue(GameState.purchasePackage(3));
        ElementPanel.buyPending = true;
        runStoreUntil(() -> !ElementPanel.buyPending);
        // the validation server refused it: the game shows its message
        assertFalse(GameState.requestPending);
        assertTrue(ElementPanel.menuActive);
        assertEquals("This purchase is over your spending limit.", IapController.getErrorMessage());
        ElementPanel.resetScroll();
    }

    @Test
    public void offlineTheShopHasNoPacks() throws Exception
    {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Start.class).setup();
        runStoreUntil(() -> GameState.storeError != 0);
        assertEquals(-6, GameState.storeError);
        assertFalse(GameState.packageAvailable[0]);
        assertFalse(GameState.purchasePackage(1));
        assertEquals(0, IapController.getState());
    }
}
