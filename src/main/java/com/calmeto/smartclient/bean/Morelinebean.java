package com.calmeto.smartclient.bean;

import java.util.List;

/**
 * One line of a multi-line chart: its points and a status that picks its colour.
 */
public class Morelinebean {
    private List<Kv> kv;
    private int status;

    public List<Kv> getKv() {
        return kv;
    }

    public void setKv(List<Kv> kv) {
        this.kv = kv;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
