package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Implements a simple socket class so that data is read from and written to a server off the main thread.
 */
public final class NetworkConnection extends Thread
{
    public String label;
    private static int lastId = -1;

	public boolean failed;
	public Exception error;
	private String url;
	/** Set when the streams are open and the connection is running. */
	private boolean running;
	/** Set when the connection is requested to be closed. */
	public boolean closing;

	/**
	 * The data to send to the server but is not yet sent.
	 */
	private Vector outbox;

	/**
	 * The data read from the server is not yet processed by the main thread.
	 */
	protected Vector inbox;

	/**
	 * The thread used to receive data from the server.
	 */
	private ReceiverThread reader;

	/** Connection to read and write data. */
	private javax.microedition.a.h c;
	/** The stream to read data from. */
	private InputStream         r;
	/** The stream to write data to. */
	private OutputStream        s;

    private boolean             binaryFraming;

	/**
	 * binaryFraming stays false here, so the reader turns each raw read into a message.
	 */
	public NetworkConnection(String url, boolean bitmask0x20)
	{
		this.c = null;
		this.r = null;
		this.s = null;
		this.failed = false;
		this.inbox = new Vector();
		this.outbox = new Vector();
		this.binaryFraming = false;

		this.url = url;
	}

	/**
	 * Stops the reader, closes the streams while ignoring errors, and drops every queued message
	 * in both directions.
	 */
	private void cleanup()
	{
		if (this.reader != null)
			this.reader.alive = false;

		try
		{
			if (this.r != null)
				this.r.close();
		}
		catch (Exception e)
		{}

		try
		{
			if (this.s != null)
				this.s.close();
		}
		catch (Exception e)
		{}

		try
		{
			if (this.c != null)
				this.c.close();
		}
		catch (Exception e)
		{}

		this.r = null;
		this.s = null;
		this.c = null;

		synchronized (this.outbox)
		{
			while (this.outbox.size() > 0)
				this.outbox.removeElementAt(0);
		}

		synchronized (this.inbox)
		{
			while (this.inbox.size() > 0)
				this.inbox.removeElementAt(0);
		}
	}

	/**
	 * Initiates the connection with the web server on a new thread.
	 */
	public final void connect()
	{
		// A new Thread wraps this object, and nothing starts while running is set.
		if (!this.running) {
            try {
                new Thread(this).start();
            } catch (Exception e) {
            }
        }
	}

	/**
	 * Close the main I/O thread.
	 */
	public final void disconnect()
	{
		// The writer loop ends only once the outbox is empty, so queued messages are still sent.
		this.closing = true;
	}

	/**
	 * Queues the data in the supplied byte array to be sent to the server.
	 */
	public final void send(byte[] message)
	{
		Vector queue = this.outbox;
		synchronized (queue)
		{
			this.outbox.addElement(message);
        }
	}

	/**
	 * Retrieve the oldest byte array in the message queue or Null if there are no pending messages.
	 */
	public final byte[] receive()
	{
		byte[] bytes = null;
		Vector all_bytes = this.inbox;
		synchronized (all_bytes)
		{
			if (this.inbox.size() > 0)
			{
				bytes = (byte[])this.inbox.firstElement();
				this.inbox.removeElementAt(0);
			}
		}
		return bytes;
	}
	/**
	 * Execute the I/O thread.
	 */
	@Override
	public final void run()
	{
        this.running = false;
        this.failed = false;

		try
		{
			// The output stream is opened before the input stream. Any failure sets failed and
			// returns before the reader starts.
			this.c = (javax.microedition.a.h)android.support.v4.a.a_2.c(this.url);
            if (this.c == null)
            {
                this.failed = true;
                return;
            }
		}
		catch (Exception e)
		{
			this.failed = true;
			this.error = e;
			return;
		}

		this.s = null;

		try
		{
			this.s = this.c.rF();

            if (this.s == null)
                {
                    this.failed = true;
                    return;
                }
		}
		catch (Exception e)
		{
			this.failed = true;
			this.error = e;
			return;
		}

		this.r = null;

		try
		{
			this.r = this.c.rE();
			if (this.r == null)
			{
				this.failed = true;
				return;
			}
		}
		catch (Exception e)
		{
			this.failed = true;
			this.error = e;
			return;
		}

		this.running = true;

		// The same connection is passed as both owner and parent.
		this.reader = new ReceiverThread(this, this.r, this.inbox, this.binaryFraming, this);

		String threadName = new StringBuffer().append("receive_").append((String) null).toString();
		ReceiverThread theReader = this.reader;

		this.reader.start();

		// The loop also ends when the reader dies. At most one message is written per 300 ms pass.
		while (this.running && this.reader.alive)
		{
			byte[] msg = null;
			Vector myoutbox = this.outbox;
			synchronized (myoutbox)
			{
				if (this.outbox.size() > 0)
				{
					msg = (byte[])this.outbox.firstElement();
					this.outbox.removeElementAt(0);
				}
				else if (this.closing)
				{
                    this.running = false;
				}
			}

			if (msg == null)
			{
				try
				{
					Thread.sleep(300L);
				}
				catch (InterruptedException e)
				{}
			}
			else
			{
				try
				{
					this.s.write(msg);
				}
				catch (Exception e)
				{
					// A failed write ends the loop, and cleanup then discards the rest of the
					// outbox.
					this.failed = true;
					this.error = e;
					this.running = false;
				}

                try
                {
                    Thread.sleep(300L);
                }
                catch (InterruptedException e)
                {}
			}
		}

		this.running = false;
		cleanup();
	}
}
