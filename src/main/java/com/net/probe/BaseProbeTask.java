/*
 * Shared base of a profile's steps: each step runs on its own thread, keeps the controller it
 * reports to, and holds the latch that doProfile waits on until the step counts it down.
 */
package com.net.probe;

import java.util.concurrent.CountDownLatch;

/**
 * One step of a profile, run on a worker thread; counts the latch down when it ends.
 */
abstract class BaseProbeTask implements Runnable {
	protected final ProbeController profile;
	protected final CountDownLatch latch;

	BaseProbeTask(ProbeController profile, CountDownLatch latch) {
		this.profile = profile;
		this.latch = latch;
	}
}
