package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads on its own thread and queues messages in the shared inbox. In framed mode each message is
 * a 2-byte big-endian length followed by that many bytes.
 */
final class ReceiverThread extends Thread
{
	boolean                     alive;
	private int                 len;
	private InputStream         input;
	private Vector              sink;
	private byte[]              buffer;
	private byte[]              readBuf;
	private int                 pos;
	private boolean             framed;
	private final NetworkConnection             owner;

	private NetworkConnection	parent;

	public ReceiverThread(NetworkConnection owner, InputStream inputStream, Vector inbox, boolean framed, NetworkConnection parent)
	{
		this.input = inputStream;
		this.sink = inbox;
		this.buffer = null;
		this.readBuf = new byte[2048];
		this.pos = 0;
		this.framed = framed;
		this.parent = parent;

		this.owner = owner;
	}

	/**
	 * Blocks until len unread bytes are buffered or the reader stops.
	 */
	private byte[] getBytes(int len)
	{
		// Wait until we have enough bytes in our buffer
		while (this.alive && this.buffer.length - this.pos < len)
		{
			this.fillBuffer();
		}

		if (this.buffer.length - this.pos < len)
			return null;

		byte[] bytes = new byte[len];
		System.arraycopy(this.buffer, this.pos, bytes, 0, len);
		this.pos += len;
		return bytes;
	}

	/**
	 * Read from the stream; when framed, append the data to the unread part of the buffer.
	 */
	private void fillBuffer()
	{
		// Call blocking read
		this.len = -2;
		// len starts at -2, so a read that throws while the owner is closing still stops the
		// reader.
		try
		{
			if (this.framed)
				this.len = this.input.read(this.readBuf, 0, this.readBuf.length);
			else
			{
				this.len = this.input.read(this.readBuf, 0, this.readBuf.length);
			}
		}
		catch (Exception e)
		{
			if (!this.owner.closing)
			{
				this.owner.failed = true;
				this.parent.error = e;
				this.alive = false;
			}
		}

		// Check exceptions and premature endings
		if (this.len < 0)
			this.alive = false;
		else if (this.len != 0)
		{
			// Example: a 10-byte buffer with pos 4 plus a 6-byte read gives a new 12-byte buffer
			// with pos 0. The unframed mode leaves the buffer alone, and the caller copies from
			// readBuf.
			if (this.framed)
			{
				// Append bytes to buffer
				byte[] newBuf = new byte[len + buffer.length - pos];
				System.arraycopy(this.buffer, pos, newBuf, 0, buffer.length - pos); // Chop off read bytes
				System.arraycopy(readBuf, 0, newBuf, buffer.length - pos, this.len);
				pos = 0;
				buffer = newBuf;
			}
			yield();
		}
	}

	/**
	 * Read 2 bytes.
	 */
	private int readShort()
	{
	    int v = 0;
		// Wait until we have enough bytes in our buffer
	    while (this.alive && this.buffer.length - this.pos < 2) {
	        this.fillBuffer();
	    }

	    if (this.alive) {
	        v = this.buffer[this.pos] & 255;
	        this.pos += 1;
	        v <<= 8;
	        v |= this.buffer[this.pos] & 255;
	        this.pos += 1;
	        // The value is cast to short, so headers of 0x8000 and above are negative and skipped
	        // like 0. 0xFFFF becomes -1 and stops the reader like the end of the stream.
	        return (short)v;
	    }
	    return -1;
	}

	/**
	 * Read from the I/O streams by accumulating data into a buffer and interpreting it.
	 */
	@Override
	public final void run()
	{
	    this.buffer = new byte[0];
	    this.pos = 0;

	    while (this.alive) {
	        if (this.framed) {
	            // Is there enough data for the number?
	            int len = this.readShort();
	            if (len == -1) {
	                this.alive = false;
	                continue;
	            }

	            // It's okay if len = 0. Just skip.
	            if (len <= 0) {
	                continue;
	            }

	            // Fetch the data
	            byte[] msgData = this.getBytes(len);
	            if (msgData == null) {
	                continue;
	            }

	            // Store it in the inbox
	            synchronized (this.sink) {
	                this.sink.addElement(msgData);
	            }
	        }
	        else {
	            // try to read everything
	            this.fillBuffer();
	            if (this.len <= 0) {
	                continue;
	            }
	            byte[] msgData = new byte[this.len];
	            System.arraycopy(this.readBuf, 0, msgData, 0, this.len);

	            // Store it in the inbox
	            synchronized (this.sink) {
	                this.sink.addElement(msgData);
	            }
	        }
			try
			{
    		    Thread.sleep(300L);
			}
			catch (InterruptedException e)
			{}
	    }
	}

	@Override
	public final void start()
	{
		// Set before the thread starts so that run's loop sees it true.
		this.alive = true;
		super.start();
	}
}
