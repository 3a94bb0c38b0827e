package com.net.probe;

import android.location.Location;

public class LocationProbe {
	private final static String TAG = LocationProbe.class.getName();

	public LocationProbe() {
	}

	/**
	 * Always returns null, so callers must handle a missing location.
	 */
	public final Location getLocation() {
		return null;
	}
	public final void unregister() {
	}
}
