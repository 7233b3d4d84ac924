/*
 * Connects a BLE request's error callback to an RxJava Subscriber: a BleError reported for the
 * request ends the subscriber's stream through onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.Response;

import rx.Subscriber;

@SuppressWarnings("unchecked")
final class SubscriberErrorListener42
        implements Response.ErrorListener {

    private final Subscriber subscriber;

    private SubscriberErrorListener42(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * This factory is the only way to create an instance, because the constructor is private.
     */
    static Response.ErrorListener create(Subscriber subscriber) {
         return new SubscriberErrorListener42(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
         subscriber.onError(error);
    }
}
