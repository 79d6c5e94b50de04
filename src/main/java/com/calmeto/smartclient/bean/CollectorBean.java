/*
 * Read-only collector details: the fields are filled when the server response is parsed, and the
 * class has only getters.
 */
package com.calmeto.smartclient.bean;

/**
 * Collector details as the server returns them; datFetch and heartBeat are in seconds.
 */
public class CollectorBean {
    private int status;
    private int load;
    private String alias;
    private String pn;
    /**
     * Seconds between data fetches; for example, 300 means every five minutes.
     */
    private int datFetch;
    /**
     * The heartbeat interval, also in seconds.
     */
    private int heartBeat;
    private String fireware;
    private String gprsAdate;
    private String descx;
    private int pid;

    public int getStatus() {
        return status;
    }

    public int getLoad() {
        return load;
    }

    public String getAlias() {
        return alias;
    }

    public String getPn() {
        return pn;
    }

    public int getDatFetch() {
        return datFetch;
    }

    public int getHeartBeat() {
        return heartBeat;
    }

    public String getFireware() {
        return fireware;
    }

    public String getGprsAdate() {
        return gprsAdate;
    }

    public String getDescx() {
        return descx;
    }

    public int getPid() {
        return pid;
    }
}
