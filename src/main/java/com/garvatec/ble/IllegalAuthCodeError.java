package com.garvatec.ble;

/**
 * An auth code string that UeAuthCode cannot decode.
 */
public class IllegalAuthCodeError extends BleError {

    public IllegalAuthCodeError(String message) {
        super(message);
    }
}
