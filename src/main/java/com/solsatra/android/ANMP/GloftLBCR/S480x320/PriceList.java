/*
 * Replaces its contents with one PriceInfo per given JSON node, in order, keeping each whatever
 * validate returns; the method always returns 0.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

public final class PriceList {

  Vector prices;

  public PriceList() {
    prices = new Vector();
  }

  public final int load(JsonObject[] nodes) {
    prices.removeAllElements();
    for (int i = 0; i < nodes.length; i++) {
      PriceInfo item = new PriceInfo();
      item.validate(nodes[i]);
      prices.addElement(item);
    }
    return 0;
  }
}
