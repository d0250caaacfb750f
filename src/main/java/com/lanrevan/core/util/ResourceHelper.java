/*
 * Looks up resource ids by name in the app's own package, and tracks a single shared progress
 * dialog.
 */
package com.lanrevan.core.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class ResourceHelper {
	private static ProgressDialog loading;

	/** Note the order: (type, name). */
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void showLoading(Activity activity, String title, String message) {
		// Closes any previous dialog first, so a second call does not leave an untracked one on
		// screen.
		dismissLoading();
		loading = ProgressDialog.show(activity, title, message, true, true);
	}

	public static void dismissLoading() {
		if (loading != null && loading.isShowing()) loading.dismiss();
		loading = null;
	}
}
