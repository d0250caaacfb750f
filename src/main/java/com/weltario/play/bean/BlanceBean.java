package com.weltario.play.bean;

/** Reply of balance.do: the account's coin balance. */
public class BlanceBean {
    private int code;
    private double data;

    public int getCode() { return code; }
    public double getData() { return data; }
}
