/*
 * Hands failures to an RxJava Subscriber: each BleError reaching onErrorResponse is passed to
 * subscriber.onError, which ends the stream for that subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.Response;

import rx.Subscriber;

@SuppressWarnings("unchecked")
final class SubscriberErrorListener43
        implements Response.ErrorListener {

    private final Subscriber subscriber;

    private SubscriberErrorListener43(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * The constructor is private, so callers must obtain a listener through this factory.
     */
    static Response.ErrorListener create(Subscriber subscriber) {
         return new SubscriberErrorListener43(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
         subscriber.onError(error);
    }
}
