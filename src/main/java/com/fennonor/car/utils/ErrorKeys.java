package com.fennonor.car.utils;

/**
 * Keys of the crash report.
 */
public interface ErrorKeys {
    /** Intent extra holding the stack trace of the crash. */
    String STACKTRACE = "CarGenius.stacktrace";
}
