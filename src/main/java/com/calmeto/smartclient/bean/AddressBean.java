/*
 * Holds a picked location. It is built in one call with all three values, or field by field
 * through the no-argument constructor and setters, in which case coordinates stay 0.0 until set.
 */
package com.calmeto.smartclient.bean;

/**
 * A picked plant location: coordinates and address text.
 */
public class AddressBean {
    private double latitude;
    private double longitude;
    private String address;

    public AddressBean() {
    }

    public AddressBean(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
