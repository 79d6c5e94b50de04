package com.calmeto.smartclient.utils;

/**
 * Kept by the vendor's plant list, which sorts nothing with it: the server sorts the plants.
 */
public class Comparatosdr {
}
