package com.calmeto.smartclient.bean;

/**
 * One chart point: a time key and its value, both as text.
 */
public class Kv {
    private String key;
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
