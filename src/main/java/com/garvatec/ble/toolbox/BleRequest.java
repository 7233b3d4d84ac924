package com.garvatec.ble.toolbox;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BleError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.Response;

/**
 * One command for the device: read (method 0) or write {@code data} (method 1) on the
 * characteristic its target names. The reply is turned into T by the parser and handed to the
 * listener once; a request cancelled before that hears nothing.
 */
public class BleRequest<T> {

    public static final int METHOD_READ = 0;
    public static final int METHOD_WRITE = 1;

    /** Turns a reply into the result. */
    public interface Parser<T> {
        T parse(BleResponse response);
    }

    /**
     * A parser written as a class may implement either parse or parseData; each one stands for
     * the other.
     */
    public interface ResponseDataParser<T> extends Parser<T> {
        @Override
        default T parse(BleResponse response) {
            return parseData(response);
        }

        default T parseData(BleResponse response) {
            return parse(response);
        }
    }

    private final int method;
    private final String target;
    private final byte[] data;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private AuthCodeCreator authCodeCreator;
    private Parser<T> parser;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private volatile boolean canceled;
    private volatile boolean delivered;

    public BleRequest(int method, String target, byte[] data, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        this.method = method;
        this.target = target;
        this.data = data;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        this.authCodeCreator = authCodeCreator;
    }

    public AuthCodeCreator getAuthCodeCreator() {
        return authCodeCreator;
    }

    public void setResponseDataParser(Parser<T> parser) {
        this.parser = parser;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public int getMethod() {
        return method;
    }

    public String getTarget() {
        return target;
    }

    public byte[] getData() {
        return data;
    }

    /** Served before waiting plain requests. */
    public boolean isImmediate() {
        return false;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean hasHadResponseDelivered() {
        return delivered;
    }

    /**
     * Parses the reply and hands the result, null included, to the listener.
     */
    void deliverResponse(BleResponse response) {
        if (canceled) {
            return;
        }
        T result = parser == null ? null : parser.parse(response);
        delivered = true;
        listener.onResponse(result);
    }

    void deliverError(BleError error) {
        if (canceled) {
            return;
        }
        delivered = true;
        errorListener.onErrorResponse(error);
    }
}
