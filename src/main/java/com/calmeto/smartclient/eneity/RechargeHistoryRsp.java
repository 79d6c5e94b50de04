package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.RechargeOrderBean;

import java.util.List;

/**
 * One page of GPRS recharge orders and their total count.
 */
public class RechargeHistoryRsp {
    public List<RechargeOrderBean> order;
    public int total;
}
