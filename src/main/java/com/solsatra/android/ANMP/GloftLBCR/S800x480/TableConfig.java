/*
 * Applies building and game tuning values from a parsed configuration. loadTables walks nine named
 * tables under "_tables" and splits each row's comma-separated "v" string. It routes the numbers
 * by table: the first seven go into CityBuildMap at per-field offsets from argOffsets, "expand"
 * replaces one of two encoded threshold lists, and "watering" sets the game cycle length.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

public final class TableConfig {
   /**
    * There is one row per table index from 0 to 6, and entry f is the data offset given to field f
    * of a row. For example, a "housing" row (index 2) sends its fourth field to offset 14.
    */
   private static int[][] argOffsets = new int[][]{{8, 12, 17, 20, 23}, {8, 12, 17, 20}, {8, 12, 13, 14, 17, 20, 22, 36}, {8, 12, 32, 36}, {8, 12, 13, 14, 17, 20, 22, 23, 27}, {8, 12, 20, 21, 31}, {8, 12, 17, 20, 26, 27}};
   static int[] thresholdsLarge;
   /**
    * Both lists start with twelve encoded defaults and are overwritten in place from the "expand"
    * table.
    */
   static int[] thresholdsSmall;

   static {
      thresholdsLarge = new int[]{GameState.encodeValue(5000), GameState.encodeValue(10000), GameState.encodeValue(15000), GameState.encodeValue(20000), GameState.encodeValue(25000), GameState.encodeValue(30000), GameState.encodeValue(35000), GameState.encodeValue(40000), GameState.encodeValue(45000), GameState.encodeValue(50000), GameState.encodeValue(55000), GameState.encodeValue(60000)};
      thresholdsSmall = new int[]{GameState.encodeValue(10), GameState.encodeValue(15), GameState.encodeValue(20), GameState.encodeValue(25), GameState.encodeValue(30), GameState.encodeValue(35), GameState.encodeValue(40), GameState.encodeValue(45), GameState.encodeValue(50), GameState.encodeValue(55), GameState.encodeValue(60), GameState.encodeValue(65)};
   }

   static void loadTables(BillingRequest config) {
      String[] tableNames = new String[]{"business", "superbuilding", "housing", "decoration", "landmark", "farming", "public", "expand", "watering"};

      // Any exception here ends loading of all remaining tables, while values already applied
      // stay. Causes include a missing "_tables" node, a non-numeric "i" or more than twelve
      // "expand" fields.
      try {
         BillingRequest tables = (BillingRequest)config.opt("_tables");

         for(int tableIndex = 0; tableIndex < 9; ++tableIndex) {
            BillingRequest table = (BillingRequest)tables.opt(tableNames[tableIndex]);
            if (table != null) {
               BillingRequest[] rows = table.getArray("data");

               for(int rowIndex = 0; rowIndex < rows.length; ++rowIndex) {
                  int id = Integer.parseInt(rows[rowIndex].getString("i"));
                  String rawValue = rows[rowIndex].getString("v");
                  StringBuffer token = new StringBuffer();
                  Vector tokens = new Vector();
                  char[] chars = rawValue.toCharArray();

                  // split the comma separated value list, skipping empty tokens
                  for(int c = 0; c < chars.length; ++c) {
                     if (",".indexOf(chars[c]) != -1) {
                        if (token.length() > 0) {
                           tokens.addElement(token.toString());
                           token.setLength(0);
                        }
                     } else {
                        token.append(chars[c]);
                     }
                  }

                  // The last token has no trailing comma, so it is flushed here; for example,
                  // "5,,7," yields {"5","7"}.
                  if (token.length() > 0) {
                     tokens.addElement(token.toString());
                  }

                  String[] fields = new String[tokens.size()];

                  for(int f = 0; f < fields.length; ++f) {
                     fields[f] = (String)tokens.elementAt(f);
                  }

                  if (tableIndex == 7) {
                     // "expand" table
                     if (id == 700) {
                        for(int f = 0; f < fields.length; ++f) {
                           thresholdsLarge[f] = GameState.encodeValue(Integer.parseInt(fields[f]));
                        }
                     } else {
                        for(int f = 0; f < fields.length; ++f) {
                           thresholdsSmall[f] = GameState.encodeValue(Integer.parseInt(fields[f]));
                        }
                     }
                  } else if (tableIndex == 8) {
                     // "watering" table: value is given in minutes
                     int minutes = Integer.parseInt(rawValue);
                     GameState.cycleMillis = minutes * 60L * 1000L;
                     // The division is done on ints before floor. For example, 2880 minutes gives
                     // cycleDays 2 and cycleMillis 172800000, while 2000 minutes gives cycleDays
                     // 1.
                     GameState.cycleDays = (int)Math.floor((double)(minutes / 1440));
                  } else {
                     for(int f = 0; f < fields.length; ++f) {
                        // A bad number, or a field past the row's offsets, is skipped on its own,
                        // and the rest of the row is still applied.
                        try {
                           CityBuildMap.setDataValue(id, argOffsets[tableIndex][f], Integer.parseInt(fields[f]));
                        } catch (Exception e) {
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
      }

   }
}
