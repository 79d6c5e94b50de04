/*
 * Holds one inverter, pump or charger row as a plain mutable holder. Every field has a getter and
 * a setter, and none checks or converts its value. The device code and address are ints; the
 * readings and dataParam are kept as text for the caller to format or parse.
 */
package com.calmeto.smartclient.bean;

/**
 * An inverter, pump or charger row with its power and energy readings.
 */
public class NibainqiBean {
    /**
     * Both are ints, so a field that was never set reads as 0 rather than null.
     */
    private int decvicecode;
    private int deviceaddar;
    private String sn;
    private String pn;
    private String name;
    /**
     * An unset status reads as 0.
     */
    private int status;
    /**
     * Readings are stored as given; nothing here parses them or attaches a unit.
     */
    private String dayfdl;
    private String totalfdl;
    private String simperpower;
    /**
     * Kept as an opaque string; this class never splits or interprets it.
     */
    private String dataParam;
    private String edpower;

    public int getDecvicecode() {
        return decvicecode;
    }

    public void setDecvicecode(int decvicecode) {
        this.decvicecode = decvicecode;
    }

    public int getDeviceaddar() {
        return deviceaddar;
    }

    public void setDeviceaddar(int deviceaddar) {
        this.deviceaddar = deviceaddar;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDayfdl() {
        return dayfdl;
    }

    public void setDayfdl(String dayfdl) {
        this.dayfdl = dayfdl;
    }

    public String getTotalfdl() {
        return totalfdl;
    }

    public void setTotalfdl(String totalfdl) {
        this.totalfdl = totalfdl;
    }

    public String getSimperpower() {
        return simperpower;
    }

    public void setSimperpower(String simperpower) {
        this.simperpower = simperpower;
    }

    public String getDataParam() {
        return dataParam;
    }

    public void setDataParam(String dataParam) {
        this.dataParam = dataParam;
    }

    public String getEdpower() {
        return edpower;
    }

    public void setEdpower(String edpower) {
        this.edpower = edpower;
    }
}
