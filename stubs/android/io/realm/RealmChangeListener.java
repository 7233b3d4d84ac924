// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmChangeListener: told after a committed change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
