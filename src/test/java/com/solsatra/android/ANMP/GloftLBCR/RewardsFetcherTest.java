/*
 * Tests AdManager.fetchRewards, which answers asynchronously through a RewardsCallback. Failures
 * arrive as onFailure with status -1 and a message, and a served reward reaches the game's pending
 * item list. Recorder turns each callback into one line of text in a blocking queue, so a test can
 * wait for it.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState;
import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solsatra.android.TestSupport.await;
import static com.solsatra.android.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class RewardsFetcherTest
{
    /** Records the calls that a rewards answer is turned into. */
    static final class Recorder extends RewardsCallback
    {
        /**
         * The callbacks may come from another thread, so a thread-safe queue hands them over to
         * the test.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        @Override
        public void onItem(int itemId, String itemCode, int itemAmount, int itemType, String targetGame, String creationDate)
        {
            calls.add(itemCode + " " + itemAmount + " " + itemType + " " + targetGame);
        }

        @Override
        public void onComplete(String title, String message)
        {
            calls.add(title + ": " + message);
        }

        @Override
        public void onFailure(int statusCode, String errorMessage)
        {
            calls.add(statusCode + " " + errorMessage);
        }

        String next() throws InterruptedException
        {
            // The poll waits up to 20 seconds; a null result means no callback came in that time,
            // and the test fails.
            String call = calls.poll(20, TimeUnit.SECONDS);
            assertNotNull(call);
            return call;
        }
    }

    private static Recorder fetch(int langId)
    {
        Recorder recorder = new Recorder();
        AdManager.fetchRewards(langId, "BFLL", recorder);
        return recorder;
    }

    @Test
    public void aFetchThatFailsIsReported() throws Exception
    {
        // Only the prefix is checked, because the rest of the message is the exception's own text.
        assertTrue(fetch(21).next().startsWith("-1 Exception occured: "));
        String server = AdManager.serverUrl;
        // Nothing answers on port 9 of localhost, so the fetch gets no response.
        AdManager.serverUrl = "http://localhost:9/ads/";
        try
        {
            assertEquals("-1 Response is null. Check your network connection.", fetch(0).next());
        }
        finally
        {
            // serverUrl is static and shared by all tests, so it is put back even when the
            // assertion fails.
            AdManager.serverUrl = server;
        }
    }

    @Test
    public void theGameAsksForItsRewardsAndShowsThemAsPending() throws Exception
    {
        startServer();
        Robolectric.buildActivity(Start.class).setup();
        // The server is asked to grant this device 3 coins for BFLL before the game requests its
        // items.
        DeviceInfo.httpGet(AdManager.serverUrl + "grant?user=" + DeviceInfo.getDeviceId() + "&game_code=BFLL&type=coin&amount=3");
        GameState.startItemRequest();
        await(() -> GameState.getRewardCount() > 0 ? GameState.getItemList() : null);
        // One grant makes one entry, even though its amount is 3.
        assertEquals(1, GameState.getItemList().length);
    }
}
