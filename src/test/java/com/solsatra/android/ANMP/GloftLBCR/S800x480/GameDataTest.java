package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.lcdui.Graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The game's data (src/main/assets, made by tools/make_assets.py) read by the game's own loaders. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDataTest
{
    @Before
    public void loadTheTablesTheGuiAndTheGround()
    {
        Robolectric.buildActivity(Start.class).setup();
        GameTests.load(4);
    }

    @After
    public void restart()
    {
        GameTests.reset();
    }

    @Test
    public void theDefaultCityPlacesBuildingsOfTheTablesWithTheirImages()
    {
        CityBuildMap map = new CityBuildMap(10000, true);
        GameState.cityMap = map;
        map.loadMapObjects(0, -1, -1);
        int placed = 0;
        for (Building building : map.buildings)
        {
            if (building == null)
                continue;
            placed++;
            assertNotNull("data of " + building.buildingId, CityBuildMap.buildingData[building.typeIndex]);
            assertNotNull("image of " + building.buildingId, building.image);
            assertTrue(building.buildingSize > 0);
        }
        assertTrue(placed > 10);
        assertEquals(66, Sprite.getLayerColumns(0));
    }

    @Test
    public void theHudShowsItsButtonsWithTheirWordsAndTheTextsTheCodeAsks()
    {
        ElementPanel.createSprites(1, 0, -1);
        Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(screen);
        GLLib.graphics = g;
        ElementPanel.renderGroup(g, 1, 0, 0);
        // the coins button (slot 13, frame 1) at 8, 2, moved by its hit offset of 20, in its colour and
        // with its word in white
        assertEquals(0xFF285A96, screen.getPixel(32, 36));
        boolean word = false;
        for (int x = 40; x < 130; x++)
            word |= screen.getPixel(x, 22) == Color.WHITE;
        assertTrue(word);
        assertEquals("Buy now for {0} cash?", GameState.getString(13391));
    }
}
