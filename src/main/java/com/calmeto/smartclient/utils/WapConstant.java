/*
 * Holds a shared regular expression for checking email input.
 */
package com.calmeto.smartclient.utils;

/**
 * Input patterns.
 */
public class WapConstant {
    public static final String Pattern_Email = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
}
