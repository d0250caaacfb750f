package com.lanrevan.config;

/** Whether a bank pay page is open. */
public class PaySessionTracker {
	private static boolean active;

	public static void setActive(boolean value) {
		active = value;
	}
}
