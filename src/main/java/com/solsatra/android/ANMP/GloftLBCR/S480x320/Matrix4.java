/*
 * Represents a 4×4 float matrix stored as an array of rows, with a product, a diagonal-setting
 * method and an in-place transpose.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class Matrix4
{
    public float[][] elements = (float[][]) null;

    public Matrix4()
    {
        this.elements = new float[4][4];
    }

    public Matrix4(float[][] elements)
    {
        // The given array itself is kept without a copy, so later changes through either reference
        // are visible in both.
        this.elements = elements;
    }

    /**
     * Returns a new matrix equal to this × other: entry (i,j) is row i of this dotted with column
     * j of other. Neither operand is changed.
     */
    public final Matrix4 multiply(Matrix4 otherMatrix4)
    {
        Matrix4 localMatrix4 = new Matrix4();
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                float f1 =  0;
                for (int k = 0; k < 4; k++)
                {
                    float f2 = f1 + this.elements[i][k] * otherMatrix4.elements[k][j];
                    f1 = f2;
                }
                float[] arrayOfFloat = localMatrix4.elements[i];
                arrayOfFloat[j] = f1;
            }
        }
        return localMatrix4;
    }

    // Sets the diagonal to 1; other entries are left unchanged.
    public final void setIdentity()
    {
        // Runs over as many rows as `elements` has. Row i must be at least i+1 long.
        for (int i = 0; i < this.elements.length; i++)
        {
            float[] arrayOfFloat = this.elements[i];
            arrayOfFloat[i] =  1;
        }
    }

    /**
     * Builds the result in a fresh array so that reads never see values already written. It then
     * replaces the `elements` reference, so an array passed to the constructor keeps its old
     * contents.
     */
    public final void transpose()
    {
        float[][] arrayOfFloat = new float[4][4];
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
                arrayOfFloat[j][i] = this.elements[i][j];
        }
        this.elements = arrayOfFloat;
    }
}
