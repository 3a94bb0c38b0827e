/*
 * Reads from an input stream on its own thread and appends each received message, as a byte array,
 * to a shared vector while holding that vector's lock. In length-prefixed mode, raw reads build up
 * in buffer and are split into frames, each preceded by a big-endian 16-bit length; otherwise each
 * non-empty read of up to 2048 bytes is one message. start sets connected before the thread runs.
 * End of stream, a read failure or the owner clears connected, which ends the loop.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.io.InputStream;
import java.util.Vector;

final class StreamReaderThread
  extends Thread {
    private int len;
    boolean connected;
    private InputStream input;
    private Vector sink;
    private byte[] buffer;
    private byte[] chunk;
    private int readPos;
    private boolean lengthPrefixed;
    private NetworkConnectionThread parentConnection;
    private final NetworkConnectionThread parent;

    public StreamReaderThread(NetworkConnectionThread us, InputStream in, Vector out, boolean lengthPrefix, NetworkConnectionThread pc) {
      this.parent = us;
      input = in;
      sink = out;
      chunk = new byte[2048];
      lengthPrefixed = lengthPrefix;
      parentConnection = pc;
    }

    /**
     * Keeps reading until length bytes are buffered past readPos, for example needing more when 3
     * remain and 4 are wanted, and returns null if the connection drops first.
     */
    private byte[] getBytes(int length) {
      while ((connected) && (buffer.length - readPos < length)) {
        readChunk();
      }
      if (buffer.length - readPos < length) {
        return null;
      }
      byte[] data = new byte[length];
      System.arraycopy(buffer, readPos, data, 0, length);
      readPos += length;
      return data;
    }

    private void readChunk() {
      // len stays -2 when read throws, so the code below treats it like end of stream even when a
      // disconnect was requested.
      len = -2;
      try {
        if (lengthPrefixed) {
          len = input.read(chunk, 0, chunk.length);
        } else {
          len = input.read(chunk, 0, chunk.length);
        }
      } catch (Exception e) {
        // A requested disconnect is not an error.
        if (!parent.disconnectRequested) {
          parent.failed = true;
          parentConnection.error = e;
          connected = false;
        }
      }
      if (len < 0) {
        connected = false; // Kill the rx thread if the socket is closed.
      } else if (len != 0) {
        if (lengthPrefixed) {
          // The unread tail and the new bytes form a fresh buffer starting at 0, so 3 leftover
          // plus 10 read gives 13 bytes; in raw mode the data stays in chunk for run to copy.
          byte[] newBuffer = new byte[len + (buffer.length - readPos)];
          System.arraycopy(buffer, readPos, newBuffer, 0, buffer.length - readPos);
          System.arraycopy(chunk, 0, newBuffer, buffer.length - readPos, len);
          readPos = 0;
          buffer = newBuffer;
        }
        Thread.yield();
      }
    }

    // Reads a big-endian 16-bit length, or returns -1 when disconnected.
    private int readLength() {
      while ((connected) && (buffer.length - readPos < 2)) {
        readChunk();
      }
      // The cast to short makes words from 0x8000 upward negative.
      return connected?((int)(short)(((buffer[(readPos++)] & 0xFF) << 8) + (buffer[readPos++] & 0xFF))):-1;
    }

    @Override
    public final void run() {
      // Starts with an empty buffer so readLength and getBytes can measure it.
      buffer = new byte[0];
      readPos = 0;
      while (connected) {
        int chunkLen;
        byte[] data;
        if (lengthPrefixed) {
          chunkLen = readLength();
          // A length word of 0xFFFF also reads as -1 and ends the loop in the same way.
          if (chunkLen == -1) {
            connected = false;
            continue;
          } else {
            // Zero and negative lengths are skipped after consuming only their two length bytes.
            if (chunkLen <= 0) {
              continue;
            }
          }
          data = getBytes(chunkLen);
          if (data == null) {
            continue;
          }
        } else {
          readChunk();
          if (len <= 0)  {
            continue;
          }
          data = new byte[len];
          System.arraycopy(chunk, 0, data, 0, len);
          chunkLen = len;
        }
        // Locks the same vector the owner locks in pollReceived.
        synchronized (sink) {
          sink.addElement(data);
        }
        try {
          sleep(300L);
        } catch (InterruptedException e) {
        }
      }
    }

    @Override
    public final void start() {
      // connected must be true before the thread starts, or run's loop would exit at once.
      connected = true;
      super.start();
    }
  }
