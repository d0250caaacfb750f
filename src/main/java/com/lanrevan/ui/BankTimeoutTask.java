package com.lanrevan.ui;

import android.view.View;

import com.lanrevan.core.util.ResourceHelper;

/**
 * Checks every retryDelayMs after a load starts: once the page has loaded, hides the error text and stops; when
 * timeoutMs has passed with no load, shows the error text and drops the loading dialog.
 */
class BankTimeoutTask implements Runnable {
	private final BankActivity activity;

	private int waitedMs;

	BankTimeoutTask(BankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.pageLoaded) {
			activity.errorText.setVisibility(View.GONE);
			return;
		}
		waitedMs += activity.retryDelayMs;
		if (waitedMs < activity.timeoutMs) {
			// One check at a time, also when a refresh posted this task again.
			activity.handler.removeCallbacks(this);
			activity.handler.postDelayed(this, activity.retryDelayMs);
			return;
		}
		waitedMs = 0;
		activity.errorText.setVisibility(View.VISIBLE);
		ResourceHelper.dismissLoading();
	}
}
