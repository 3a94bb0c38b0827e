/*
 * Checks that the cloud profile round-trips: the game's language is saved to the cloud, read back,
 * and read again by a new start. It also checks that a feed file the cloud serves changes the land
 * price an expansion asks and takes. The cloud answers with FEED's content while that file exists,
 * so each test deletes it before and after, and resets the land prices, expansion count and
 * language it may have changed. runUntilProfileStep drives game updates until the profile reaches
 * a given step.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.startNewGame;
import static com.solsatra.android.ANMP.GloftLBCR.S800x480.GameTests.tap;
import static com.solsatra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(MidletTestRunner.class)
public class CloudProfileTest
{
    /** The feed the cloud stand-in answers while its file is beside it (the folder the tests run in). */
    private static final File FEED = new File("mylittlecity_anti_cheat.json");
    /**
     * The copy is taken when the test instance is made, so restore can put back any price a feed
     * changed.
     */
    private final int[] landPrices = TableConfig.thresholdsSmall.clone();

    /** The land bought here or in another test stays counted in the static state: a new game has none. */
    @Before
    @After
    public void restore()
    {
        FEED.delete();
        System.arraycopy(landPrices, 0, TableConfig.thresholdsSmall, 0, landPrices.length);
        GameState.expansionCount = 0;
        GameState.language = 0;
        GameTests.reset();
    }

    /** Runs the game's updates of a new start, with time for the cloud's answers, until the profile has done the steps. */
    private static void runUntilProfileStep(int step) throws Exception
    {
        // Resetting the singleton and the step makes the profile start its steps over. The wait
        // then runs one update per check until profileStep reaches step.
        ProfileManager.resetInstance();
        GameState.profileStep = 0;
        await(() -> {
            GloftLBCR.gameState.update();
            return GameState.profileStep >= step;
        });
    }

    @Test
    public void theLanguageIsSavedInTheCloudProfileReadBackAndReadAgainAfterARestart() throws Exception
    {
        // paused: no frame draws in language 1, which has no texts
        ActivityController<Start> app = startNewGame().pause();
        GameState.language = 1;
        runUntilProfileStep(3);
        BillingRequest profile = new BillingRequest();
        ProfileManager.getInstance().loadProfile(profile);
        // Language 1 is saved as "de".
        assertEquals("de", profile.getString("language"));
        assertEquals(0, profile.getInt("total_playtime"));

        app.stop().destroy();
        GameTests.reset();
        startNewGame();
        // the new start reads what the stand-in kept, before it saves its own language
        GameState.language = 0;
        ProfileManager.resetInstance();
        await(() -> {
            GloftLBCR.gameState.update();
            return GameState.hasProfile();
        });
        profile = new BillingRequest();
        ProfileManager.getInstance().loadProfile(profile);
        assertEquals("de", profile.getString("language"));
    }

    @Test
    public void aFeedTheCloudHoldsWithAnotherLandPriceIsThePriceTheExpansionAsksAndTakes() throws Exception
    {
        String initial = new String(Files.readAllBytes(new File("src/main/assets/InitialFeed.bin").toPath()), StandardCharsets.UTF_8);
        // A copy of the initial feed is served with its first threshold, 10, replaced by 7.
        Files.write(FEED.toPath(), initial.replace("\"10,15,", "\"7,15,").getBytes(StandardCharsets.UTF_8));
        Activity activity = startNewGame().get();
        runUntilProfileStep(3);
        tap(activity, 80, 455);
        tap(activity, 50, 150);
        tap(activity, 482, 352);
        tap(activity, 510, 194);
        // Column × 96 + 48 and (row + 8) × 48 + 24 give the centre of expansion 1's first cell;
        // for example, column 20 gives x = 1968.
        int x = GameState.expandColumns[1][0] * 96 + 48;
        int y = (GameState.expandRows[1][0] + 8) * 48 + 24;
        // The camera is moved so this point lands at screen position 400, 240, where the next tap
        // goes.
        GameState.cameraX = x - 400;
        GameState.cameraY = y - 240;
        tap(activity, 400, 240);
        assertEquals(10, GameState.decodeValue(GameState.cash));
        // the question asks 7 cash, and its OK takes them
        tap(activity, 265, 322);
        assertEquals(1, GameState.expansionCount);
        // 10 - 7 = 3, so the feed's price was taken instead of 10.
        assertEquals(3, GameState.decodeValue(GameState.cash));
    }
}
