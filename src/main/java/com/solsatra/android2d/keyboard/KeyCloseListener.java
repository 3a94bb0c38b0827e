/*
 * Key listener on the shared edit field that closes text entry on Enter and passes every other key
 * through.
 */
package com.solsatra.android2d.keyboard;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.KeyboardUtils;

final class KeyCloseListener implements View.OnKeyListener {
	KeyCloseListener(ShowKeyboardTask task) {
		super();
		return;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		String log =  " setOnKeyListener close keyboard keyCode = "
				+ keyCode;
		if (keyCode == 66) {  // KeyEvent.KEYCODE_ENTER
			ResolutionDispatch.setScreenLevel(66);
			SoftKeyboard.screenEnabled = false;
			// Relies on SoftKeyboard.imm and editField, which ShowKeyboardTask sets before
			// attaching this listener; visibility 4 is View.INVISIBLE.
			SoftKeyboard.imm.hideSoftInputFromWindow(
					SoftKeyboard.editField.getWindowToken(), 0);
			SoftKeyboard.editField.setVisibility(4);
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				KeyboardUtils.hideKeyboard(DeviceInfo.getActivity());
			}
			// Enter is consumed on both its down and up events.
			return true;
		}

		return false;
	}
}
