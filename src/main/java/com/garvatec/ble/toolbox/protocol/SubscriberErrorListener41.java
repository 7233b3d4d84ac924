/*
 * Turns a request error callback into an RxJava Subscriber error: each BleError received is passed
 * to subscriber.onError, which ends that subscriber's stream.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.Response;

import rx.Subscriber;

@SuppressWarnings("unchecked")
final class SubscriberErrorListener41
        implements Response.ErrorListener {

    private final Subscriber subscriber;

    private SubscriberErrorListener41(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * The constructor is private, so this is the only way to build a listener.
     */
    static Response.ErrorListener create(Subscriber subscriber) {
         return new SubscriberErrorListener41(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
         subscriber.onError(error);
    }
}
