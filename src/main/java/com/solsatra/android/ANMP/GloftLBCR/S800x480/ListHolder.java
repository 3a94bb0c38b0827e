/*
 * Wraps one untyped Vector of items, created empty.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

public final class ListHolder
{
  Vector items = new Vector();
}
