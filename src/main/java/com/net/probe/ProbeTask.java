package com.net.probe;

import java.util.concurrent.CountDownLatch;

final class ProbeTask extends BaseProbeTask {
	private ProbeController controller;

	ProbeTask(ProbeController controller, ProbeController profile,
			CountDownLatch countDown) {
		super(profile, countDown);
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (!profile.hasFailed()) {
			try {
				profile.runProfile(controller.sslHandler, profile.listener);
				profile.getStatus().toString();
			} catch (InterruptedException e) {
			}
		}
		// Counts down whether the probe was skipped, finished or interrupted, so waiters are
		// released.
		if (latch != null) {
			latch.countDown();
		}
	}
}
