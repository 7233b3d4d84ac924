/*
 * SDKError subtype with no added state; RetryWhenErrorFunc has no case for it, so when thrown
 * directly it gets timed retries.
 */
package com.dalbetia.rkserverapi.exception;

public class SessionOutError extends SDKError {
    public SessionOutError() {
    }

    public SessionOutError(String detailMessage) {
        super(detailMessage);
    }

    public SessionOutError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SessionOutError(Throwable throwable) {
        super(throwable);
    }
}
