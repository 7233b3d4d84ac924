package com.fennonor.car.exception;

/**
 * 业务异常
 */
public class BusinessError extends Exception {
    //构造函数
    //Constructs with null as its exception detail string
    public BusinessError() {
    }

    //Constructs with the specified detail message
    public BusinessError(String message) {
        // Checked exception, so code that throws BusinessError or a subclass must catch it or
        // declare it.
        super(message);
    }

    //Constructs with the specified detail message and cause
    public BusinessError(String message, Throwable cause) {
        super(message, cause);
    }

    //Constructs with the specified cause and a detail message of (cause==null ? null : cause.toString())
    public BusinessError(Throwable cause) {
        super(cause);
    }
}
