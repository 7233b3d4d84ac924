/*
 * Parent of NetError, SessionOutError, TokenOutError and UnLoginError; extending Error rather than
 * Exception makes them all unchecked.
 */
package com.dalbetia.rkserverapi.exception;

public class SDKError extends Error {
    public SDKError() {
        super();
    }

    public SDKError(String detailMessage) {
        super(detailMessage);
    }

    public SDKError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SDKError(Throwable throwable) {
        super(throwable);
    }

}
