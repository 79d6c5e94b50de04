package com.calmeto.smartclient.bean;

/**
 * A device of the vendor's device search reply.
 */
public class WebDeviceBean {
    public String pn;
    public String sn;
    public String alias;
    public int status;
    public int devaddr;
    public int devcode;
    public String usr;
    public String plant;
    public int pid;
    public int uid;
}
