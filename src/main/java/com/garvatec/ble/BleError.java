package com.garvatec.ble;

/**
 * An error of a Bluetooth request, handed to the request's Response.ErrorListener.
 */
public class BleError extends Exception {

    public BleError(String message) {
        super(message);
    }

    public BleError(Throwable cause) {
        super(cause);
    }

    public BleError(String message, Throwable cause) {
        super(message, cause);
    }
}
