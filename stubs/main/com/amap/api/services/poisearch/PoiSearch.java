package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * a place search over a small list of places: those inside the bound whose name or address holds the
 * query's keyword (an empty keyword takes all), nearest first, answered on the main thread with 1000.
 */
public class PoiSearch {

    /** title, address, postcode, province, city, district, latitude, longitude */
    static final String[][] PLACES = {
        {"天安门", "东长安街", "100006", "北京市", "北京市", "东城区", "39.90872", "116.39748"},
        {"王府井百货大楼", "王府井大街255号", "100006", "北京市", "北京市", "东城区", "39.91420", "116.41050"},
        {"北京饭店", "东长安街33号", "100004", "北京市", "北京市", "东城区", "39.90930", "116.40800"},
        {"中山纪念堂", "东风中路259号", "510030", "广东省", "广州市", "越秀区", "23.13540", "113.26440"},
        {"北京路步行街", "北京路", "510030", "广东省", "广州市", "越秀区", "23.12610", "113.27030"},
    };

    public static class Query {
        final String keyword;
        int pageSize = 20;

        /**
         * Category and city are ignored here, so only the keyword and bound filter results,
         * whereas the AMap query narrows by both.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
        }

        public void setPageSize(int size) { pageSize = size; }
        /**
         * The page number is ignored, so every search returns only the first pageSize places,
         * unlike AMap, which pages through results.
         */
        public void setPageNum(int num) { }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /**
         * The distanceSort flag is dropped; in this stub results are sorted nearest first whenever
         * any bound is set.
         */
        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (String[] place : PLACES) {
            LatLonPoint point = new LatLonPoint(Double.parseDouble(place[6]), Double.parseDouble(place[7]));
            boolean near = bound == null || distance(bound.center, point) <= bound.radius;
            if (near && (place[0].contains(query.keyword) || place[1].contains(query.keyword))) {
                found.add(new PoiItem(place[0], place[1], place[2], point));
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(bound.center, a.getLatLonPoint()), distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        while (found.size() > query.pageSize) {
            found.remove(found.size() - 1);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, found), 1000);
                }
            }
        });
    }

    /** The place nearest to a point (for naming a location fix). */
    public static String[] nearest(double latitude, double longitude) {
        String[] best = PLACES[0];
        for (String[] place : PLACES) {
            LatLonPoint at = new LatLonPoint(latitude, longitude);
            if (distance(at, new LatLonPoint(Double.parseDouble(place[6]), Double.parseDouble(place[7])))
                    < distance(at, new LatLonPoint(Double.parseDouble(best[6]), Double.parseDouble(best[7])))) {
                best = place;
            }
        }
        return best;
    }

    /** Metres between two points. */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
