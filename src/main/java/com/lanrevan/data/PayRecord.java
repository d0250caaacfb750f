/*
 * One pay result: currency, result code and transaction id are fixed at construction, while price,
 * pay type and the public description are set afterwards.
 */
package com.lanrevan.data;

import android.content.Context;

/** One pay result as reported through PayReporter. */
public class PayRecord {
	private final String currency, transactionId;
	private final int code;
	private String cpPayType;
	/**
	 * Stays 0 until setPrice is called.
	 */
	private int price;
	public String desc;

	public PayRecord(Context context, String currency, int code, String transactionId) {
		this.currency = currency;
		this.code = code;
		this.transactionId = transactionId;
	}

	public void setCPPayType(String type) { cpPayType = type; }
	public void setPrice(int price) { this.price = price; }
	public int getPrice() { return price; }
	public String getCurrency() { return currency; }
	public String getTransactionId() { return transactionId; }
}
