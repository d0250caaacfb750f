package com.weltario.play.bean;

/** Reply of applyGoogleIap.do: the server's order (transaction) id. */
public class PayOrderID {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private String transactionId;

        public String getTransactionId() { return transactionId; }
    }
}
