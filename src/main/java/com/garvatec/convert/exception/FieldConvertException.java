package com.garvatec.convert.exception;

/**
 * The data does not fit the fields: a frame too short for them, or a value too large for its
 * bytes or bits.
 */
public class FieldConvertException extends Exception {

    public FieldConvertException(String message) {
        super(message);
    }
}
