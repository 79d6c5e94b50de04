/*
 * Camera record passed between screens as a Parcelable. writeToParcel writes the seven fields in a
 * fixed order, and CREATOR reads them back in that same order. Adding or reordering a field means
 * changing both together, or values shift into the wrong fields. Only accessToken has a setter;
 * the other fields come from parsing or from the parcel.
 */
package com.calmeto.smartclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plant camera as the server lists it (type 1 is a cloud camera). accessToken is set after the
 * camera cloud login.
 */
public class CameraTemp implements Parcelable {
    private String pn;
    private int type;
    private String name;
    private String sn;
    private String usr;
    private String pwd;
    private String accessToken;

    public String getPn() {
        return pn;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public String getUsr() {
        return usr;
    }

    public String getPwd() {
        return pwd;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pn);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sn);
        dest.writeString(usr);
        dest.writeString(pwd);
        dest.writeString(accessToken);
    }

    /**
     * Parcelable requires a public static field with this exact name.
     */
    public static final Creator<CameraTemp> CREATOR = new Creator<CameraTemp>() {
        @Override
        public CameraTemp createFromParcel(Parcel in) {
            // Built with the default constructor and filled directly, field by field, in write
            // order.
            CameraTemp c = new CameraTemp();
            c.pn = in.readString();
            c.type = in.readInt();
            c.name = in.readString();
            c.sn = in.readString();
            c.usr = in.readString();
            c.pwd = in.readString();
            c.accessToken = in.readString();
            return c;
        }

        @Override
        public CameraTemp[] newArray(int size) {
            // Array slots start as null.
            return new CameraTemp[size];
        }
    };
}
