// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmList: a plain list of (stored) objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
