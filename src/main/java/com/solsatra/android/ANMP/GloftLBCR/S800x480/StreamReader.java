/*
 * Reads from an input stream on its own thread and appends each message to the shared sink under
 * the sink's lock, sleeping 300 ms after each message. In framed mode a message is a 2-byte
 * big-endian length followed by that many bytes. Otherwise each non-empty read of up to 2048 bytes
 * is one message. running is set by start and cleared at end of stream, on a read error, or by the
 * owner.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.io.InputStream;
import java.util.Vector;

final class StreamReader extends Thread {

	private InputStream input;

	private int len;
	private byte[] chunk;
	private Vector sink;

	private int readPos;
	private byte[] buffer;

	private boolean framed;

	private final ConnectionThread owner;
	private ConnectionThread parent;
	boolean running;

	public StreamReader(ConnectionThread owner, InputStream input, Vector sink, boolean framed, ConnectionThread parent) {
		this.owner = owner;
		this.input = input;
		this.sink = sink;
		this.chunk = new byte[1024*2];
		this.framed = framed;
		this.parent = parent;
	}

	/**
	 * Reads more chunks until count bytes are buffered or the reader stops; returns null if it
	 * stops short.
	 */
	private byte[] getBytes(int count) {
		while (running && (buffer.length - readPos) < count) {
			readChunk();
		}

		if ((buffer.length - readPos) < count) {
			return null;
		}

		byte[] data = new byte[count];

		System.arraycopy(buffer, readPos, data, 0, count);
		readPos += count;

		return data;
	}

	private void readChunk() {
		// Left at -2 when read throws, so the check below also stops the reader after a failure
		// during a requested disconnect, when no error is reported.
		len = -2;
		try {
			if (framed) {
				len = input.read(chunk, 0, chunk.length);
			} else {
				len = input.read(chunk, 0, chunk.length);
			}
		} catch (Exception e) {
			if (!owner.disconnectRequested) {
				owner.failed = true;
				parent.error = e;
				running = false;
			}
		}

		if (len < 0) {
			running = false;
		} else if (len == 0) {
			// nothing read
		} else {
			// buffer received bytes
			if (framed) {
				// prepare new buffer of correct size
				byte[] comb = new byte[len + buffer.length - readPos];

				// copy leftover buffered bytes to it
				System.arraycopy(buffer, readPos, comb, 0, buffer.length - readPos);
				System.arraycopy(chunk, 0, comb, buffer.length - readPos, len);
				readPos = 0;

				buffer = comb;
			}

			Thread.yield();
		}
	}

	/**
	 * Bytes 0x01 0x2C give 300. Values of 0x8000 and above come out negative, so 0xFF 0xFF gives
	 * -1, the same as the stopped result.
	 */
	private int readShort() {
		while (running && (buffer.length - readPos) < 2) {
			readChunk();
		}

		if (running) {
			int a = (buffer[readPos++] & 0xFF);
			int b = (buffer[readPos++] & 0xFF);
			return (short)(((short)(a << 8)) | b);
		}

		return -1;
	}

    @Override
	public final void run() {
		byte data[];

		buffer = new byte[0];
		readPos = 0;

		while(running) {
			if (framed) {
				int size = readShort();

				if (size == -1) {
					running = false;
					continue;
				}

				// Zero and negative lengths other than -1 carry no payload and are skipped.
				if (size <= 0) {
					continue;
				}

				data = getBytes(size);
				if (data == null) {
					continue;
				}
			} else {
				readChunk();
				if(len > 0) {
					// Copied because chunk is reused by the next read.
					data = new byte[len];
					System.arraycopy(chunk, 0, data, 0, len);
					int size = len;
				}
				else continue;
			}

			synchronized (sink) {
				sink.addElement(data);
			}

			try {
				Thread.sleep(300);
			} catch (InterruptedException ignore) {
			}
		}
	}

	/**
	 * running is set before the thread starts so that run's loop sees it as true.
	 */
	@Override
	public final void start() {
		running = true;

		super.start();
	}
}
