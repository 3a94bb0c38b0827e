/*
 * Static state shared by the keyboard classes. showKeyboard sets the starting text and posts
 * ShowKeyboardTask to the UI thread, and TextChangeWatcher keeps text current afterwards.
 */
package com.solsatra.android2d.keyboard;

import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.DeviceInfo;

public final class SoftKeyboard {
	public static InputMethodManager imm;
	public static boolean screenEnabled  ;
	static String text  = "";

	public static ImeEditText editField = null;
	/**
	 * Layout parameters of 1 by 1 pixel, reused each time the field is added.
	 */
	public static FrameLayout.LayoutParams editLayouParams = new FrameLayout.LayoutParams(1, 1);

	public static void showKeyboard() {
		String resStr = null;
		// Matched by substring; with no match text becomes null.
		if (DeviceInfo.resolution.indexOf("800x480") >= 0) {
			resStr = com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState.getInitialText();
		}
		text = resStr;
		DeviceInfo.getActivity().runOnUiThread(new ShowKeyboardTask());
	}

	public static String getCurrentText() {
		return text;
	}
}
