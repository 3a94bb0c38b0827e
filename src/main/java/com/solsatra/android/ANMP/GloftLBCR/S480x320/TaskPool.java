/*
 * init must run before update. update first moves queued requests into free slots, then advances
 * each slot that holds an operation: state 1 or 2 starts the operation and becomes 3, and state 3
 * waits until the operation is no longer in progress, then becomes 7. Whether a slot is free is
 * decided by RequestSlot.isFree. A repeated init keeps the existing slots.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

/**
 * Fixed set of AsyncOperation slots fed from a queue of pending RequestSlot entries.
 * Queued requests are moved into free slots and then started.
 */
public final class TaskPool
{

	private static final int THREAD_COUNT = 3;
	private static AsyncOperation[] threads = null;
	private static RequestSlot[] pendingRequests = null;
	private static Vector requestQueue;

	public static void init()
	{
		if (threads == null)
		{
			threads = new AsyncOperation[THREAD_COUNT];
			pendingRequests = new RequestSlot[THREAD_COUNT];
			for (int i = 0; i < THREAD_COUNT; i++)
			{
				threads[i] = new AsyncOperation(false);
				pendingRequests[i] = new RequestSlot();
			}
		}
		// A repeated init replaces the queue, discarding every request that has not yet been moved
		// into a slot.
		requestQueue = new Vector();
	}

	public static void update(int dt)
	{
		// Dispatch runs before the scan, so a request moved in with state 1 or 2 is started in the
		// same call.
		dispatchQueued();
		for (int i = 0; i < THREAD_COUNT; i++)
		{
			RequestSlot slot = pendingRequests[i];
			if (slot.operation == null)
			{
				continue;
			}
			switch (slot.state)
			{
				case 1:
				case 2:
					slot.operation.start(slot.target, slot.payload, slot.options);
					slot.state = 3;
					break;
				case 3:
					if (slot.operation.isInProgress())
					{
						break;
					}
					if (slot.callback != null && slot.operation != null)
					{
						int resultCode = slot.operation.resultCode;
						String resultKey = slot.operation.resultText;
						android.support.v4.a.n callback = slot.callback;
					}
					slot.state = 7;
					break;
				default:
					break;
			}
		}
	}

	private static synchronized int findFreeSlot()
	{
		for (int i = 0; i < THREAD_COUNT; i++)
		{
			if (pendingRequests[i].isFree())
			{
				return i;
			}
		}
		return -1;
	}

	private static synchronized void dispatchQueued()
	{
		while (true)
		{
			int freeSlot = findFreeSlot();
			// The loop ends when the queue is empty, no slot is free, or the head entry is null.
			if (requestQueue.size() <= 0)
			{
				return;
			}
			RequestSlot request = (RequestSlot) requestQueue.elementAt(0);
			if (freeSlot == -1 || request == null)
			{
				return;
			}
			AsyncOperation operation = threads[freeSlot];
			RequestSlot dest = pendingRequests[freeSlot];
			dest.target = request.target;
			dest.payload = request.payload;
			dest.options = request.options;
			dest.callback = request.callback;
			dest.extra = request.extra;
			// The queued state is copied as is, so it alone decides whether update starts the
			// slot. The slot's own operation from threads is then bound, and the queue entry is
			// removed only after the copy.
			dest.state = request.state;
			dest.operation = operation;
			requestQueue.removeElementAt(0);
		}
	}
}
