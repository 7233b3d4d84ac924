/*
 * Realm-stored record of one SIM top-up order: the card's imsi, the price, a payment code and the
 * productId of the SimChargeProduct it bought. SimChargeOrderResp carries lists of these.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class SimChargeOrder extends RealmObject {

    private String imsi;
    private double price;
    /**
     * payment is a plain int whose values this class does not define; an order that never had it
     * set reads 0.
     */
    private int payment;
    /**
     * Matched by value against SimChargeProduct.id; no Realm link ties the two, so the product may
     * be missing.
     */
    private long productId;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
