package com.fennonor.car.model;

/**
 * The JSON extra of a push notification; its content is read aloud when speech is on.
 */
public class PushMsg {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
