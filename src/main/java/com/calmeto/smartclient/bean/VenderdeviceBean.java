/*
 * Holds one row of the vendor's device list as a plain mutable holder. Every field has a getter
 * and a setter, with no checks or conversions. The numeric identifiers (uid, status, typle, pid,
 * deviceadr) are ints, so unset ones read as 0. The collector, plant and owner references are
 * Strings.
 */
package com.calmeto.smartclient.bean;

/**
 * A row of the vendor's device list; collector is the collector's pn, typle the device code,
 * yonghu the owner's user name.
 */
public class VenderdeviceBean {
    private String name;
    /**
     * uid and pid are ints here, while VenderplantBean keeps pid as a String, so matching rows
     * across the two needs a conversion.
     */
    private int uid;
    private String sn;
    private int status;
    /**
     * typle is an int code, not a text label.
     */
    private int typle;
    /**
     * collector is text, so comparing it with another collector's pn is a string comparison.
     */
    private String collector;
    private int pid;
    private int deviceadr;
    private String plant;
    private String yonghu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTyple() {
        return typle;
    }

    public void setTyple(int typle) {
        this.typle = typle;
    }

    public String getCollector() {
        return collector;
    }

    public void setCollector(String collector) {
        this.collector = collector;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getDeviceadr() {
        return deviceadr;
    }

    public void setDeviceadr(int deviceadr) {
        this.deviceadr = deviceadr;
    }

    public String getPlant() {
        return plant;
    }

    public void setPlant(String plant) {
        this.plant = plant;
    }

    public String getYonghu() {
        return yonghu;
    }

    public void setYonghu(String yonghu) {
        this.yonghu = yonghu;
    }
}
