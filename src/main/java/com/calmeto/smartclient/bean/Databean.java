package com.calmeto.smartclient.bean;

/**
 * One title / value row of a device's data list.
 */
public class Databean {
    private String title;
    private String message;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
