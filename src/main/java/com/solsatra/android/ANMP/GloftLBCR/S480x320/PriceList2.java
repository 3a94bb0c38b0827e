/*
 * Parses the "prices" array of a JSON object into PurchaseItem entries, replacing any earlier
 * entries.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

public final class PriceList2 {
  private Vector entries = new Vector();

  // Returns 0, or -2147483646 when the "prices" entry is missing.
  public final int parsePrices(JsonObject object) {
    int ret = 0;
    entries.removeAllElements();
    if ((object.opt("prices")) == null) {
      ret = -2147483646;
    } else {
      PurchaseItem newItem = null;

      JsonObject[] objArray = null;
      try {
        // If the array can't be read, the list stays empty and 0 is still returned; each item's
        // own parse result is not checked.
        objArray = object.getObjectArray("prices");
      } catch (Exception e) {

      }

      for (int i = 0; objArray != null && i < objArray.length; i++) {
        newItem = new PurchaseItem();
        newItem.parseItem(objArray[i]);
        entries.addElement(newItem);
      }
    }
    return ret;
  }
}
