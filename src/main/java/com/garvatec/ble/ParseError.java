package com.garvatec.ble;

/**
 * A reply that could not be converted into its model.
 */
public class ParseError extends BleError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
