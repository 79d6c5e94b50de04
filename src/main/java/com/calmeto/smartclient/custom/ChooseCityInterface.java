package com.calmeto.smartclient.custom;

/**
 * Told the province, city and county chosen in the city picker.
 */
public interface ChooseCityInterface {
    void sure(String[] result);
}
