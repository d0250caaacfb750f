/*
 * Writes debug messages to the Android log under the tag PayLogger.
 */
package com.lanrevan.core.log;

import android.util.Log;

public class PayLogger {
	public static void debug(String msg) {
		Log.d("PayLogger", msg);
	}
}
