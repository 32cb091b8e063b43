package com.cynerix.app.model;

/**
 * One personal notification, read by Gson. msgType 3 may carry its own icon URL; created is a UTC
 * time like 2017-03-01T10:00:00.000.
 */
public class NotifMsg {
    private String msg;
    private int msgType;
    private String icon;
    private String created;

    public String getMsg() { return msg; }

    public int getMsgType() { return msgType; }

    public String getIcon() { return icon; }

    public String getCreated() { return created; }
}
