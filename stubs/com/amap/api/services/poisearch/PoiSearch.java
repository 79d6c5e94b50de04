// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): the place search. With no search service it answers
// (on the main thread) by echoing the text as the one hit, placed at the device's last known fix; with
// no fix, or for empty text, it answers with no hit.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String text;

        public Query(String text, String type, String city) {
            this.text = text;
        }

        public void setPageSize(int size) {
        }

        public void setPageNum(int page) {
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> hits = new ArrayList<>();
        Location fix = AMapLocationClient.lastFix(context);
        if (fix != null && query.text != null && !query.text.isEmpty()) {
            hits.add(new PoiItem(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), query.text, query.text));
        }
        OnPoiSearchListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(new PoiResult(hits), AMapException.CODE_AMAP_SUCCESS));
    }
}
