/*
 * Stores a store's id, name, contact, address and businessLicense as a Realm-persisted object, and
 * UserInfo links to it through its ebikeStoreEntity field. Realm maps each private field to a
 * column. Renaming, retyping or adding a field therefore changes the schema and needs a migration.
 */
package com.dalbetia.rkserverapi.model;

import io.realm.RealmObject;

public class EbikeStoreEntityBean extends RealmObject {

    private long id;
    private String name;
    private String contact;
    private String address;
    private String businessLicense;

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

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }
}
