package com.garvatec.convert.exception;

/**
 * An RkField annotation that cannot be applied: a bad position or length, or a field type the
 * converter does not handle.
 */
public class RkFieldException extends Exception {

    public RkFieldException(String message) {
        super(message);
    }
}
