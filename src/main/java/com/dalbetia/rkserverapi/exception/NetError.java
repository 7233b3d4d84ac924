/*
 * Unchecked SDKError subtype with no added state; each constructor hands its message and cause to
 * the matching SDKError one.
 */
package com.dalbetia.rkserverapi.exception;

public class NetError extends SDKError {
    public NetError() {
    }

    public NetError(String detailMessage) {
        super(detailMessage);
    }

    public NetError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetError(Throwable throwable) {
        super(throwable);
    }
}
