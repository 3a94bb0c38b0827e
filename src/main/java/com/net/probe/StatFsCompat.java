package com.net.probe;

import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatFsCompat {
	private final static String TAG = StatFsCompat.class.getName();
	private android.os.StatFs statFs;
	private static final Method blockSizeMethod;
	private static final Method blockSizeLongMethod;
	private static final Method availableBlocksMethod;
	private static final Method availableBlocksLongMethod;

	static {
		Method blockSizeMethodNoSafe = null;
		try {
			blockSizeMethodNoSafe = StatFs.class.getMethod("getBlockSize");
		} catch (NoSuchMethodException e) {
			// method not present; stays null
		}
		blockSizeMethod = blockSizeMethodNoSafe;

		Method blockSizeLongMethodNoSafe = null;
		try {
			blockSizeLongMethodNoSafe = StatFs.class.getMethod("getBlockSizeLong");
		} catch (NoSuchMethodException e) {
			// method not present; stays null
		}
		blockSizeLongMethod = blockSizeLongMethodNoSafe;

		Method availableBlocksMethodNoSafe = null;
		try {
			availableBlocksMethodNoSafe = StatFs.class.getMethod("getAvailableBlocks");
		} catch (NoSuchMethodException e) {
			// method not present; stays null
		}
		availableBlocksMethod = availableBlocksMethodNoSafe;

		Method availableBlocksLongMethodNoSafe = null;
		try {
			availableBlocksLongMethodNoSafe = StatFs.class.getMethod("getAvailableBlocksLong");
		} catch (NoSuchMethodException e) {
			// method not present; stays null
		}
		availableBlocksLongMethod = availableBlocksLongMethodNoSafe;
	}

	public StatFsCompat(String path) {
		statFs = new StatFs(path);
	}

	/**
	 * Tries the long-returning getter first, then the int one. Any reflection failure falls
	 * through to the next step. Returns 0 when neither works, so a failure looks the same as a
	 * real zero.
	 */
	public final long getBlockSize() {
		boolean successfulPath = false;
		long refBlockSize = 0;
		if (blockSizeLongMethod != null) {
			try {
				Long result = (Long) blockSizeLongMethod.invoke(statFs);
				refBlockSize = result.longValue();
				successfulPath = true;
			} catch (ClassCastException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
		// fall back to the int-based method
		if (!successfulPath && blockSizeMethod != null) {
			try {
				Integer result = (Integer) blockSizeMethod.invoke(statFs);
				// Widening int to long keeps the value exact, for example 4096 stays 4096.
				refBlockSize = result.intValue();
				successfulPath = true;
			} catch (ClassCastException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return refBlockSize;
	}

	/**
	 * Same order and fallback as getBlockSize. Returns 0 when both getters are missing or throw.
	 */
	public final long getAvailableBlocks() {
		boolean successfulPath = false;
		long refAvailableBlocks = 0;
		if (availableBlocksLongMethod != null) {
			try {
				Long result = (Long) availableBlocksLongMethod.invoke(statFs);
				refAvailableBlocks = result.longValue();
				successfulPath = true;
			} catch (ClassCastException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
		// fall back to the int-based method
		if (!successfulPath && availableBlocksMethod != null) {
			try {
				Integer result = (Integer) availableBlocksMethod.invoke(statFs);
				refAvailableBlocks = result.intValue();
				successfulPath = true;
			} catch (ClassCastException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return refAvailableBlocks;
	}
}
