package com.weltario.play.bean;

/** Reply of pay.do for BLUECOINS and BLUESMS; data is the order id. */
public class NutsDNYBean {
    private int code;
    private String data;

    public int getCode() { return code; }
    public String getData() { return data; }
}
