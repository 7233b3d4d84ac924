package com.fennonor.car.content;

/**
 * The three message categories of the message centre: alarms, faults and system notices.
 */
public enum MessageType {
    ALARM, FAULT, SYSTEM
}
