/*
 * Four floats in an array, all zero on creation.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class Vector4
{
  public float[] values = new float[4];
}
