package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.WebDeviceBean;

import java.util.List;

/**
 * One page of the vendor's device search and the total count.
 */
public class WebDeviceInfoRsp {
    public int total;
    public List<WebDeviceBean> device;
}
