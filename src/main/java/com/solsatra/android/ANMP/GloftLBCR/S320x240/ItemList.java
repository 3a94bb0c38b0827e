/*
 * Wraps a single Vector in items, created empty at construction.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class ItemList
{
  Vector items;

  public ItemList()
  {
    items = new Vector();
  }
}
