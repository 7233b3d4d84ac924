// Stand-in for Realm (the database), whose native core cannot run here: a plain in-memory store
// with only the members the project calls. RealmAsyncTask: a transaction running on a background thread.
package io.realm;

import java.util.concurrent.Future;

public class RealmAsyncTask {

    private final Future<?> future;
    private volatile boolean cancelled;

    RealmAsyncTask(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(false);
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
