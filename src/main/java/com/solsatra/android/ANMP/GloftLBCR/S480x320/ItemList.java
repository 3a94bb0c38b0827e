/*
 * Holds one Vector of items, created empty, with no methods.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

public final class ItemList
{
  Vector items = new Vector();
}
