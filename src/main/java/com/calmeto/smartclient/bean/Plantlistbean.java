/*
 * Holds one row of the owner's plant list. Most fields have both a getter and a setter. uid and
 * totalPowerGeneration have setters only, so they can be stored but not read back through this
 * class. Every value except the int status is text, stored without parsing.
 */
package com.calmeto.smartclient.bean;

/**
 * A row of the owner's plant list.
 */
public class Plantlistbean {
    /**
     * pid is a String here, while Venderplant keeps pid as an int, so moving a value between the
     * two needs a conversion.
     */
    private String pid;
    private String uid;
    private String name;
    /**
     * An unset status reads as 0.
     */
    private int status;
    private String imageviewpath;
    /**
     * Daily, power and pump figures are kept as text exactly as set.
     */
    private String daycount;
    private String simplegl;
    private String pumpToday;
    private String pumpTotal;
    private String address;
    /**
     * The amount is kept apart from currency; this class never joins or formats the two.
     */
    private String profit_money;
    private String currency;
    private String totalPowerGeneration;
    private String todayshouyi;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUid(String uid) {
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

    public void setImageviewpath(String imageviewpath) {
        this.imageviewpath = imageviewpath;
    }

    public void setDaycount(String daycount) {
        this.daycount = daycount;
    }

    public void setSimplegl(String simplegl) {
        this.simplegl = simplegl;
    }

    public void setPumpToday(String pumpToday) {
        this.pumpToday = pumpToday;
    }

    public void setPumpTotal(String pumpTotal) {
        this.pumpTotal = pumpTotal;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfit_money() {
        return profit_money;
    }

    public void setProfit_money(String profit_money) {
        this.profit_money = profit_money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotalPowerGeneration(String totalPowerGeneration) {
        this.totalPowerGeneration = totalPowerGeneration;
    }

    public void setTodayshouyi(String todayshouyi) {
        this.todayshouyi = todayshouyi;
    }

    public String getImageviewpath() {
        return imageviewpath;
    }

    public String getDaycount() {
        return daycount;
    }

    public String getSimplegl() {
        return simplegl;
    }

    public String getPumpToday() {
        return pumpToday;
    }

    public String getPumpTotal() {
        return pumpTotal;
    }

    public String getAddress() {
        return address;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTodayshouyi() {
        return todayshouyi;
    }
}
