/*
 * Stores four floats in values, all zero after construction.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class Vector4 {

	public float[] values;
	
	public Vector4() {
		values = new float[4];
	}
}
