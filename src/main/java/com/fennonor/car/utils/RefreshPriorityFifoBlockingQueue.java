/*
 * Wraps a PriorityBlockingQueue so that RefreshEvents leave in the order of their own compareTo.
 * Distinct events that compare equal leave in insertion order, through a sequence number stamped
 * on each wrapper when it is added. take blocks until an event is available, and remove finds an
 * event by identity, not equals.
 */
package com.fennonor.car.utils;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 先进先出的优先级阻塞队列
 */
class RefreshPriorityFifoBlockingQueue {

    private final PriorityBlockingQueue<FIFOEntry> q;

    public RefreshPriorityFifoBlockingQueue() {
        this.q = new PriorityBlockingQueue<>();
    }

    public void add(RefreshEvent event) {
        this.q.add(new FIFOEntry(event));
    }

    public RefreshEvent take() throws InterruptedException {
        FIFOEntry result = this.q.take();
        return result.getEntry();
    }

    public boolean isEmpty() {
        return this.q.isEmpty();
    }

    /**
     * Removes at most one entry: the first one found in iteration order that wraps this same
     * instance.
     */
    public void remove(RefreshEvent event) {
        Iterator<FIFOEntry> itr = q.iterator();
        while (itr.hasNext()) {
            FIFOEntry entry = itr.next();
            if (entry.getEntry() == event) {
                q.remove(entry);
                break;
            }
        }
    }

    private static class FIFOEntry implements Comparable<FIFOEntry> {

        /**
         * Static, so the numbering is global across all queues; the counter only grows.
         */
        final static AtomicLong SEQUENCE = new AtomicLong(0);

        final long seqNum;
        final RefreshEvent entry;

        public FIFOEntry(RefreshEvent entry) {
            seqNum = SEQUENCE.getAndIncrement();
            this.entry = entry;
        }

        public RefreshEvent getEntry() {
            return this.entry;
        }

        @Override
        public int compareTo(@NonNull FIFOEntry other) {
            // Ties between distinct events are broken by sequence number, so the older entry sorts
            // first. The same event compared with itself still returns 0.
            int res = entry.compareTo(other.entry);
            if (res == 0 && other.entry != this.entry) {
                res = (seqNum < other.seqNum ? -1 : 1);
            }
            return res;
        }
    }

}
