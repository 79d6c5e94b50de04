/*
 * Maps the reply for one micro-inverter's parameters: err, and in dat the component's snid with
 * its list of parameter rows.
 */
package com.calmeto.smartclient.eneity;

import java.util.List;

/**
 * The reply of one micro-inverter's parameters.
 */
public class SingleComponentBean {
    private int err;
    private SingleComponent dat;

    public int getErr() {
        return err;
    }

    public SingleComponent getDat() {
        return dat;
    }

    public static class SingleComponent {
        private String snid;
        /**
         * The rows, in the order the reply lists them.
         */
        private List<Component> par;

        public String getSnid() {
            return snid;
        }

        public List<Component> getPar() {
            return par;
        }
    }

    /**
     * One parameter row: its name in par, its value and its unit, each as text.
     */
    public static class Component {
        private String par;
        private String val;
        private String unit;

        public String getPar() {
            return par;
        }

        public String getVal() {
            return val;
        }

        public String getUnit() {
            return unit;
        }
    }
}
