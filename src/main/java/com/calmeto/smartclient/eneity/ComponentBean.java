package com.calmeto.smartclient.eneity;

/**
 * A micro-inverter component of a collector with its latest value. changeBg marks the selected
 * component on screen and is not part of the reply.
 */
public class ComponentBean {
    private String sn;
    private int devaddr;
    private int devcode;
    private int id;
    private String date;
    private String val;
    private String name;
    private transient boolean changeBg;

    public String getSn() {
        return sn;
    }

    public int getDevaddr() {
        return devaddr;
    }

    public int getDevcode() {
        return devcode;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public boolean isChangeBg() {
        return changeBg;
    }

    public void setChangeBg(boolean changeBg) {
        this.changeBg = changeBg;
    }
}
