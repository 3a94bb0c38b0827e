/*
 * Validates one JSON price node: it needs a currency entry and a price string that parses as a
 * non-negative double, which is stored. Any failure returns the same negative code.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class PriceInfo {

  private double price;

  public PriceInfo() {
    price = 0.0;
  }

  public final int validate(JsonObject node) {
    if (node.get("currency") == null) {
      return -2147483646;
    }
    Object priceStr = node.get("price");
    if (priceStr == null) {
      return -2147483646;
    }
    try {
      price = Double.parseDouble((String)priceStr);
    } catch (NumberFormatException e) {
      return -2147483646;
    }
    if (price < 0.0) {
      return -2147483646;
    }
    return 0;
  }
}
