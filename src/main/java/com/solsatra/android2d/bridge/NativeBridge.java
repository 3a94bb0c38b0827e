/*
 * Static facade over one SessionContext. init creates the single instance and the session on its
 * first call. Every other static method except getInstance forwards straight to that session, so
 * init has to run first or those calls throw NullPointerException.
 */
package com.solsatra.android2d.bridge;

import com.solsatra.android.ANMP.GloftLBCR.SessionContext;

public final class NativeBridge {

	private static NativeBridge instance = null;
	private static SessionContext session = null;

	protected NativeBridge() {

	}

	public static String getValue(String key, String defaultValue) {
		return session.getValue(key, defaultValue);
	}

	public static void sendEvent(int eventId, String[] params) {
		session.sendEvent(eventId, params);

	}

	/**
	 * Only the first call creates the session; later calls ignore their arguments and return the
	 * same instance.
	 */
	public static NativeBridge init(String first, String second, String third, String fourth) {
		if (instance == null) {
			instance = new NativeBridge();
			session = SessionContext.create(first, second, third, fourth);
		}

		return instance;
	}

	public static long getStartTime() {
		return session.getStartTime();
	}

	public static long getElapsedTime() {
		return session.getElapsedTime();
	}

	public static void start() {
		session.start();
	}

	public static void pause() {
		session.pause();
	}

	public static void resume() {
		session.resume();
	}

	public static int getStatus() {
		return session.getStatus();
	}

	public static NativeBridge getInstance() {
		return instance;
	}
}
