// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmQuery: conditions over the stored objects of one class
// (or over a RealmResults); it finds the stored instances themselves.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Realm.Store store;
    final Class<E> clazz;
    private final RealmResults<E> source;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz, RealmResults<E> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        field(fieldName);
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this);
    }

    /**
     * The store answers at once, so the results are loaded when returned.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    List<E> evaluate() {
        List<E> candidates = new ArrayList<>();
        if (source != null) {
            candidates.addAll(source);
        } else {
            for (Object o : store.table(clazz)) {
                candidates.add(clazz.cast(o));
            }
        }
        List<E> found = new ArrayList<>();
        for (E candidate : candidates) {
            if (matches(candidate)) {
                found.add(candidate);
            }
        }
        return found;
    }

    private boolean matches(E candidate) {
        for (int i = 0; i < fieldNames.size(); i++) {
            if (!Realm.Store.equal(Realm.Store.read(field(fieldNames.get(i)), candidate), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private Field field(String fieldName) {
        for (Field f : Realm.Store.fields(clazz)) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }
}
