/*
 * Holds one plant device row in two parts. Its identity (pn, sn, name, deaddress, deviceCode) has
 * getters only. Its four readings have setters as well, so they can be replaced after the row is
 * built.
 */
package com.calmeto.smartclient.bean;

/**
 * A meter, combiner box or anti-islanding device row of a plant.
 */
public class DeviceBean {
    private String pn;
    private String sn;
    private String name;
    /**
     * Both are plain ints, so a missing value reads as 0 rather than null.
     */
    private int deaddress;
    private int deviceCode;
    /**
     * Readings stay as text exactly as set; no parsing, rounding or unit is applied here.
     */
    private String outputPower;
    private String energyToday;
    private String energyTotal;
    private String sums1;

    public String getPn() {
        return pn;
    }

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public int getDeaddress() {
        return deaddress;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setOutputPower(String outputPower) {
        this.outputPower = outputPower;
    }

    public void setEnergyToday(String energyToday) {
        this.energyToday = energyToday;
    }

    public void setEnergyTotal(String energyTotal) {
        this.energyTotal = energyTotal;
    }

    public void setSums1(String sums1) {
        this.sums1 = sums1;
    }

    public String getOutputPower() {
        return outputPower;
    }

    public String getEnergyToday() {
        return energyToday;
    }

    public String getEnergyTotal() {
        return energyTotal;
    }

    public String getSums1() {
        return sums1;
    }
}
