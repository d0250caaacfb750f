/*
 * Order values for a bank payment, held as immutable strings and made Serializable so the whole
 * entry can travel as one Intent extra.
 */
package com.lanrevan.data;

import java.io.Serializable;

/** What BankActivity pays for (the Intent extra "entry"). */
public class PayEntry implements Serializable {
	/**
	 * Kept fixed so serialized entries still match this class; change it only together with a
	 * change in the serialized form.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Price stays a string here; nothing in this class parses it.
	 */
	private final String publisher, price, transactionId, propsName, msisdn, customId, currency;

	public PayEntry(String publisher, String price, String transactionId, String propsName, String msisdn,
			String customId, String currency) {
		this.publisher = publisher;
		this.price = price;
		this.transactionId = transactionId;
		this.propsName = propsName;
		this.msisdn = msisdn;
		this.customId = customId;
		this.currency = currency;
	}

	public String getPublisher() { return publisher; }
	public String getPrice() { return price; }
	public String getTransactionId() { return transactionId; }
	public String getPropsName() { return propsName; }
	public String getMsisdn() { return msisdn; }
	public String getCustomId() { return customId; }
	public String getCurrency() { return currency; }
}
