/*
 * Maps the environment monitor reply: dat holds the monitor list, with one entry per monitor
 * device giving its identity and readings.
 */
package com.calmeto.smartclient.eneity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of a plant's environment monitor readings.
 */
public class MonitorDeviceBean {
    private DatBean dat;

    public DatBean getDat() {
        return dat;
    }

    /**
     * The reply's payload; Gson leaves monitor null when the key is absent.
     */
    public static class DatBean {
        private List<MonitorBean> monitor;

        public List<MonitorBean> getMonitor() {
            return monitor;
        }

        /**
         * pn, sn, devaddr and devcode identify the device; the readings stay as text, as the
         * server sends them.
         */
        public static class MonitorBean {
            private String pn;
            private String sn;
            private int devaddr;
            private int devcode;
            /**
             * Either the key windSpeed or the key wind_speed fills this field, so both spellings
             * parse.
             */
            @SerializedName(value = "windSpeed", alternate = "wind_speed")
            private String windSpeed;
            private String radiation;
            private String btemp;
            private String temp;

            public String getPn() {
                return pn;
            }

            public String getSn() {
                return sn;
            }

            public int getDevaddr() {
                return devaddr;
            }

            public int getDevcode() {
                return devcode;
            }

            public String getWindSpeed() {
                return windSpeed;
            }

            public String getRadiation() {
                return radiation;
            }

            public String getBtemp() {
                return btemp;
            }

            public String getTemp() {
                return temp;
            }
        }
    }
}
