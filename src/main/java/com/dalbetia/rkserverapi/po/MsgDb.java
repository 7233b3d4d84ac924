/*
 * Persists one message through Realm with the same four fields as MsgBean: id, content, integer
 * message type and creation time string. The id has no primary key annotation, so Realm accepts
 * several rows with the same id, and finding one means querying for it.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class MsgDb extends RealmObject {

    private long id;
    private String content;
    private int messageType;
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
