/*
 * A checked exception subtype of BusinessError whose four constructors pass the message and cause
 * straight to the parent.
 */
package com.fennonor.car.exception;

public class LoginFail extends BusinessError {
    public LoginFail() {
    }

    public LoginFail(String message) {
        super(message);
    }

    public LoginFail(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginFail(Throwable cause) {
        super(cause);
    }
}
