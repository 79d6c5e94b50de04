/*
 * Builds a lookup of weather-service codes once, when the class loads, and reads it after
 * normalizing the name it is given.
 */
package com.calmeto.smartclient.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The weather service's city keys, by the city's English or Chinese name ("市" optional).
 */
public class LocationCode {
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        // Each row is the English name, the Chinese name and the code; the English names are
        // already lowercase to match the lowercased lookup.
        String[][] cities = {{"beijing", "北京", "101010100"}, {"shanghai", "上海", "101020100"}, {"tianjin", "天津", "101030100"},
                {"chongqing", "重庆", "101040100"}, {"lanzhou", "兰州", "101160101"}, {"nanjing", "南京", "101190101"},
                {"suzhou", "苏州", "101190401"}, {"hangzhou", "杭州", "101210101"}, {"ningbo", "宁波", "101210401"}};
        for (String[] c : cities) {
            CODES.put(c[0], c[2]);
            CODES.put(c[1], c[2]);
        }
    }

    /** "" for a city the table lacks. */
    public static String getCityCode(String cityName) {
        // A null name becomes "", which matches no key, so the result is "". Locale.ROOT makes
        // "Beijing" become "beijing" on any device.
        String key = cityName == null ? "" : cityName.trim().toLowerCase(Locale.ROOT);
        // Drops one trailing 市, so "杭州市" looks up "杭州".
        if (key.endsWith("市")) key = key.substring(0, key.length() - 1);
        String code = CODES.get(key);
        return code == null ? "" : code;
    }
}
