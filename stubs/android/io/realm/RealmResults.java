// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmResults: the live answer of a query; it reads the
// store again after each committed transaction and tells its listeners.
package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm.Store store;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private final Handler handler = Realm.handlerOfThisThread();
    private List<E> items;
    private long version = -1;

    RealmResults(Realm.Store store, RealmQuery<E> query) {
        this.store = store;
        this.query = query;
    }

    private synchronized List<E> items() {
        if (items == null || version != store.version) {
            version = store.version;
            items = query.evaluate();
        }
        return items;
    }

    @Override
    public E get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, query.clazz, this);
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(items());
        for (E e : all) {
            ((RealmObject) e).deleteFromRealm();
        }
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
        store.addListened(this);
    }

    public void removeAllChangeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
        store.removeListened(this);
    }

    /**
     * Called after a commit: the listeners hear of it on the thread that added them, when that
     * thread has a Looper, else at once.
     */
    void deliverChange() {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                List<RealmChangeListener<RealmResults<E>>> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (RealmChangeListener<RealmResults<E>> l : copy) {
                    l.onChange(RealmResults.this);
                }
            }
        };
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
