/*
 * Four-float vector whose only constructor fills the array with zeros.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class Vec4
{
  public float[] value;

  public Vec4()
  {
    float[] values = new float[4];
    values[0] = 0.0F;
    values[1] = 0.0F;
    values[2] = 0.0F;
    values[3] = 0.0F;
    value = values;
  }
}
