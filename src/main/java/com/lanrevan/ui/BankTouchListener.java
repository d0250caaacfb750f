package com.lanrevan.ui;

import android.view.MotionEvent;
import android.view.View;

/** Works the back button: pressed state while touched, backto() on a release inside the button. */
class BankTouchListener implements View.OnTouchListener {
	private final BankActivity activity;

	BankTouchListener(BankActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			float x = event.getX(), y = event.getY();
			if (x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) activity.backto(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			break;
		}
		return true;
	}
}
