/*
 * Carries one GPRS tariff package and lets it pass between Android components as a Parcelable.
 * writeToParcel writes the three strings in a fixed order, and CREATOR rebuilds a new instance by
 * reading them back in that same order.
 */
package com.calmeto.smartclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GPRS tariff package: its number (sent as tariffPackage), description and price.
 */
public class GPRSTariffPackageBean implements Parcelable {
    public String number;
    public String desc;
    public String sellPrice;

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel. Swapping two lines on one side would
        // silently swap those fields on the other side.
        dest.writeString(number);
        dest.writeString(desc);
        dest.writeString(sellPrice);
    }

    public static final Creator<GPRSTariffPackageBean> CREATOR = new Creator<GPRSTariffPackageBean>() {
        @Override
        public GPRSTariffPackageBean createFromParcel(Parcel in) {
            // The class declares no constructor, so the default no-arg one is used and the fields
            // are then filled one by one.
            GPRSTariffPackageBean b = new GPRSTariffPackageBean();
            b.number = in.readString();
            b.desc = in.readString();
            b.sellPrice = in.readString();
            return b;
        }

        @Override
        public GPRSTariffPackageBean[] newArray(int size) {
            return new GPRSTariffPackageBean[size];
        }
    };
}
