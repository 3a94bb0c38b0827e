package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.GAND.GloftLCEF.Start;
import com.solsatra.android.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;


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
}
