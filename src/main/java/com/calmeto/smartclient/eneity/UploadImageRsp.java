package com.calmeto.smartclient.eneity;

/**
 * The names of an uploaded image and its thumbnail.
 */
public class UploadImageRsp {
    public String picBig;
    public String picSmall;
}
