/*
 * Loads one packaged resource into a grid of ints with `rows` rows and `columns` columns. The
 * header holds the column count at byte offset 4 and the row count at offset 6. Next comes one
 * type-code byte per column, then an alignment character that must be 'H', and then the cells row
 * by row, each read at the width its column's code gives. `load` returns the same object, so a
 * call can be chained onto construction.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.lang.reflect.Array;

public final class BinaryDataTable
{
    public int columns;
    public int rows;
    public int[][] values;
    private int elementSize;

    public final BinaryDataTable load(String paramString, int paramInt)
    {
        GameState.openPackage(paramString);
        byte[] arrayOfByte = GLLib.loadResource(paramInt);
        // Header: two unused shorts, then the column and row counts
        GLLib.readShort(arrayOfByte, 0);
        GLLib.readShort(arrayOfByte, 2);
        this.columns = GLLib.readShort(arrayOfByte, 4);
        this.rows = GLLib.readShort(arrayOfByte, 6);
        // Read cursor; the cells start after the 8-byte header.
        int j = 8;
        // The grid is allocated before any cell is read, so every cell starts at 0. A table with
        // zero rows comes back as an empty array.
        this.values = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{this.rows, this.columns}));
        if (this.rows > 0)
        {
            // One type code per column
            int[] arrayOfInt = new int[this.columns];
            int k = 0;
            while (k < this.columns)
            {
                arrayOfInt[k] = arrayOfByte[j];
                k++;
                j++;
            }
            // If this byte is not 'H', only a log is written and every cell stays 0.
            char c = (char)arrayOfByte[j];
            j++;
            if (c != 'H')
            {
                GLLib.debugLog(" integerAlignType only use H");
            }
            else
            {
                int m = 0;
                while (m < this.rows)
                {
                    int i3 = 0;
                    while (i3 < this.columns)
                    {
                        int i;
                        // Codes 1/2/4 and 8/16/32 read 1, 2 and 4 bytes. Code 8 differs from code
                        // 1 for negative bytes: byte -1 gives -1 under code 1 but 65535 under code
                        // 8, through the char cast.
                        switch (arrayOfInt[i3])
                        {
                        case 1:
                            this.elementSize = 1;
                            i = arrayOfByte[j];
                            break;
                        case 2:
                            this.elementSize = 2;
                            i = GLLib.readShort(arrayOfByte, j);
                            break;
                        case 4:
                            this.elementSize = 4;
                            i = GLLib.readInt(arrayOfByte, j);
                            break;
                        case 8:
                            this.elementSize = 1;
                            i = (char)arrayOfByte[j];
                            break;
                        case 16:
                            this.elementSize = 2;
                            i = GLLib.readShort(arrayOfByte, j);
                            break;
                        case 32:
                            this.elementSize = 4;
                            i = GLLib.readInt(arrayOfByte, j);
                            break;
                        default:
                            // An unknown code stores -1, and the cursor then moves by the width
                            // left over from the previous cell, or by 0 if no cell has been read
                            // yet.
                            GLLib.debugLog("Reources::readArgTypeData  Error default case");
                            i = -1;
                            break;
                        }
                        this.values[m][i3] = i;
                        // Moves the cursor by the width the switch just set for this cell.
                        j += this.elementSize;
                        i3++;
                    }
                    m++;
                }
            }
        }
        return this;
    }
}
