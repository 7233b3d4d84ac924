package com.garvatec.ble.toolbox;

import com.garvatec.ble.Response;

/**
 * A request the queue serves before the plain ones waiting (key commands, time sync).
 */
public class ImmediateBleRequest<T> extends BleRequest<T> {

    public ImmediateBleRequest(int method, String target, byte[] data, Response.Listener<T> listener,
                               Response.ErrorListener errorListener) {
        super(method, target, data, listener, errorListener);
    }

    @Override
    public boolean isImmediate() {
        return true;
    }
}
