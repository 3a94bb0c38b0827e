/*
 * Thread that sets autoStarted, then polls every 2 seconds until an exception, such as an
 * interrupt during sleep, ends the loop.
 */
package com.solsatra.android2d.iap;

import java.util.Objects;

final class TimeoutMonitor extends Thread {
	TimeoutMonitor() { super(); }

	public final void run() {
		IapController.autoStarted = true;
		try {
			while (true) {
				long now = System.currentTimeMillis();
				// 30*60*1000 is 1,800,000 ms. After 30 minutes, with state 10 or 11 and no refresh
				// pending, pendingRefresh is set, a PurchaseCheckTask starts on a new thread, and
				// the window restarts.
				if (now - IapController.startTimeMs > 30*60*1000L) {
                    if (IapController.instance.state == 10 || IapController.instance.state == 11) {
                        if (!IapController.pendingRefresh) {
                        	IapController.pendingRefresh = true;
                        	Thread checkThread = new Thread(new PurchaseCheckTask(Objects.requireNonNull(IapController.instance), ((byte)0)));
                            checkThread.start();
                            IapController.startTimeMs = System.currentTimeMillis();
                        }
                    }
                }
				Thread.sleep(2*1000L);
            }
		} catch (Exception ignore) {
			return;
		}
	}
}
