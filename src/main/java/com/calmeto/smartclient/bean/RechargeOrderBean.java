package com.calmeto.smartclient.bean;

/**
 * A GPRS recharge order of the history list.
 */
public class RechargeOrderBean {
}
