/*
 * Runs one network connection on its own thread and moves byte arrays between callers and the link
 * through two shared queues. run opens the connection from url, takes its output and input
 * streams, then starts a StreamReaderThread that appends incoming data to receivedChunks while
 * this thread sends entries from pendingWrites. Callers add data with queueWrite and take it with
 * pollReceived, and each queue is locked on itself because both threads touch it. disconnect only
 * sets a flag; once the send loop ends, cleanup closes everything and empties both queues.
 * Failures are reported through failed and error.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class NetworkConnectionThread extends Thread {
    public boolean disconnectRequested;
    public boolean failed;
    private String url;
    private boolean running;
    private javax.microedition.a.h connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private StreamReaderThread reader;
    protected Vector receivedChunks = new Vector();
    private Vector pendingWrites = new Vector();
    private boolean lengthPrefixed;
    public Exception error;
    public String appendTag;
    public NetworkConnectionThread(String address, boolean useLengthPrefix) {
      this.failed = false;
      url = address;
      lengthPrefixed = useLengthPrefix;
    }

    /**
     * Marks the reader as disconnected so its loop ends, then closes each stream and the
     * connection in separate try blocks, so a failed close does not skip the rest; unsent writes
     * and unread data are discarded.
     */
    private void cleanup() {
      if (reader != null) {
        reader.connected = false;
      }
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (Exception e) {
      }
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (Exception e) {
      }
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e) {
      }
      inputStream = null;
      outputStream = null;
      connection = null;
      synchronized (pendingWrites) {
        while (pendingWrites.size() > 0) {
          pendingWrites.removeElementAt(0);
        }
      }
      synchronized (receivedChunks) {
        while (receivedChunks.size() > 0) {
          receivedChunks.removeElementAt(0);
        }
      }
    }

    /**
     * running only becomes true after run has opened both streams; this object is wrapped in a new
     * Thread, and any exception from starting it is dropped.
     */
    public final void connect() {
      if (! running) {
        try {
          (new Thread( this)).start();
        } catch (Exception e) {
        }
      }
    }

    public final void disconnect() {
      disconnectRequested = true;
    }

    public final void queueWrite( byte[] dataToWrite) {
      synchronized (pendingWrites) {
        pendingWrites.addElement(dataToWrite);
      }
    }

    /**
     * Returns the oldest received chunk and removes it, or null when nothing is waiting.
     */
    public final byte[] pollReceived() {
      byte[] buffer = null;

      synchronized (receivedChunks) {
        if (receivedChunks.size() > 0) {
          buffer = (byte[])receivedChunks.firstElement();
          receivedChunks.removeElementAt(0);
        }
      }
      return buffer;
    }

    @Override
    public final void run() {
      byte[] data = null;

      running = false;
      failed = false;
      try {
        // A null connection counts as failure but leaves error unset.
        connection = (javax.microedition.a.h)android.support.v4.a.a_2.c(url);

        if (connection == null) {
          failed = true;
          return;
        }
      } catch (Exception e) {
        failed = true;
        error = e;
        return;
      }
      outputStream = null;
      try {
        outputStream = connection.rF();
        if (outputStream == null) {
          failed = true;
          return;
        }
      } catch (Exception e) {
        failed = true;
        error = e;
        return;
      }
      inputStream = null;
      try {
        inputStream = connection.rE();
        if (inputStream == null) {
          failed = true;
          return;
        }
      } catch (Exception e) {
        failed = true;
        error = e;
        return;
      }
      // Set only once both streams exist, so connect stays allowed until then.
      running = true;
      // This object is passed both as the parent whose flags the reader checks and as the
      // connection whose error it sets; receivedChunks is handed over as the reader's output.
      reader = new StreamReaderThread(this, inputStream, receivedChunks, lengthPrefixed, this);
      new StringBuffer("receive_").append((String) null).toString();
      reader.start();
      // Ends when a disconnect is honoured, a write fails, or the reader loses the connection.
      while ((running) && (reader.connected)) {
        // At most one queued write is taken per pass under the lock, and the write itself happens
        // outside it, so queueWrite is not blocked during I/O.
        synchronized (pendingWrites) {
          if (pendingWrites.size() > 0) {
            data = (byte[])pendingWrites.firstElement();
            pendingWrites.removeElementAt(0);
          } else {
            // A disconnect takes effect only after every queued write has been sent.
            if (disconnectRequested) {
              running = false;
            }
            data = null;
          }
        }
        if (data != null) {
          try {
            outputStream.write(data);
          } catch (Exception e) {
            failed = true;
            error = e;
            running = false;
          }
          try {
            // Each pass sleeps 300 ms whether or not data was sent, so writes go out at about
            // three per second at most.
            Thread.sleep(300L);
          } catch (InterruptedException e) {
          }
        } else {
          try {
            Thread.sleep(300L);
          } catch (InterruptedException e) {
          }
        }
      }
      running = false;
      cleanup();
    }
  }
