/*
 * Random subclass that draws its bytes from a BlockCipher. Each block feeds a running counter, the
 * previous output block and the key into the cipher. The key is derived from the current time at
 * construction and re-derived with its own counter every reseedInterval blocks. fillBytes and
 * setSeed both lock on this.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Random;

public final class CryptoRandom extends Random
{
	private BlockCipher cipher = new BlockCipher(0);
	private byte[]      key = new byte[cipher.getOutputSize()];
	private long        keyCounter = 1;
	private byte[]      output = new byte[cipher.getOutputSize()];
	private long        counter = 1;

	/**
	 * counter starts at 1 and is tested after the increment, so the first key refresh follows the
	 * block made with counter 9, then one follows every 10 blocks.
	 */
	private static long reseedInterval = 10;

	public CryptoRandom()
	{
		super(0);
		setSeed(GLLib.getCurrentTime());
	}

	/**
	 * Always generates a fresh block first, so any call drops the unused bytes of the previous
	 * block, and even a zero-length request advances the counter.
	 */
	private void fillBytes(byte[] bytes, int offset, int len)
	{
	    synchronized (this)
	    {
			int         end = offset + len;
			int         index = 0;
			int         i = offset;

			generateBlock();

			while (i != end)
			{
	            if (index == output.length)
	            {
	            	generateBlock();
	                index = 0;
	            }
	            bytes[i] = output[index++];
		        i++;
	        }
	    }
	}

	/**
	 * Write a long to the underlying cipher byte by byte, lowest byte first.
	 */
	private void writeCounter(long v)
	{
		for (int i = 0; i != 8; i++)
		{
			cipher.updateByte((byte)v);
			v >>>= 8;
		}
	}

	private void generateBlock()
	{
		writeCounter(this.counter++);
		cipher.updateBytes(output, 0, output.length);
		cipher.updateBytes(key, 0, key.length);
		cipher.doFinal(output, 0);

		// periodically refresh the key
		if (this.counter % reseedInterval == 0)
		{
			cipher.updateBytes(key, 0, key.length);
			writeCounter(keyCounter++);
			cipher.doFinal(key, 0);
		}
	}

	@Override
	protected final int next(int bits)
	{
		// Keeps the top bits of a full 32-bit value; for example, bits = 8 returns the high byte,
		// 0 to 255.
		return nextInt() >>> (32 - bits);
	}

	@Override
	public final void nextBytes(byte[] bytes)
	{
		fillBytes(bytes, 0, bytes.length);
	}

	@Override
	public final int nextInt()
	{
		int       result = 0;
	    byte[]  bytes = new byte[4];
	    nextBytes(bytes);
	    for (int i = 0; i < 4; ++i)
	    {
	        result = (result << 8) + (bytes[i] & 0xff);
	    }
		return result;
	}

	@Override
	public final void setSeed (long seed)
	{
		// A zero seed is ignored; any other seed is mixed with the current key instead of
		// replacing it.
		if (seed != 0)
		{
			synchronized (this)
			{
				writeCounter(seed);
				cipher.updateBytes(key, 0, key.length);
				cipher.doFinal(key, 0);
			}
		}
	}
}
