package com.calmeto.smartclient.eneity;

/**
 * The published client version file: version and download links.
 */
public class UpdateVersionBean {
    public Dat dat;

    public static class Dat {
        public String ver;
        public String url;
        public String betaUrl;
    }
}
