/*
 * Holds the logged-in owner's account fields. Only id and name have getters; emill, phone and
 * qName have setters only, so they can be stored but not read back through this class.
 */
package com.calmeto.smartclient.bean;

/**
 * The logged-in owner's account.
 */
public class Userinfo {
    private String id;
    private String name;
    private String emill;
    private String phone;
    private String qName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmill(String emill) {
        this.emill = emill;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setqName(String qName) {
        this.qName = qName;
    }
}
