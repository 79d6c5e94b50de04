/*
 * Holds one energy storage device row as a plain mutable holder: every field has both a getter and
 * a setter, and none of them checks or converts its value. The four power readings are kept as
 * text next to the device's identity and an int status.
 */
package com.calmeto.smartclient.bean;

/**
 * An energy storage device row of a plant with its power readings.
 */
public class EnergyStorageBean {
    private String name;
    private String pn;
    private String sn;
    /**
     * Unlike the int codes and addresses of the other device rows, these two are Strings.
     * Comparing them with those rows needs a conversion, and that conversion fails on null or
     * non-numeric text.
     */
    private String deviceCode;
    private String deviceAddress;
    /**
     * A status that was never set reads as 0.
     */
    private int status;
    /**
     * The four power readings are stored as given, without parsing or units.
     */
    private String elecPower;
    private String elecLoadPower;
    private String elecBattaryPower;
    private String elecPvPower;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setElecPower(String elecPower) {
        this.elecPower = elecPower;
    }

    public void setElecLoadPower(String elecLoadPower) {
        this.elecLoadPower = elecLoadPower;
    }

    public void setElecBattaryPower(String elecBattaryPower) {
        this.elecBattaryPower = elecBattaryPower;
    }

    public void setElecPvPower(String elecPvPower) {
        this.elecPvPower = elecPvPower;
    }

    public int getStatus() {
        return status;
    }

    public String getElecPower() {
        return elecPower;
    }

    public String getElecLoadPower() {
        return elecLoadPower;
    }

    public String getElecBattaryPower() {
        return elecBattaryPower;
    }

    public String getElecPvPower() {
        return elecPvPower;
    }
}
