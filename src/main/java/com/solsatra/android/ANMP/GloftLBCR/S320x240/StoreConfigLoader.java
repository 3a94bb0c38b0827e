/*
 * Applies a "_tables" JSON section to game configuration. Each category row holds an id "i" and a
 * comma-separated list "v". Seven categories write each list entry into a building field, chosen
 * per position by a fixed column table. "expand" replaces the long or short duration arrays, and
 * "watering" sets the watering interval. The duration arrays hold encoded defaults until a table
 * overwrites them.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class StoreConfigLoader
{
    /**
     * Row n gives the field column for each list position of category n. This covers the first
     * seven names, in the order of the name array.
     */
    private static int[][] columnIndexes;
    static int[] longDurations;
    static int[] shortDurations;
    
    static void loadTables(final JsonNode jsonNode) {
        // The position of a name fixes its handling: 0 to 6 are building fields, 7 is durations
        // and 8 is watering.
        final String[] array = { "business", "superbuilding", "housing", "decoration", "landmark", "farming", "public", "expand", "watering" };
        try {
            final JsonNode jsonNode2 = (JsonNode)jsonNode.find("_tables");
            for (int i = 0; i < 9; ++i) {
                final JsonNode jsonNode3 = (JsonNode)jsonNode2.find(array[i]);
                if (jsonNode3 != null) {
                    final JsonNode[] rows = jsonNode3.getArray("data");
                    for (int j = 0; j < rows.length; ++j) {
                        // A non-numeric id or a missing "_tables" throws here or above. The outer
                        // catch then ends the whole load, while tables already handled keep their
                        // changes.
                        final int id = Integer.parseInt(rows[j].getString("i"));
                        final String value = rows[j].getString("v");
                        // split the comma separated value list
                        final StringBuffer sb = new StringBuffer();
                        final Vector<String> vector = new Vector<String>();
                        final char[] charArray = value.toCharArray();
                        for (int k = 0; k < charArray.length; ++k) {
                            if (",".indexOf(charArray[k]) != -1) {
                                if (sb.length() > 0) {
                                    vector.addElement(sb.toString());
                                    sb.setLength(0);
                                }
                            }
                            else {
                                sb.append(charArray[k]);
                            }
                        }
                        if (sb.length() > 0) {
                            vector.addElement(sb.toString());
                        }
                        final String[] array2 = new String[vector.size()];
                        for (int k = 0; k < array2.length; ++k) {
                            array2[k] = vector.elementAt(k);
                        }
                        // Values overwrite the arrays from index 0. Fewer than 12 values leave the
                        // later defaults in place. More than 12 throw and stop the load.
                        if (i == 7) {
                            if (id == 700) {
                                for (int k = 0; k < array2.length; ++k) {
                                    StoreConfigLoader.longDurations[k] = GameState.encodeValue(Integer.parseInt(array2[k]));
                                }
                            }
                            else {
                                for (int k = 0; k < array2.length; ++k) {
                                    StoreConfigLoader.shortDurations[k] = GameState.encodeValue(Integer.parseInt(array2[k]));
                                }
                            }
                        }
                        else if (i == 8) {
                            // value is given in minutes
                            GameState.wateringIntervalMs = Integer.parseInt(value) * 60L * 1000L;
                            // The watering branch parses the whole "v" string as one number, not
                            // the split list. 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms, with
                            // long arithmetic through 60L. 2880 minutes gives 2880 / 1440 = 2
                            // days.
                            GameState.wateringIntervalDays = (int)Math.floor(Integer.parseInt(value) / 1440);
                        }
                        else {
                            for (int k = 0; k < array2.length; ++k) {
                                try {
                                    // A list longer than the category's column row, or a
                                    // non-numeric entry, throws here. The inner catch skips only
                                    // that entry, and the rest of the row continues.
                                    BitField.setNeighbourBuildings(id, StoreConfigLoader.columnIndexes[i][k], Integer.parseInt(array2[k]));
                                }
                                catch (Exception ex) {}
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex2) {}
    }
    
    static {
        StoreConfigLoader.columnIndexes = new int[][] { { 8, 12, 17, 20, 23 }, { 8, 12, 17, 20 }, { 8, 12, 13, 14, 17, 20, 22, 36 }, { 8, 12, 32, 36 }, { 8, 12, 13, 14, 17, 20, 22, 23, 27 }, { 8, 12, 20, 21, 31 }, { 8, 12, 17, 20, 26, 27 } };
        // Defaults are 12 encoded values from 5000 to 60000 in steps of 5000, stored through
        // encodeValue as the table values are.
        StoreConfigLoader.longDurations = new int[] { GameState.encodeValue(5000), GameState.encodeValue(10000), GameState.encodeValue(15000), GameState.encodeValue(20000), GameState.encodeValue(25000), GameState.encodeValue(30000), GameState.encodeValue(35000), GameState.encodeValue(40000), GameState.encodeValue(45000), GameState.encodeValue(50000), GameState.encodeValue(55000), GameState.encodeValue(60000) };
        // Short defaults run from 10 to 65 in steps of 5, also 12 entries.
        StoreConfigLoader.shortDurations = new int[] { GameState.encodeValue(10), GameState.encodeValue(15), GameState.encodeValue(20), GameState.encodeValue(25), GameState.encodeValue(30), GameState.encodeValue(35), GameState.encodeValue(40), GameState.encodeValue(45), GameState.encodeValue(50), GameState.encodeValue(55), GameState.encodeValue(60), GameState.encodeValue(65) };
    }
}
