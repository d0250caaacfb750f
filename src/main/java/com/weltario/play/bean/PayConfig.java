/*
 * Mutable holder of the current order's fields, filled piece by piece through setters.
 */
package com.weltario.play.bean;

/** ConfigCache record "1": the current order. */
public class PayConfig {
    private String id;
    /**
     * Balance is a double, unlike the whole-number int price below.
     */
    private double blance;
    private int price;
    private String gameExt, referenceId, serviceId, ticket, orderid;

    public void setId(String id) { this.id = id; }
    public double getBlance() { return blance; }
    public void setBlance(double b) { blance = b; }
    public int getPrice() { return price; }
    public void setPrice(int p) { price = p; }
    public String getGameExt() { return gameExt; }
    public void setGameExt(String s) { gameExt = s; }
    public String getReferenceId() { return referenceId; }
    public void setReferenceId(String s) { referenceId = s; }
    /**
     * serviceId can be set but has no getter.
     */
    public void setServiceId(String s) { serviceId = s; }
    public String getTicket() { return ticket; }
    public void setTicket(String s) { ticket = s; }
    public String getOrderid() { return orderid; }
    public void setOrderid(String s) { orderid = s; }
}
