/*
 * Delivers pay results to one registered listener on the main thread: report logs the values, then
 * calls the listener at once when already on the main looper, and otherwise posts the call there.
 */
package com.lanrevan.client.result;

import android.os.Handler;
import android.os.Looper;

import com.lanrevan.core.log.PayLogger;
import com.lanrevan.data.PayRecord;

/** Passes each pay report to the listener, on the main thread. */
public class PayReporter {
	public static PayReporter instance = new PayReporter();

	public interface Listener {
		void onReport(int type, int status, int code, PayRecord record);
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void report(final int type, final int status, final int code, final PayRecord record) {
		PayLogger.debug("report type=" + type + " status=" + status + " code=" + code);
		// Read once into a local, so the null check and the later call, even a posted one, use the
		// same listener.
		final Listener l = listener;
		if (l == null) return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			l.onReport(type, status, code, record);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onReport(type, status, code, record);
				}
			});
		}
	}
}
