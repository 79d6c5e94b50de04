/*
 * Holds one sub-account and lets it pass between Android components as a Parcelable. Callers build
 * it through the no-arg constructor and setters. writeToParcel flattens all thirteen fields in a
 * fixed order. CREATOR hands the parcel to the protected constructor, which reads the fields back
 * in that same order. Any field added to the class must be added at the same position in both
 * places, or every field after it will be read into the wrong slot.
 */
package com.calmeto.smartclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A sub-account (distributor or plant owner) of a vendor; typle is its display type.
 */
public class Jingxiaoshangbean implements Parcelable {
    private int uid;
    private String user;
    private String qname;
    private boolean enable;
    private int role;
    private String groupId;
    private String groupName;
    private String mobile;
    private String email;
    private String desc;
    private String photo;
    private String typle;
    /**
     * A null list survives parceling as null, because writeStringList marks it and
     * createStringArrayList returns null for that mark.
     */
    private List<String> vcode;

    /**
     * This must be declared explicitly: the Parcel constructor below means Java no longer supplies
     * a default one, and callers build rows through it plus setters.
     */
    public Jingxiaoshangbean() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUser() {
        return user;
    }

    /**
     * setUesr is the setter that stores user; there is no setUser.
     */
    public void setUesr(String user) {
        this.user = user;
    }

    public void setQname(String qname) {
        this.qname = qname;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTyple() {
        return typle;
    }

    public void setTyple(String typle) {
        this.typle = typle;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getQname() {
        return qname;
    }

    public int getRole() {
        return role;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setVcode(List<String> vcode) {
        this.vcode = vcode;
    }

    /**
     * Reads fields strictly in the order writeToParcel writes them.
     */
    protected Jingxiaoshangbean(Parcel in) {
        uid = in.readInt();
        user = in.readString();
        qname = in.readString();
        // Any nonzero byte reads as true, matching the 1/0 that writeToParcel writes.
        enable = in.readByte() != 0;
        role = in.readInt();
        groupId = in.readString();
        groupName = in.readString();
        mobile = in.readString();
        email = in.readString();
        desc = in.readString();
        photo = in.readString();
        typle = in.readString();
        vcode = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(user);
        dest.writeString(qname);
        // A boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(role);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(desc);
        dest.writeString(photo);
        dest.writeString(typle);
        // This must stay last so that it pairs with createStringArrayList at the end of the
        // constructor.
        dest.writeStringList(vcode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the protected constructor, so all read-order rules live in that one place.
     */
    public static final Creator<Jingxiaoshangbean> CREATOR = new Creator<Jingxiaoshangbean>() {
        @Override
        public Jingxiaoshangbean createFromParcel(Parcel in) {
            return new Jingxiaoshangbean(in);
        }

        @Override
        public Jingxiaoshangbean[] newArray(int size) {
            return new Jingxiaoshangbean[size];
        }
    };
}
