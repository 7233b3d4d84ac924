package com.garvatec.ble;

import com.garvatec.ble.toolbox.BasicBle;
import com.garvatec.ble.toolbox.BleRequest;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the requests one at a time on a single worker thread: immediate requests first, then in
 * the order they were added. A request cancelled while waiting is skipped.
 */
public class RequestQueue {

    /** How many waiting requests the services accept before they answer QueueBeFullError. */
    public static int QUEUE_SIZE = 10;

    /** Filter for cancelAll. */
    public interface RequestFilter {
        boolean apply(BleRequest<?> request);
    }

    private static class Entry implements Comparable<Entry> {
        final BleRequest<?> request;
        final long sequence;

        Entry(BleRequest<?> request, long sequence) {
            this.request = request;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(Entry other) {
            if (request.isImmediate() != other.request.isImmediate()) {
                return request.isImmediate() ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }
    }

    private final BasicBle ble;
    private final PriorityBlockingQueue<Entry> waiting = new PriorityBlockingQueue<>();
    private final AtomicLong sequence = new AtomicLong();
    private Thread worker;

    public RequestQueue(BasicBle ble) {
        this.ble = ble;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> {
            while (true) {
                BleRequest<?> request;
                try {
                    request = waiting.take().request;
                } catch (InterruptedException e) {
                    return;
                }
                if (!request.isCanceled()) {
                    ble.perform(request);
                }
            }
        }, "RequestQueue");
        worker.setDaemon(true);
        worker.start();
    }

    public void setQueueSize(int queueSize) throws Exception {
        if (queueSize < 1) {
            throw new IllegalArgumentException("queue size must be at least 1: " + queueSize);
        }
        QUEUE_SIZE = queueSize;
    }

    public <T> BleRequest<T> add(BleRequest<T> request) {
        waiting.add(new Entry(request, sequence.incrementAndGet()));
        return request;
    }

    /** The requests waiting to run, not counting the one running. */
    public int getEnqueuedNumber() {
        int count = 0;
        for (Entry entry : waiting) {
            if (!entry.request.isCanceled()) {
                count++;
            }
        }
        return count;
    }

    /** Cancels and drops the waiting requests the filter matches. */
    public void cancelAll(RequestFilter filter) {
        Iterator<Entry> it = waiting.iterator();
        while (it.hasNext()) {
            BleRequest<?> request = it.next().request;
            if (filter.apply(request)) {
                request.cancel();
                it.remove();
            }
        }
    }
}
