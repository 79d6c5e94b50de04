package com.calmeto.smartclient.bean;

/**
 * A plant; no member is read yet.
 */
public class Plant {
}
