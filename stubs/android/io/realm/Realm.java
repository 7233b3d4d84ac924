// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. One store per configuration name, shared by every
// instance opened on it. Stored objects are the instances the store keeps: queries return them,
// so a change made to them inside a transaction stays; copyFromRealm gives detached copies.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /**
     * Stores live only in this static map, one per configuration name, so all data is gone when
     * the process ends, whereas Realm writes each configuration to its own file.
     */
    private static final Map<String, Store> STORES = new LinkedHashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();
    private static RealmConfiguration defaultConfiguration;
    /** The app's files folder at the last init: the data lives as long as that folder would. */
    private static java.io.File filesDir;

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Store s = STORES.get(configuration.getName());
            if (s == null) {
                s = new Store();
                STORES.put(configuration.getName(), s);
            }
            this.store = s;
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        java.io.File dir = context.getFilesDir();
        if (filesDir != null && !filesDir.equals(dir)) {
            // Another installation of the app (a new data folder): its stores start empty.
            synchronized (STORES) {
                STORES.clear();
            }
        }
        filesDir = dir;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call opens a new instance, unlike Realm, which hands back one reference-counted
        // instance per thread and configuration; closing this one leaves the others on the same
        // store open.
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /**
     * The module of the app's own classes; the stand-in stores any RealmObject, so it only marks it.
     */
    public static Object getDefaultModule() {
        return DefaultModule.INSTANCE;
    }

    private static final class DefaultModule {
        static final DefaultModule INSTANCE = new DefaultModule();
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.lock.lock();
        store.snapshot();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.snapshot = null;
        store.version++;
        store.lock.unlock();
        store.notifyListeners();
    }

    /**
     * Ends the write transaction and drops the objects it added or removed.
     */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        // Only which objects sit in the tables is restored from the snapshot; fields set on stored
        // objects during the transaction keep their new values, whereas Realm reverts every change
        // made in the transaction.
        store.rollback();
        store.lock.unlock();
    }

    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz, null);
    }

    public void insert(RealmModel object) {
        checkInTransaction();
        store.manage((RealmObject) object, false, new IdentityHashMap<Object, Object>());
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            store.manage((RealmObject) object, false, done);
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        return (E) store.manage((RealmObject) object, false, new IdentityHashMap<Object, Object>());
    }

    /**
     * Stores a copy, or, when an object with the same @PrimaryKey is stored, updates that one.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (Store.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return (E) store.manage((RealmObject) object, true, new IdentityHashMap<Object, Object>());
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        List<RealmObject> table = store.tables.remove(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                object.realm$store = null;
            }
        }
    }

    /**
     * No check is made that this instance is open or that the object is stored, so an unmanaged or
     * deleted object is copied too, where Realm throws IllegalArgumentException.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) Store.copy(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            list.add((E) Store.copy(object, done));
        }
        return list;
    }

    /**
     * Runs the transaction on a background thread with an instance of its own.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction) {
        final RealmConfiguration config = configuration;
        // Every async transaction of every store runs on this one shared thread, one after
        // another; a failure is kept only in the Future, as no success or error callbacks are
        // taken.
        Future<?> future = ASYNC.submit(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(config);
                realm.beginTransaction();
                try {
                    transaction.execute(realm);
                    realm.commitTransaction();
                } catch (RuntimeException e) {
                    realm.cancelTransaction();
                    throw e;
                } finally {
                    realm.close();
                }
            }
        });
        return new RealmAsyncTask(future);
    }

    /**
     * Only the closed flag is checked; Realm also throws when an instance is used on a thread
     * other than the one that opened it, while here an instance may be used from any thread.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * The objects of one configuration, by class.
     */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final ReentrantLock lock = new ReentrantLock();
        final List<RealmResults<?>> listened = new ArrayList<>();
        Map<Class<?>, List<RealmObject>> snapshot;
        long version;

        synchronized List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                for (Iterator<RealmObject> it = table.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                    }
                }
            }
            object.realm$store = null;
        }

        synchronized void snapshot() {
            snapshot = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }

        synchronized void rollback() {
            if (snapshot != null) {
                for (List<RealmObject> table : tables.values()) {
                    for (RealmObject o : table) {
                        o.realm$store = null;
                    }
                }
                tables.clear();
                tables.putAll(snapshot);
                for (List<RealmObject> table : tables.values()) {
                    for (RealmObject o : table) {
                        o.realm$store = this;
                    }
                }
                snapshot = null;
            }
        }

        /**
         * Stores a copy of the object (and of the objects it links to) and returns the stored one.
         */
        synchronized RealmObject manage(RealmObject source, boolean update, Map<Object, Object> done) {
            if (source.realm$store == this) {
                return source;
            }
            Object seen = done.get(source);
            if (seen != null) {
                return (RealmObject) seen;
            }
            Class<?> clazz = source.getClass();
            Field pk = primaryKey(clazz);
            RealmObject existing = null;
            if (pk != null) {
                Object key = read(pk, source);
                for (RealmObject o : table(clazz)) {
                    if (equal(read(pk, o), key)) {
                        existing = o;
                        break;
                    }
                }
                if (existing != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
            RealmObject target = existing != null ? existing : (RealmObject) newInstance(clazz);
            done.put(source, target);
            for (Field f : fields(clazz)) {
                Object value = read(f, source);
                if (value instanceof RealmObject) {
                    value = manage((RealmObject) value, update, done);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(item instanceof RealmObject ? manage((RealmObject) item, update, done) : item);
                    }
                    value = list;
                }
                write(f, target, value);
            }
            if (existing == null) {
                target.realm$store = this;
                List<RealmObject> table = tables.get(clazz);
                if (table == null) {
                    table = new ArrayList<>();
                    tables.put(clazz, table);
                }
                table.add(target);
            }
            return target;
        }

        void addListened(RealmResults<?> results) {
            synchronized (listened) {
                if (!listened.contains(results)) {
                    listened.add(results);
                }
            }
        }

        void removeListened(RealmResults<?> results) {
            synchronized (listened) {
                listened.remove(results);
            }
        }

        void notifyListeners() {
            List<RealmResults<?>> copy;
            synchronized (listened) {
                copy = new ArrayList<>(listened);
            }
            for (final RealmResults<?> results : copy) {
                results.deliverChange();
            }
        }

        /**
         * A detached deep copy of a stored object.
         */
        static Object copy(Object source, Map<Object, Object> done) {
            if (source == null) {
                return null;
            }
            Object seen = done.get(source);
            if (seen != null) {
                return seen;
            }
            Object target = newInstance(source.getClass());
            done.put(source, target);
            for (Field f : fields(source.getClass())) {
                Object value = read(f, source);
                if (value instanceof RealmObject) {
                    value = copy(value, done);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(item instanceof RealmObject ? copy(item, done) : item);
                    }
                    value = list;
                }
                write(f, target, value);
            }
            return target;
        }

        static Field primaryKey(Class<?> clazz) {
            for (Field f : fields(clazz)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f;
                }
            }
            return null;
        }

        static List<Field> fields(Class<?> clazz) {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Every non-static, non-transient field is stored and copied, including fields
                    // marked @Ignore, which Realm neither stores nor copies.
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        }

        static Object read(Field f, Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void write(Field f, Object o, Object value) {
            try {
                f.set(o, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Object newInstance(Class<?> clazz) {
            try {
                Constructor<?> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + clazz, e);
            }
        }

        static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    static Handler handlerOfThisThread() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : new Handler(looper);
    }
}
