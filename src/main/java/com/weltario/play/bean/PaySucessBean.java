/*
 * Response shape of the payment notify call: a status code and message, and in data the
 * transaction id, its trade currency and the coin value as a string.
 */
package com.weltario.play.bean;

/** Reply of Pay/Notify/googleiap.do. */
public class PaySucessBean {
    private int code;
    private String message;
    private Data data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        private String nutsValue;
        private String tradeCurrency;
        private String transactionId;

        public String getNutsValue() { return nutsValue; }
        public String getTradeCurrency() { return tradeCurrency; }
        public String getTransactionId() { return transactionId; }
    }
}
