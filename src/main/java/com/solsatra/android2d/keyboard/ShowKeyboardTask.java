/*
 * UI-thread task that shows the shared numeric edit field. The field is created once, filled from
 * SoftKeyboard.text, added to the root layout if absent, focused, and given the soft keyboard, a
 * text watcher and a key listener.
 */
package com.solsatra.android2d.keyboard;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solsatra.android.wrapper.DeviceInfo;

final class ShowKeyboardTask implements Runnable {

	@Override
	public final void run() {
		SoftKeyboard.screenEnabled = true;
		if (SoftKeyboard.editField == null) {
			SoftKeyboard.editField = new ImeEditText(DeviceInfo.getContext());
		}
		SoftKeyboard.editField.setText(SoftKeyboard.text,
				TextView.BufferType.EDITABLE);
		// Filters are set after setText, so they cap typing at two characters but do not trim the
		// initial text.
		SoftKeyboard.editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		SoftKeyboard.editField.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		SoftKeyboard.editField.setVisibility(View.VISIBLE);
		ViewGroup rootLayout = DeviceInfo.getRootLayout();
		if (rootLayout.indexOfChild(
				SoftKeyboard.editField) == -1) {
			SoftKeyboard.editLayouParams.setMargins(1, 1, 1, 1);
			rootLayout.addView(SoftKeyboard.editField,
					SoftKeyboard.editLayouParams);
		}
		SoftKeyboard.editField.requestFocus();
		SoftKeyboard.imm = (InputMethodManager) DeviceInfo.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		SoftKeyboard.imm.showSoftInput(SoftKeyboard.editField,
				InputMethodManager.SHOW_FORCED);

		// Each run adds one more watcher to the reused field, while setOnKeyListener replaces the
		// previous listener.
		SoftKeyboard.editField.addTextChangedListener(new TextChangeWatcher(
				this));
		SoftKeyboard.editField.setOnKeyListener(new KeyCloseListener(this));
	}
}
