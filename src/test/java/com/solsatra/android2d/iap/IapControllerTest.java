/*
 * Tests the in-app purchase controller against the local test server under Robolectric, polling
 * its static state numbers. Before each test a Robolectric activity and a midlet that does nothing
 * are wired in, the controller is initialised for game "BFLL" and then reset. Each test sets a
 * feed URL, starts the purchase flow, and waits for state 10 (catalogue loaded) or 11 (failed).
 * The purchase tests take the intent the controller started for a result and hand it back through
 * handleActivityResult as the store's answer.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.billing2.BillingService;
import com.solsatra.android2d.iap.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solsatra.android.TestSupport.await;
import static com.solsatra.android.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MidletTestRunner.class)
public class IapControllerTest
{
    private Activity activity;

    @Before
    public void initialise() throws Exception
    {
        // Serves the localhost:18080 feed URLs the tests below point the controller at.
        startServer();
        DeviceInfo.resolution = "800x480";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        javax.microedition.c.e.atW = activity;
        // Empty lifecycle methods give the controller a midlet to hold without running any game.
        javax.microedition.c.e midlet = new javax.microedition.c.e()
        {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        };
        // "BFLL" matches the feed's game=BFLL and the item skus bfll.cash.N.
        IapController.init(activity, false, "BFLL", false, false, 0, false, "google", false, false, false, false, 0, false, false, false, false, false, midlet, false);
        // The controller's state is static, so it is reset here to keep one test's state out of
        // the next.
        IapController.reset();
    }

    /** Runs the main looper until the controller reaches state, or fails after 10 s. */
    private static void awaitState(int state) throws Exception
    {
        await(() -> IapController.getState() == state);
    }

    private static void loadCatalogue(String feedUrl) throws InterruptedException
    {
        // Written straight onto the instance, so it replaces the feed URL that init configured.
        IapController.instance.dynamicFeedUrl = feedUrl;
        IapController.startPurchaseFlow();
        // State 9 is reported as soon as the flow starts, before the catalogue has arrived, so
        // callers then wait for 10 or 11.
        assertEquals(9, IapController.getState());
    }

    @Test
    public void theCatalogueComesFromTheShopFeed() throws Exception
    {
        loadCatalogue("http://localhost:18080/iap/feed?game=BFLL&currency=EUR");
        awaitState(10);
        assertEquals(3, IapController.getItemCountFor("cash"));
        assertEquals("0.99 EUR", IapController.getItemTitle(0, "cash"));
        // "CASH" finds the "cash" items, so the category match ignores case; item 1 costs 1.98,
        // the total the paid-purchase test expects.
        assertEquals(1.98f, IapController.getItemPriceValue(1, "CASH"), 0.001f);
        assertEquals("bfll.cash.2", IapController.getItemSku(2, "cash"));
        assertEquals(2, IapController.getItemIndex(2, "cash"));
        assertEquals("Buy", IapController.getDialogText(0, "cash", 2));
        // A category the feed has no items for gives a count of 0.
        assertEquals(0, IapController.getItemCountFor("coin"));
    }

    @Test
    public void anEmptyOrUnreachableCatalogueFailsTheShop() throws Exception
    {
        // With count=0 the feed holds no items, and the shop fails with -7; the missing path
        // further down fails with -6 instead.
        loadCatalogue("http://localhost:18080/iap/feed?game=BFLL&count=0");
        awaitState(11);
        assertEquals(-7, IapController.getErrorCode());

        // Moves the controller on from the failed state before the second load.
        IapController.advanceState();
        loadCatalogue("http://localhost:18080/iap/nofeed");
        awaitState(11);
        assertEquals(-6, IapController.getErrorCode());
    }

    /** Buys the catalogue's item, paid for by this test: the store's answer page. */
    private Intent buyPaid(int item) throws Exception
    {
        loadCatalogue("http://localhost:18080/iap/feed?game=BFLL");
        awaitState(10);
        // Sets the sku, built as bfll.cash.N like the catalogue's, that the billing side will
        // report as bought.
        BillingService.setPurchase("bfll.cash." + item);
        IapController.beginPurchase(item, "cash", 0);
        // Robolectric records the activity the controller starts for a result; await polls until
        // one is there.
        return await(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
    }

    @Test
    public void aPaidPurchaseIsConfirmedByTheShopAndCounted() throws Exception
    {
        Intent page = buyPaid(1);
        IapController.handleActivityResult(10001, Activity.RESULT_OK, page);
        awaitState(7);
        // The confirmed purchase adds item 1's price of 1.98 to the total spent.
        assertEquals(7, IapController.advanceState());
        assertEquals("1.98", SettingsStore.getTotalSpent());
    }

    @Test
    public void aPurchaseWhoseDataWasChangedIsRefused() throws Exception
    {
        Intent page = buyPaid(0);
        // Swapping the sku for item 2's makes the purchase data disagree with the item that was
        // bought, so it is refused with -1003 and state 3.
        page.putExtra("INAPP_PURCHASE_DATA", page.getStringExtra("INAPP_PURCHASE_DATA").replace("bfll.cash.0", "bfll.cash.2"));
        IapController.handleActivityResult(10001, Activity.RESULT_OK, page);
        awaitState(3);
        assertEquals(-1003, IapController.getErrorCode());
    }
}
