package com.calmeto.smartclient.adapter;

import android.content.Context;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * One row per place found by the map search: its name over its address.
 */
public class MapSearchResultAdapter extends TwoLineAdapter<PoiItem> {
    public MapSearchResultAdapter(Context context, List<PoiItem> data) {
        super(context, data);
    }

    @Override
    CharSequence line1(PoiItem item) {
        return item.getTitle();
    }

    @Override
    CharSequence line2(PoiItem item) {
        return item.getSnippet();
    }
}
