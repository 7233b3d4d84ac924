// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmModel: the marker interface of stored classes.
package io.realm;

public interface RealmModel {
}
