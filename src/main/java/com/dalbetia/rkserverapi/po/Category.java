/*
 * Persists one category through Realm as a long id, a name and a URL string. The id carries no
 * primary key annotation, so duplicate ids are not rejected.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class Category extends RealmObject {

    private long id;
    private String name;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
