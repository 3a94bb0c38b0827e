/*
 * Opens a connection from a URL on its own thread, takes the connection's output and input
 * streams, and hands the input to a StreamReader that appends each incoming message to the
 * received queue. Callers queue outgoing byte arrays with send and poll incoming ones with
 * receive, which returns null when nothing is waiting. The run loop writes at most one pending
 * message per pass and sleeps 300 ms between passes. Any failure sets failed, plus error when an
 * exception caused it, and the end of the loop runs cleanup.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class ConnectionThread extends Thread {
	private static int lastId = -1;

	private String url = null;
	public String tag;
	private javax.microedition.a.h connection = null;
	private InputStream input = null;
	private OutputStream output = null;
	private StreamReader reader;
	public Exception error;
	public boolean failed = false;
	/**
	 * Filled by the StreamReader thread and drained by receive; both queues are guarded by
	 * synchronizing on the Vector itself.
	 */
	protected Vector received = new Vector();
	private Vector pending = new Vector();
	private boolean connected;
	private boolean binaryMode;
	public boolean disconnectRequested;

	public ConnectionThread(String link, boolean isBinary) {
		this.url = link;
		this.binaryMode = isBinary;
	}

	/**
	 * Clearing reader.running lets the reader's loop exit; each close swallows its own exception
	 * so a failure on one resource does not skip the others, and both queues are emptied so
	 * nothing from this session is left behind.
	 */
	private void cleanup() {
		if (reader != null) {
			reader.running = false;
		}

		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception ignore) {
		}

		try {
			if (output != null) {
				output.close();
			}
		} catch (Exception ignore) {
		}

		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ignore) {
		}

		input = null;
		output = null;
		connection = null;

		synchronized (pending) {
			while (pending.size() > 0) {
				pending.removeElementAt(0);
			}
		}

		synchronized (received) {
			while (received.size() > 0) {
				received.removeElementAt(0);
			}
		}
	}

	public final void connect() {
		// Starts a session only while none is connected; connected becomes true only after both
		// streams are open.
		if (!connected) {
			try {
				new Thread(this).start();
			} catch (Exception ignore) {
			}
		}
	}

	public final void disconnect() {
		disconnectRequested = true;
	}

	public final void send(byte[] message) {
		synchronized (pending) {
			pending.addElement(message);
		}
	}

	public final byte[] receive() {
		byte[] message = null;

		synchronized (received) {
			if (received.size() > 0) {
				message = (byte[])received.firstElement();
				received.removeElementAt(0);
			}
		}

		return message;
	}

	@Override
	public final void run() {
		connected = false;
		failed = false;
		try {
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

		output = null;
		try {
			output = connection.rF();
			if (output == null) {
				failed = true;
				return;
			}
		} catch (Exception e) {
			failed = true;
			error = e;
			return;
		}



		input = null;
		try {
			input = connection.rE();
			if (input == null) {
				failed = true;
				return;
			}
		} catch (Exception e) {
			failed = true;
			error = e;
			return;
		}

		connected = true;

		reader = new StreamReader(this, input, received, binaryMode, this);
		String threadName = "receive_" + (String) null;

		reader.start();

		// Runs until the reader stops, a write fails, or a requested disconnect is reached.
		while (connected && reader.running) {
			byte[] outgoing = null;

			synchronized (pending) {
				if (pending.size() > 0) {
					outgoing = (byte[])pending.firstElement();
					pending.removeElementAt(0);
				} else if (disconnectRequested) {
					connected = false;
				}
			}

			if (outgoing == null) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ignore) {
				}

				continue;
			}

			try {
				output.write(outgoing);
			} catch (Exception e) {
				failed = true;
				error = e;
				// A write error ends the loop, which then falls through to cleanup.
				connected = false;
			}

			try {
				Thread.sleep(300);
			} catch (InterruptedException ignore) {
			}
		}

		connected = false;

		cleanup();
	}
}
