/*
 * Carries one collector list reply as read-only data: an error code and text at the top level,
 * then a DatBean with the paging counts and the page's collectors as CollectorListBean rows. No
 * field has a setter, so the shown code never assigns them; anything that fills them does so from
 * outside, and a field left unset reads as 0 or null.
 */
package com.calmeto.smartclient.bean;

import java.util.List;

/**
 * The vendor's collector list reply: err/desc and one page of collectors.
 */
public class CollectorList {
    private int err;
    private String desc;
    private DatBean dat;

    public int getErr() {
        return err;
    }

    public String getDesc() {
        return desc;
    }

    public DatBean getDat() {
        return dat;
    }

    public static class DatBean {
        private int total;
        private int page;
        /**
         * Null until filled; getCollector hands back this same list object rather than a copy.
         */
        private List<CollectorListBean> collector;

        public int getTotal() {
            return total;
        }

        public int getPage() {
            return page;
        }

        public List<CollectorListBean> getCollector() {
            return collector;
        }
    }

    public static class CollectorListBean {
        private int uid;
        private String pn;
        private String alias;
        private int status;
        private String usr;
        private String plant;

        public int getUid() {
            return uid;
        }

        public String getPn() {
            return pn;
        }

        public String getAlias() {
            return alias;
        }

        public int getStatus() {
            return status;
        }

        public String getUsr() {
            return usr;
        }

        public String getPlant() {
            return plant;
        }
    }
}
