/*
 * After each edit, passes the whole text through SDKUtils.stringFilter. If the filter changed
 * anything, it writes the filtered text back and moves the cursor to the end.
 */
package com.pellevo.sdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an input field to the characters SDKUtils.stringFilter lets through.
 */
public class CharsWatcher implements TextWatcher {
	private EditText editText;

	public CharsWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String filtered = SDKUtils.stringFilter(text);
		if (!text.equals(filtered)) {
			// setText triggers afterTextChanged again; the repeat stops as soon as the filter
			// returns its input unchanged.
			editText.setText(filtered);
			editText.setSelection(filtered.length());
		}
	}
}
