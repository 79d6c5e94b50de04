/*
 * Holds one plant placed on the vendor's map. Only name, status, picSmall, address, lon and lat
 * have getters. The other fields (ids, nominal power, design company, large picture, install
 * value, unit profit and the co2, so2 and coal factors) have setters only, so they can be stored
 * but not read back through this class. Apart from the int pid, uid and status, every value is
 * text stored exactly as set.
 */
package com.calmeto.smartclient.bean;

/**
 * A plant on the vendor's map, with its location, pictures and savings factors.
 */
public class Venderplant {
    /**
     * pid and uid are ints here, while VenderplantBean keeps pid as a String.
     */
    private int pid;
    private int uid;
    private String name;
    private int status;
    private String nominalPower;
    private String designCompany;
    private String picBig;
    private String picSmall;
    private String install;
    private String address;
    /**
     * Coordinates are kept as text. Any numeric use must parse them, and Double.parseDouble throws
     * on null or unparseable text.
     */
    private String lon;
    private String lat;
    /**
     * The profit per unit and the savings factors are stored as given; nothing here multiplies
     * them by an energy value.
     */
    private String unitProfit;
    private String co2;
    private String so2;
    private String coal;

    public void setPid(int pid) {
        this.pid = pid;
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

    public void setNominalPower(String nominalPower) {
        this.nominalPower = nominalPower;
    }

    public void setDesignCompany(String designCompany) {
        this.designCompany = designCompany;
    }

    public void setPicBig(String picBig) {
        this.picBig = picBig;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public void setPicSmall(String picSmall) {
        this.picSmall = picSmall;
    }

    public void setInstall(String install) {
        this.install = install;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setUnitProfit(String unitProfit) {
        this.unitProfit = unitProfit;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public void setCoal(String coal) {
        this.coal = coal;
    }
}
