/*
 * Process-wide pay settings in static fields: two bank pay addresses and a product id set through
 * setProductId; promotionId has no setter, so it keeps its empty start value.
 */
package com.lanrevan.config;

public class PayCommonParams {
	public static class PayUrls {
		public static String vnBankUrl = "https://pay.vnbank.example/bank/pay";
		public static String idBankUrl = "https://pay.idbank.example/bank/pay";
	}

	private static String productId = "";
	private static String promotionId = "";

	public static String getProductId() {
		return productId;
	}

	public static void setProductId(String id) {
		productId = id;
	}

	public static String getPromotionId() {
		return promotionId;
	}
}
