/*
 * Persists one item through Realm as a long id, a name, a code string and a price stored as a
 * double. Because price is binary floating point, it cannot hold most decimal fractions exactly.
 * Sums of prices may need rounding before display.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class PayGood extends RealmObject {

    private long id;
    private String name;
    private String code;
    private double price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
