/*
 * Stores three floats in values; the no-argument constructor leaves all three at zero.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class Vector3 {

	public float[] values;
	
	public Vector3() {
		values = new float[3];
	}
	
	public Vector3(float x, float y, float z) {
		values = new float[3];
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

}
