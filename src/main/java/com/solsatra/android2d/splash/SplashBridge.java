/*
 * Static facade over SplashScreenActivity in which mode, 1 unless setMode changes it, picks how
 * messages and progress are forwarded. Mode 0 passes text and progress through, mode 1 shows only
 * the default message or numeric progress, and any other value does nothing.
 */
package com.solsatra.android2d.splash;

import com.solsatra.android.ANMP.GloftLBCR.SplashScreenActivity;

public final class SplashBridge {
	private static int mode;

	static {
		mode = 1;
	}

	public SplashBridge() {
		super();
	}

	public static void setMessage(String message) {
		if (mode == 0) {
			SplashScreenActivity.setMessage(message);
		} else {
			boolean isDefault = mode == 1 ? true : false;
			if (isDefault) {
				SplashScreenActivity.showDefaultMessage();
			}
		}
	}

	public static void setProgress(int progress) {
		SplashScreenActivity.setProgress(progress);
	}

	public static void setMaxProgress(int maxProgress) {
		SplashScreenActivity.setMaxProgress(maxProgress);
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * The argument is ignored; the activity's current progress is returned.
	 */
	public static int getProgress(int value) {
		return SplashScreenActivity.getProgress();
	}

	public static boolean isRunning() {
		return SplashScreenActivity.running;
	}

	public static void setProgress(String message, int progres) {
		if (mode == 0) {
			SplashScreenActivity.setProgress(message, progres);
		} else {
			boolean isDefault = mode == 1 ? true : false;
			if (isDefault) {
				SplashScreenActivity.setProgress(progres);
			}
		}
	}

	/**
	 * Mode 0 returns the activity's update result, mode 1 its current progress, and any other mode
	 * returns -1.
	 */
	public static int updateProgress(String message, int progres) {
		int retval;
		if (mode == 0) {
			retval = SplashScreenActivity.updateProgress(message, progres);
		} else {
			boolean isDefault = mode == 1;
			if (isDefault) {
				retval = SplashScreenActivity.getProgress();
			} else {
				retval = -1;
			}
		}

		return retval;
	}
}
