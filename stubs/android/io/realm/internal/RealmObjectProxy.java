// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmObjectProxy: the interface of Realm's generated proxy
// classes; the stand-in makes none, so models only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
