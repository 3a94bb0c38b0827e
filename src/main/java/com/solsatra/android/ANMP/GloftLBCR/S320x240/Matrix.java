/*
 * Holds 4x4 float matrices indexed as elements[row][column], with multiplication, setting the
 * diagonal and transposition. The array constructor keeps the given array itself rather than a
 * copy.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class Matrix
{
    public float[][] elements;
    
    public Matrix()
    {
        this.elements = new float[4][4];
    }
    
    public Matrix(final float[][] array)
    {
        this.elements = array;
    }
    
    /**
     * Returns a new matrix equal to this times the argument, with this on the left, and changes
     * neither operand. Entry [i][j] is the dot product of this row i with the argument's column j.
     */
    public final Matrix multiply(final Matrix matrix) {
        final Matrix matrix2 = new Matrix();
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                float n = 0.0f;
                for (int k = 0; k < 4; ++k) {
                    n += this.elements[i][k] * matrix.elements[k][j];
                }
                matrix2.elements[i][j] = n;
            }
        }
        return matrix2;
    }
    
    /**
     * Writes 1.0 on every diagonal entry and leaves the other entries as they are. On a freshly
     * constructed, all-zero matrix this yields the identity.
     */
    public final void setIdentity() {
        for (int i = 0; i < this.elements.length; ++i) {
            this.elements[i][i] = 1.0f;
        }
    }
    
    /**
     * Builds a new array rather than swapping in place. Any array handed to the constructor keeps
     * the untransposed values.
     */
    public final void transpose() {
        final float[][] a = new float[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                a[j][i] = this.elements[i][j];
            }
        }
        this.elements = a;
    }
}
