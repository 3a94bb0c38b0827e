/*
 * EditText that reports each key code to ResolutionDispatch.setScreenLevel before the input method
 * sees it. Back also clears SoftKeyboard.screenEnabled and, from KitKat on, hides the keyboard.
 */
package com.solsatra.android2d.keyboard;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.KeyboardUtils;

public final class ImeEditText extends EditText {

	public ImeEditText(Context context) {
		super(context);
	}

	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
		ResolutionDispatch.setScreenLevel(keyCode);
		String log = " onKeyPreIme close keyboard keyCode = " + keyCode;
		if (keyCode == 4) { // KeyEvent.KEYCODE_BACK
			SoftKeyboard.screenEnabled = false;
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

				KeyboardUtils.hideKeyboard(DeviceInfo.getActivity());
			}
		}
		// Returning false lets the input method still handle every key.
		return false;
	}
}
