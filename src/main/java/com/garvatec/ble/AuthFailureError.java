package com.garvatec.ble;

/**
 * The device refused the auth code, or authentication could not be carried out.
 */
public class AuthFailureError extends BleError {

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(String message, Throwable cause) {
        super(message, cause);
    }
}
