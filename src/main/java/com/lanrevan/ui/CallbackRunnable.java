package com.lanrevan.ui;

import android.view.View;

/**
 * Posted by JsCallbackBridge once the bank page has reported a result: the back button stops
 * meaning "Cancel" (so leaving no longer reports a cancel) and the complete button appears.
 */
class CallbackRunnable implements Runnable {
	private final BankActivity activity;

	CallbackRunnable(BankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.errorText.setVisibility(View.GONE);
		activity.backButton.setText("Close");
		activity.completeButton.setVisibility(View.VISIBLE);
	}
}
