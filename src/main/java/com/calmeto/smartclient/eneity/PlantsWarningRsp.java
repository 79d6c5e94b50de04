package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.DeviceWarningBean;

import java.util.List;

/**
 * One page of alarms; page echoes the requested page.
 */
public class PlantsWarningRsp {
    public int total;
    public int page;
    public List<DeviceWarningBean> warning;
}
