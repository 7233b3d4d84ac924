/*
 * Sends BLE request errors on to an RxJava Subscriber: each BleError is forwarded to
 * subscriber.onError, so the subscriber's stream ends with that error.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.Response;

import rx.Subscriber;

@SuppressWarnings("unchecked")
final class SubscriberErrorListener44
        implements Response.ErrorListener {

    private final Subscriber subscriber;

    private SubscriberErrorListener44(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * With the constructor private, this static factory is the only way to create a listener.
     */
    static Response.ErrorListener create(Subscriber subscriber) {
         return new SubscriberErrorListener44(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
         subscriber.onError(error);
    }
}
