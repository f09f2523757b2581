/*
 * An edit text that drops its focus when back is pressed, then still hands the key to the
 * superclass.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An {@link AppCompatEditText} which clears its focus when the back key is pressed.
 */
public class ClearFocusEditText extends AppCompatEditText {

	public ClearFocusEditText(Context context) {
		super(context);
	}

	public ClearFocusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearFocusEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme sees the key before the input method does, so focus clears even while the
		// soft keyboard is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
