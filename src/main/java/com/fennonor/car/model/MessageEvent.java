package com.fennonor.car.model;

/**
 * An EventBus message: a name such as "REFRESH_CURRENT_UE" and an optional int value.
 */
public class MessageEvent {

    private String message;
    private int value;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, int value) {
        this.message = message;
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }
}
