/*
 * Applies building tuning from the "_tables" object of a JSON config, visiting nine named tables
 * in a fixed order. Each row carries an id in "i" and a comma-separated value string in "v".
 * Tables 0 to 6 send the k-th value of a row to BuildingData under column
 * `categoryColumns[table][k]`. Table 7 overwrites `priceLevels` (id 700) or `upgradeCosts` (any
 * other id), and table 8 sets GameState's watering interval. Any exception outside the per-value
 * catch ends loading silently, and whatever was applied before it stays in place.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

public final class BuildingConfigLoader
{
    // Target columns for each category's comma-separated values
    private static int[][] categoryColumns = { { 8, 12, 17, 20, 23 }, { 8, 12, 17, 20 }, { 8, 12, 13, 14, 17, 20, 22, 36 }, { 8, 12, 32, 36 }, { 8, 12, 13, 14, 17, 20, 22, 23, 27 }, { 8, 12, 20, 21, 31 }, { 8, 12, 17, 20, 26, 27 } };
    /**
     * Twelve encoded defaults per array, stored through `GameState.encodeInt`; rows of table 7
     * overwrite them by position, starting at index 0.
     */
    static int[] priceLevels = { GameState.encodeInt(5000), GameState.encodeInt(10000), GameState.encodeInt(15000), GameState.encodeInt(20000), GameState.encodeInt(25000), GameState.encodeInt(30000), GameState.encodeInt(35000), GameState.encodeInt(40000), GameState.encodeInt(45000), GameState.encodeInt(50000), GameState.encodeInt(55000), GameState.encodeInt(60000) };
    static int[] upgradeCosts = { GameState.encodeInt(10), GameState.encodeInt(15), GameState.encodeInt(20), GameState.encodeInt(25), GameState.encodeInt(30), GameState.encodeInt(35), GameState.encodeInt(40), GameState.encodeInt(45), GameState.encodeInt(50), GameState.encodeInt(55), GameState.encodeInt(60), GameState.encodeInt(65) };

    static void loadConfig(JsonObject paramJsonObject)
    {
        // A tag's position in this array is its tableIndex; indices 7 and 8 get their own handling
        // below.
        String[] tableTags = { "business", "superbuilding", "housing", "decoration", "landmark", "farming", "public", "expand", "watering" };
        int tableIndex = 0;
        try
        {
            // If "_tables" is absent, `tablesObj` is null and the first `opt` call throws, which
            // the outer catch swallows, so nothing is loaded. A missing individual table is simply
            // skipped.
            JsonObject tablesObj = (JsonObject)paramJsonObject.opt("_tables");
            int idCount;
            while (tableIndex < 9)
            {
                JsonObject localJsonObject = (JsonObject)tablesObj.opt(tableTags[tableIndex]);
                if (localJsonObject != null)
                {
                    JsonObject[] rows = localJsonObject.getArray("data");
                    idCount = 0;
                    while (idCount < rows.length)
                    {
                        // The row id; it selects the price array for table 7 and the building for
                        // tables 0 to 6.
                        int colCount = Integer.parseInt(rows[idCount].getString("i"));
                        String buffer = rows[idCount].getString("v");
                        StringBuffer stringBuffer = new StringBuffer();
                        Vector vector = new Vector();
                        char[] arrayOfChar = buffer.toCharArray();
                        // Empty tokens are dropped, so "5,,7," splits into ["5","7"]. This shifts
                        // later values into earlier column slots.
                        for(int i = 0; i < arrayOfChar.length; i++ )
                        {
                            if (",".indexOf(arrayOfChar[i]) != -1)
                            {
                                if (stringBuffer.length() > 0)
                                {
                                    vector.addElement(stringBuffer.toString());
                                    stringBuffer.setLength(0);
                                }
                            }
                            else
                                stringBuffer.append(arrayOfChar[i]);
                        }
                        if (stringBuffer.length() > 0)
                            vector.addElement(stringBuffer.toString());
                        String[] arrayOfString = new String[vector.size()];
                        for(int i = 0; i < arrayOfString.length; i++ )
                            arrayOfString[i] = ((String)vector.elementAt(i));
                        if (tableIndex == 7)
                        {
                            // A row with more than twelve tokens throws here. The outer catch then
                            // abandons all remaining rows and tables, including watering.
                            if (colCount == 700)
                            {
                                for(int i = 0; i < arrayOfString.length; i++ )
                                    priceLevels[i] = GameState.encodeInt(Integer.parseInt(arrayOfString[i]));
                            }
                            else
                            {
                                for(int i = 0; i < arrayOfString.length; i++ )
                                    upgradeCosts[i] = GameState.encodeInt(Integer.parseInt(arrayOfString[i]));
                            }
                        }
                        else if (tableIndex == 8)
                        {
                            // The whole "v" string is parsed, not the split tokens. For 90 minutes
                            // the interval is 5,400,000 ms and the day count is 90/1440 = 0, since
                            // the integer division happens before floor. For 2880 minutes the day
                            // count is 2.
                            int minutes = Integer.parseInt(buffer);
                            GameState.wateringIntervalMillis = minutes * 60L * 1000L;
                            GameState.wateringIntervalDays = (int)Math.floor(minutes / 1440);
                        }
                        else
                        {
                            // Tokens beyond the table's column list, or values that fail to parse,
                            // throw inside the inner try. Only that value is skipped.
                            for(int i = 0; i < arrayOfString.length; i++ )
                                try
                                {
                                    BuildingData.setNeighbourBuildings(colCount, categoryColumns[tableIndex][i], Integer.parseInt(arrayOfString[i]));
                                }
                                catch (Exception localException2)
                                {
                                }
                        }
                        idCount++;
                    }
                }
                tableIndex++;
            }
        }
        catch (Exception localException1)
        {
        }
    }
}
