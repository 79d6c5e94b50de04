// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): the search service language.
package com.amap.api.services.core;

public class ServiceSettings {
    public static final String ENGLISH = "en";
    private static final ServiceSettings INSTANCE = new ServiceSettings();

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language) {
    }
}
