package com.calmeto.smartclient.bean;

/**
 * An account group with its member count.
 */
public class GroupBean {
    public String id;
    public String name;
    public long memberCount;
}
