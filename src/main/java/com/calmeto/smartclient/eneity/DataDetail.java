package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.Kv;

/**
 * A chart field's detail data. Its rows are time-keyed values, the same key/val pair as Kv.
 */
public class DataDetail {
    public static class DataDetailBean extends Kv {
    }
}
