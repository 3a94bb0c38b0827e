/*
 * TextWatcher that copies the edit field's whole text into SoftKeyboard.text.
 */
package com.solsatra.android2d.keyboard;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {
	TextChangeWatcher(ShowKeyboardTask task) {
		super();
	}

	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence sequence, int start, int count,
			int after) {
		// Before an edit this stores the old text, and onTextChanged then overwrites it; for
		// example, typing 5 after "1" gives "1" then "15".
		SoftKeyboard.text = SoftKeyboard.editField.getText().toString();
	}

	public final void onTextChanged(CharSequence sequence, int start, int before,
			int count) {
		SoftKeyboard.text = SoftKeyboard.editField.getText().toString();
	}
}
