package com.calmeto.smartclient.bean;

/**
 * An EventBus message: an action name, optional data and an optional flag.
 */
public class MessageEvent {
    private String message;
    private String data;
    private boolean aBoolean;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, String data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public boolean isaBoolean() {
        return aBoolean;
    }
}
