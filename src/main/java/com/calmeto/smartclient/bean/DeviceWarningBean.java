package com.calmeto.smartclient.bean;

/**
 * One device alarm. level 0 is a warning, any other level a fault; handle true means cleared.
 * devaddr is a String because one caller hands it on as the "deviceaddr" String extra unconverted.
 * uid is the plant owner's account, which a vendor browses to open the device.
 */
public class DeviceWarningBean {
    public String sn;
    public String gts;
    public String pn;
    public String desc;
    public String code;
    public String plant;
    public String alias;
    public int devcode;
    public String devaddr;
    public boolean handle;
    public int level;
    public int uid;

    public String getSn() {
        return sn;
    }

    public String getPn() {
        return pn;
    }

    public String getAlias() {
        return alias;
    }

    public int getDevcode() {
        return devcode;
    }

    public String getDevaddr() {
        return devaddr;
    }
}
