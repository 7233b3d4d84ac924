/*
 * Checked exception with no added state; RetryWhenErrorFunc never retries it and returns it as an
 * error at once.
 */
package com.dalbetia.rkserverapi.exception;

public class BusinessError extends Exception {

    public BusinessError() {
    }

    public BusinessError(String detailMessage) {
        super(detailMessage);
    }

    public BusinessError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BusinessError(Throwable throwable) {
        super(throwable);
    }

}
