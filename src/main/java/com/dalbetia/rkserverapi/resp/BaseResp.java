/*
 * Common envelope of the server answers: an int state and a message. Subclasses add their payload
 * under their own field name.
 */
package com.dalbetia.rkserverapi.resp;

public class BaseResp {

    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
