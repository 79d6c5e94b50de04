package com.calmeto.smartclient.eneity;

/**
 * The server's reply envelope: err 0 and desc "ERR_NONE" on success, the payload in dat.
 */
public class Rsp<T> {
    public int err;
    public String desc;
    public T dat;
}
