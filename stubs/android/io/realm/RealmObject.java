// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmObject: base of stored classes; an object knows
// the store it sits in (managed) until it is deleted from it.
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient Realm.Store realm$store;

    /**
     * Removes this stored object from its store. Realm throws on an object that is not stored.
     */
    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realm$store.remove(this);
    }
}
