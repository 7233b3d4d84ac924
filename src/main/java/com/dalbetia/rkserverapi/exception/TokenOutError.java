/*
 * SDKError subtype; as the cause of an error it makes RetryWhenErrorFunc log in again, but thrown
 * directly it only gets timed retries.
 */
package com.dalbetia.rkserverapi.exception;

public class TokenOutError extends SDKError {

    public TokenOutError() {
        super();
    }

    public TokenOutError(String detailMessage) {
        super(detailMessage);
    }

    public TokenOutError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TokenOutError(Throwable throwable) {
        super(throwable);
    }
}
