package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Random;

// A digest-based pseudo-random generator that replaces the algorithm of java.util.Random.
public final class DrbgRandom extends Random {
  private static long reseedInterval = 10L; // Every this many blocks the key state is refreshed.
  private long blockCounter = 1; // Counter mixed into each output block
  private long keyCounter = 1;  // Counter mixed into each key state refresh
  private byte[] keyState; // Secret state, refreshed every reseedInterval blocks
  private byte[] outputBlock; // The current block of output bytes
  private BlockCipher cipher;

  public DrbgRandom() { // Constructor
    super(0);    // Random's constructor calls setSeed(0), which is ignored.
    cipher = new BlockCipher(0);

    keyState = new byte[cipher.getBlockSize()]; // Allocate storage for the key
    outputBlock = new byte[cipher.getBlockSize()]; // Allocate storage for the output block.
    // Seeding runs only after the cipher and keyState exist. The setSeed(0) from Random's
    // constructor runs before cipher is assigned, and returns early without touching it.
    setSeed(GLLib.cs());
  }

  private void fillBytes(byte[] bytes,int offset, int length) {
    synchronized(this) {
      // Every call starts a fresh block, so unused bytes of the previous block are discarded. Even
      // a zero-length request advances the state.
      nextBlock();
      int start = offset + 0;
      int end = start + length;
      int index = 0;

      while(start != end) {
        // If we reached the end of the block, refill it.
        if(index == outputBlock.length) {
          nextBlock();
          index = 0;
        }
        bytes[start++] = outputBlock[index++];
      }
    }
  }

  // Feeds the eight bytes of a long, lowest first, into the cipher.
  private void absorbLong(long temp) {
    for(int i = 0;i != 8;i++) {
      cipher.write((byte)temp);
      temp >>>= 8;
    }
  }

  private void nextBlock() {
    // The next output block is derived from the counter, the prior block and the key state.
    absorbLong(blockCounter++);
    cipher.update(outputBlock, 0, outputBlock.length);
    cipher.update(keyState, 0, keyState.length);
    cipher.doFinal( outputBlock, 0);

    // blockCounter has already been incremented, so the key state is refreshed after blocks 9, 19,
    // 29 and so on.
    if (blockCounter % reseedInterval == 0) {
      // Refresh the key state from itself and the key counter.
      cipher.update(keyState, 0, keyState.length);
      absorbLong(keyCounter++);
      cipher.doFinal( keyState, 0);
    }
  }

  // Mixes a new seed into the key state.
  @Override
  public final void setSeed(long seed) {
    if (seed == 0) {
      // A seed of 0 is ignored.
      return;
    } else {
      synchronized(this) {
        absorbLong(seed);
        cipher.update(keyState, 0, keyState.length);
        cipher.doFinal( keyState, 0);
      }
    }
  }

  @Override
  public final void nextBytes (byte[] bytes) {
    fillBytes(bytes, 0, bytes.length);
  }

  @Override
  public final int nextInt() {
    byte[] pieces = new byte[4]; // Allocate storage for an int
    nextBytes(pieces); // Fill the pieces with random bytes
    int number = 0;
    for (int i = 0; i < 4; i++) {
      // For example, bytes 0x01 0x02 0x03 0x04 give 0x01020304.
      number = (number << 8) + (pieces[i] & 0xFF); // Combine the bytes, most significant first
    }
    return number;
  }

  @Override
  protected int next(int bits) {
    return nextInt() >>> (32 - bits);
  }
}
