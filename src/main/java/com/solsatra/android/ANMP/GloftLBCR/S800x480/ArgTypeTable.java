/*
 * Loads a packed table of integers from a resource pack into values, indexed as
 * values[column][entry]. load opens the named pack and reads data block n. It takes the counts
 * from an 8-byte header, then reads one type byte per entry and a format byte. It then decodes
 * every column by walking a single offset through the buffer.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class ArgTypeTable
{
    public int columnCount;
    public int[][] values;
    public int rowCount;
    private int elementSize;
    
    public final ArgTypeTable load(final String s, final int n) {
        GameState.openPack(s);
        final byte[] data = GLLib.readPackData(n);
        // The first two header shorts are read but not kept; only the counts at offsets 4 and 6
        // are used.
        GLLib.readShort(data, 0);
        GLLib.readShort(data, 2);
        this.rowCount = GLLib.readShort(data, 4);
        this.columnCount = GLLib.readShort(data, 6);
        int n2 = 8;
        // Allocated before the column check, so a zero columnCount still returns an empty,
        // non-null table.
        this.values = new int[this.columnCount][this.rowCount];
        if (this.columnCount > 0) {
            // one type byte per entry of a line
            final byte[] array = new byte[this.rowCount];
            for (int i = 0; i < this.rowCount; ++i, ++n2) {
                array[i] = data[n2];
            }
            // After the type bytes comes a format byte; only 'H' is decoded, and any other value
            // leaves every entry at 0.
            final int n3 = data[n2];
            ++n2;
            if ((char)n3 == 'H') {
                for (int j = 0; j < this.columnCount; ++j) {
                    final int[] array2 = this.values[j];
                    for (int k = 0; k < this.rowCount; ++k) {
                        int value;
                        // The type byte sets both width and sign: 8 and 1 read one byte (unsigned
                        // and signed), 16 and 2 read a short, and 32 and 4 read an int. For
                        // example, types {8,16,32} make each column 7 bytes, so two columns take
                        // 14 bytes after offset 12.
                        switch (array[k]) {
                            case 8: {
                                this.elementSize = 1;
                                value = data[n2] & 0xFF;
                                break;
                            }
                            case 16: {
                                this.elementSize = 2;
                                value = GLLib.readShort(data, n2);
                                break;
                            }
                            case 32: {
                                this.elementSize = 4;
                                value = GLLib.readInt(data, n2);
                                break;
                            }
                            case 1: {
                                this.elementSize = 1;
                                value = data[n2];
                                break;
                            }
                            case 2: {
                                this.elementSize = 2;
                                value = GLLib.readShort(data, n2);
                                break;
                            }
                            case 4: {
                                this.elementSize = 4;
                                value = GLLib.readInt(data, n2);
                                break;
                            }
                            // An unknown type stores -1, and the offset still moves by the width
                            // kept from the previous entry.
                            default: {
                                GLLib.debugLog("Reources::readArgTypeData  Error default case");
                                value = -1;
                                break;
                            }
                        }
                        array2[k] = value;
                        // n2 is shared across all columns, so columns must be stored back to back
                        // with no gap between them.
                        n2 += this.elementSize;
                    }
                }
            }
            else {
                GLLib.debugLog(" integerAlignType only use H");
            }
        }
        return this;
    }
}
