/*
 * Three floats in an array, all zero after the no-argument constructor.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class Vector3
{
  public float[] values;
  
  public Vector3()
  {
    this.values = new float[3];
  }
  
  public Vector3(float x, float y, float z)
  {
    this.values = new float[] { x, y, z };
  }
}
