/*
 * Holds a 4x4 float matrix as an array of rows and provides a product, an identity and a transpose
 * on it.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class Matrix4
{
    public float[][] matrix;
    
    /**
     * The array is kept by reference, so later changes made through either name are shared.
     */
    public Matrix4(final float[][] matrix) {
        this.matrix = matrix;
    }
    
    public Matrix4() {
        this.matrix = new float[4][4];
    }
    
    /**
     * Returns a new matrix for this × matrix4, where entry [i][j] is the sum over k of
     * this[i][k]·matrix4[k][j]; neither operand is changed.
     */
    public final Matrix4 multiply(final Matrix4 matrix4) {
        final Matrix4 matrix5 = new Matrix4();
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                float n = 0.0f;
                for (int k = 0; k < 4; ++k) {
                    n += this.matrix[i][k] * matrix4.matrix[k][j];
                }
                matrix5.matrix[i][j] = n;
            }
        }
        return matrix5;
    }
    
    // Only writes the diagonal; other entries are left untouched.
    public final void setIdentity() {
        for (int i = 0; i < this.matrix.length; ++i) {
            this.matrix[i][i] = 1.0f;
        }
    }
    
    public final void transpose() {
        final float[][] array = new float[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                array[j][i] = this.matrix[i][j];
            }
        }
        // Replaces the reference rather than writing in place, so an array handed to the
        // constructor keeps the old layout.
        this.matrix = array;
    }
}
