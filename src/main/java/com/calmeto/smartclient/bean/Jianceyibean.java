/*
 * Holds one environment monitor row. The identity and status fields have getters only. The four
 * readings also have setters, so they can be refreshed after the row is built.
 */
package com.calmeto.smartclient.bean;

/**
 * An environment monitor row: wind speed (fengsu), irradiance (rizhao), panel temperature (banben)
 * and ambient temperature (huanjin).
 */
public class Jianceyibean {
    private String pn;
    private String sn;
    /**
     * deviceaddr and devicecode are ints, so missing values read as 0.
     */
    private int deviceaddr;
    private int devicecode;
    /**
     * An unset status reads as 0.
     */
    private int status;
    /**
     * The four readings are stored as text exactly as set, with no parsing or unit handling.
     */
    private String fengsu;
    private String rizhao;
    private String banben;
    private String huanjin;

    public String getPn() {
        return pn;
    }

    public String getSn() {
        return sn;
    }

    public int getDeviceaddr() {
        return deviceaddr;
    }

    public int getDevicecode() {
        return devicecode;
    }

    public int getStatus() {
        return status;
    }

    public void setFengsu(String fengsu) {
        this.fengsu = fengsu;
    }

    public void setRizhao(String rizhao) {
        this.rizhao = rizhao;
    }

    public void setBanben(String banben) {
        this.banben = banben;
    }

    public void setHuanjin(String huanjin) {
        this.huanjin = huanjin;
    }

    public String getFengsu() {
        return fengsu;
    }

    public String getRizhao() {
        return rizhao;
    }

    public String getBanben() {
        return banben;
    }

    public String getHuanjin() {
        return huanjin;
    }
}
