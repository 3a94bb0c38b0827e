/*
 * Loads a packed binary table of integers into a rows-by-columns array. The table is read from the
 * named pack at the given index. After an 8-byte header, it reads one type byte per column and
 * then a single 'H' marker byte. Then come the cells in row-major order, each decoded by its
 * column's type. The type sets the cell width (1, 2 or 4 bytes) and whether a single byte is
 * sign-extended. The header's first two shorts are read and discarded.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class BinaryTableReader
{
    public int[][] values;
    public int columnCount;
    public int rowCount;
    private int elementSize;
    
    public final BinaryTableReader load(final String s, int i) {
        GameState.openPack(s);
        final byte[] data = GLLib.loadData(i);
        // i is reused as the loop counter and value as the cell value, and both start at 0.
        int value = i = 0;
        GLLib.readShort(data, i);
        GLLib.readShort(data, 2);
        // Column count comes from offset 4 and row count from offset 6, so the column type bytes
        // start at offset 8.
        this.columnCount = GLLib.readShort(data, 4);
        this.rowCount = GLLib.readShort(data, 6);
        int offset = 8;
        // The array is allocated before any checks, so a missing 'H' marker or zero rows still
        // leaves a zero-filled array of the header's size.
        this.values = new int[this.rowCount][this.columnCount];
        if (this.rowCount > 0) {
            // one type byte per column
            final byte[] array = new byte[this.columnCount];
            for (i = value; i < this.columnCount; ++i, ++offset) {
                array[i] = data[offset];
            }
            // The marker byte is consumed here. With 2 columns the cells therefore start at offset
            // 8 + 2 + 1 = 11.
            if ((char)data[offset++] != 'H') {
                GLLib.debugPrint(" integerAlignType only use H");
                return this;
            }
            // The offset runs straight through the rows with no padding. With column types {1, 4},
            // each row takes 1 + 4 = 5 bytes, so row r starts at 11 + 5r.
            for (i = 0; i < this.rowCount; ++i) {
                for (int j = 0; j < this.columnCount; ++j) {
                    final int[] array2 = this.values[i];
                    switch (array[j]) {
                        case 1: {
                            this.elementSize = 1;
                            // Type 1 is signed and type 8 is unsigned. For the byte 0xFF,
                            // type 1 gives -1 and type 8 gives 255.
                            value = data[offset];
                            break;
                        }
                        case 2: {
                            this.elementSize = 2;
                            value = GLLib.readShort(data, offset);
                            break;
                        }
                        case 4: {
                            this.elementSize = 4;
                            value = GLLib.readInt(data, offset);
                            break;
                        }
                        case 8: {
                            this.elementSize = 1;
                            value = data[offset] & 0xFF;
                            break;
                        }
                        case 16: {
                            this.elementSize = 2;
                            value = GLLib.readShort(data, offset);
                            break;
                        }
                        case 32: {
                            this.elementSize = 4;
                            value = GLLib.readInt(data, offset);
                            break;
                        }
                        // elementSize is not updated here, so the offset moves on by the width of
                        // the previous cell, or of a cell from an earlier load.
                        default: {
                            GLLib.debugPrint("Reources::readArgTypeData  Error default case");
                            value = -1;
                            break;
                        }
                    }
                    array2[j] = value;
                    offset += this.elementSize;
                }
            }
        }
        return this;
    }
}
