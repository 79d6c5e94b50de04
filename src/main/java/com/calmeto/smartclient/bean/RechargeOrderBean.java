package com.calmeto.smartclient.bean;

import java.util.List;

/**
 * A GPRS recharge order of the history list: when, which package for which collectors, the amount
 * and whether it is paid.
 */
public class RechargeOrderBean {
    public String time;
    public String tariffPackage;
    public List<String> pn;
    public double amount;
    public boolean paid;
}
