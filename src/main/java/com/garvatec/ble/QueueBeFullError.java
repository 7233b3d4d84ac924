package com.garvatec.ble;

/**
 * More requests are waiting in the RequestQueue than RequestQueue.QUEUE_SIZE allows.
 */
public class QueueBeFullError extends BleError {

    public QueueBeFullError(String message) {
        super(message);
    }
}
