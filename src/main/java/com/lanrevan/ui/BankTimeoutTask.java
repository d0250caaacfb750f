package com.lanrevan.ui;

import android.view.View;

import com.lanrevan.core.util.ResourceHelper;

/** Runs retryDelayMs after a load starts: if the page has not loaded, shows the error text and drops the loading dialog. */
class BankTimeoutTask implements Runnable {
	private final BankActivity activity;

	BankTimeoutTask(BankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.pageLoaded) {
			activity.errorText.setVisibility(View.GONE);
			return;
		}
		activity.errorText.setVisibility(View.VISIBLE);
		ResourceHelper.dismissLoading();
	}
}
