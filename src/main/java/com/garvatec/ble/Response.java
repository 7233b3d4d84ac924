package com.garvatec.ble;

/**
 * The callbacks through which a request hands back its result or its error.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(BleError error);
    }
}
