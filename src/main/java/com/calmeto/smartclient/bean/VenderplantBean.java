/*
 * Holds one row of the vendor's plant list as a plain mutable holder. Every field has both a
 * getter and a setter, and none checks or converts its value. pid is text while uid and status are
 * ints. The energy, power, profit and install values are all kept as strings for the caller to
 * format or parse.
 */
package com.calmeto.smartclient.bean;

/**
 * A row of the vendor's plant list.
 */
public class VenderplantBean {
    /**
     * A String here, unlike the int pid of Venderplant and VenderdeviceBean, so matching rows
     * across them needs a conversion.
     */
    private String pid;
    private int uid;
    private String name;
    /**
     * An unset status reads as 0.
     */
    private int status;
    /**
     * Energy and power figures are stored as text exactly as set.
     */
    private String energyTotal;
    private String path;
    private String installtime;
    private String todaypower;
    private String simplepower;
    /**
     * Currency and unitProfit are separate strings. Any income figure that combines them with
     * energy has to be computed by the caller, because this class does no arithmetic.
     */
    private String currency;
    private String unitProfit;
    private String todaysy;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public String getEnergyTotal() {
        return energyTotal;
    }

    public void setEnergyTotal(String energyTotal) {
        this.energyTotal = energyTotal;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getInstalltime() {
        return installtime;
    }

    public void setInstalltime(String installtime) {
        this.installtime = installtime;
    }

    public String getTodaypower() {
        return todaypower;
    }

    public void setTodaypower(String todaypower) {
        this.todaypower = todaypower;
    }

    public String getSimplepower() {
        return simplepower;
    }

    public void setSimplepower(String simplepower) {
        this.simplepower = simplepower;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUnitProfit() {
        return unitProfit;
    }

    public void setUnitProfit(String unitProfit) {
        this.unitProfit = unitProfit;
    }

    public String getTodaysy() {
        return todaysy;
    }

    public void setTodaysy(String todaysy) {
        this.todaysy = todaysy;
    }
}
