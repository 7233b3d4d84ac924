package com.fennonor.car.content;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A composite subscription that, unlike CompositeSubscription, still accepts new subscriptions
 * after unsubscribe(): unsubscribing ends the current ones and starts an empty set.
 */
public class ReusableCompositeSubscription implements Subscription {

    private CompositeSubscription composite = new CompositeSubscription();

    public synchronized void add(Subscription sub) {
        composite.add(sub);
    }

    public synchronized boolean hasSubscriptions() {
        return composite.hasSubscriptions();
    }

    @Override
    public synchronized void unsubscribe() {
        composite.unsubscribe();
        composite = new CompositeSubscription();
    }

    @Override
    public synchronized boolean isUnsubscribed() {
        return !composite.hasSubscriptions();
    }
}
