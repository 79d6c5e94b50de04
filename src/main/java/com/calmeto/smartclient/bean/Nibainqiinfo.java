package com.calmeto.smartclient.bean;

/**
 * A device list entry; no member is read yet.
 */
public class Nibainqiinfo {
}
