/*
 * Holds two PriceList objects; clearBuffers replaces both with newly constructed PriceList
 * instances.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class ApPair
{
  PriceList firstPrices = new PriceList();
  PriceList secondPrices = new PriceList();

  public final void clearBuffers()
  {
    new String();
    new String();
    firstPrices = new PriceList();
    secondPrices = new PriceList();
  }
}
