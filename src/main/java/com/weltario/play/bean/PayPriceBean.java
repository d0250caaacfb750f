/*
 * Response shape: a status code and, inside data, the product price as a whole int.
 */
package com.weltario.play.bean;

/** Reply of productInfo.do: the product's price. */
public class PayPriceBean {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private int price;

        public int getPrice() { return price; }
    }
}
