/*
 * When run, waits getCheckDelay() milliseconds and then turns a stored record into a number by an
 * XOR with computeMask(maskKey). It compares that number with the long kept in ValueStore under
 * valueKey. An interrupted sleep simply proceeds to the check.
 */
package com.solsatra.android.ANMP.GloftLBCR;

final class LicenseCheckTask implements Runnable {

	private LicenseChecker host;

	LicenseCheckTask(LicenseChecker host) {
		this.host = host;
	}

	public final void run() {
		try {
			Thread.sleep(host.getCheckDelay());
		} catch (InterruptedException e) {
		}
		String str = javax.microedition.c.e.a(javax.microedition.c.e.atW, new String(host.recordName));
		// Stays 0 when the record is null or not a number, so the comparison then uses 0.
		long long1 = 0L;
		if (str != null)
			try {
				long long2 = Long.parseLong(str);
				long1 = long2 ^ host.computeMask(host.maskKey);
			} catch (NumberFormatException numberformatexception) {
			}
		// The stored value is masked; on mismatch with the expected value the app is shut down.
		long l1 = com.solsatra.android.wrapper.ValueStore.getInstance().getLong(new String(host.valueKey));
		if (l1 != long1) {
			try {
				javax.microedition.c.e.atV.stopApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Leaves 500 ms between stopApp() and exitApp(); an exception from stopApp is printed
			// and exitApp still runs.
			try {
				Thread.sleep(500L);
			} catch (Exception e) {
			}
			javax.microedition.c.e.atV.exitApp();
		}
	}

}
