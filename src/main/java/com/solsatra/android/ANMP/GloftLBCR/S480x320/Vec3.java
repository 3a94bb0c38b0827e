/*
 * Three-float vector in an array: zeros by default, or x, y and z in order.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class Vec3
{
  public float[] value;

  public Vec3()
  {
    value = new float[3];
  }

  public Vec3(float x, float y, float z)
  {
    float[] values = new float[3];
    values[0] = x;
    values[1] = y;
    values[2] = z;
    value = values;
  }
}
