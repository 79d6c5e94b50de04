// Stand-in for the codbking PickTime library: which fields the date picker offers.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD
}
