package com.calmeto.smartclient.bean;

/**
 * The startup guide message: picture, optional button and link, and how many seconds it shows.
 */
public class GuideMsgBean {
    private String picture;
    private int showBtn;
    private String btnUrl;
    private int second;
    private String url;
    private String keyValue;

    public String getPicture() {
        return picture;
    }

    public int getShowBtn() {
        return showBtn;
    }

    public String getBtnUrl() {
        return btnUrl;
    }

    public int getSecond() {
        return second;
    }

    public String getUrl() {
        return url;
    }

    public String getKeyValue() {
        return keyValue;
    }
}
