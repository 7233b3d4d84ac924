/*
 * SDKError subtype with no added state; like any non-BusinessError, RetryWhenErrorFunc retries it
 * after two seconds when it is thrown directly.
 */
package com.dalbetia.rkserverapi.exception;

public class UnLoginError extends SDKError {

    public UnLoginError() {
        super();
    }

    public UnLoginError(String detailMessage) {
        super(detailMessage);
    }

    public UnLoginError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnLoginError(Throwable throwable) {
        super(throwable);
    }
}
