/*
 * Collects a plant's share figures and serialises them as a URL query string. Each setter stores
 * its value in one shared ordered map under a fixed parameter name. toString walks that map and
 * joins the pairs. Only parameters whose setter was called appear in the output.
 */
package com.calmeto.smartclient.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plant's figures for the share page. toString() gives them as a URL query, name=value pairs
 * joined by "&", values URL-encoded.
 */
public class ShareMsgBean {
    /**
     * LinkedHashMap keeps first-insertion order. Calling a setter a second time replaces the value
     * but leaves the pair at its original position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setPlantName(String v) {
        params.put("plantName", v);
    }

    public void setPlantUserName(String v) {
        params.put("plantUserName", v);
    }

    public void setPlantCreateTime(String v) {
        params.put("plantCreateTime", v);
    }

    public void setPlantTimeZone(String v) {
        params.put("plantTimeZone", v);
    }

    public void setPlantAddress(String v) {
        params.put("plantAddress", v);
    }

    public void setInstalledCapacity(String v) {
        params.put("installedCapacity", v);
    }

    public void setTodayPower(String v) {
        params.put("todayPower", v);
    }

    public void setMonthPower(String v) {
        params.put("monthPower", v);
    }

    public void setYearPower(String v) {
        params.put("yearPower", v);
    }

    public void setTotalPower(String v) {
        params.put("totalPower", v);
    }

    public void setCo2Reduce(String v) {
        params.put("co2Reduce", v);
    }

    public void setSo2Reduce(String v) {
        params.put("so2Reduce", v);
    }

    public void setStandardCoal(String v) {
        params.put("standardCoal", v);
    }

    public void setTodayIncome(String v) {
        params.put("todayIncome", v);
    }

    public void setTotalIncome(String v) {
        params.put("totalIncome", v);
    }

    @Override
    public String toString() {
        // With no setter called, the map is empty and the result is an empty string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // An ampersand goes before every pair except the first, so the string has no leading
            // or trailing separator.
            if (sb.length() > 0) sb.append('&');
            try {
                // Keys are appended raw and only values are encoded. A null value becomes empty,
                // giving for example "todayPower=". Form encoding turns a space into '+', so
                // setPlantName("My Plant") yields "plantName=My+Plant".
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Java requires every platform to support UTF-8, so this branch is not expected to
                // run.
                throw new AssertionError(ex);
            }
        }
        return sb.toString();
    }
}
