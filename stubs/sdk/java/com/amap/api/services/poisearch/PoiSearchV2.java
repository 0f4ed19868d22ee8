/*
 * Stand-in for the AMap search SDK's PoiSearchV2 (nearby place search). Instead of AMap's servers
 * it searches a small POI data file: the path in system property amap.poi.file (default
 * "stubs/data/pois.json", relative to the working directory), a JSON array of
 * {poiId, title, snippet, adName, cityName, provinceName, lat, lon}.
 * searchPOIAsyn keeps the places within the bound's radius (great-circle distance from its
 * centre), whose title or snippet contains the keyword (if not empty) and whose city matches the
 * query city (if not empty), sorted nearest first, and returns the requested page (pages count
 * from 1; 0 also means the first page). The type list is not checked: the file has no types.
 * The result is posted on the main looper with code 1000; if the file cannot be read the listener
 * gets (null, 1900) instead.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearchV2 {
    private static final int CODE_OK = 1000;
    private static final int CODE_FILE_ERROR = 1900;
    private static final double EARTH_RADIUS_M = 6371008.8;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int rCode);

        void onPoiItemSearched(PoiItemV2 item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) throws AMapException {
        if (context == null || query == null) {
            throw new AMapException("context and query are required");
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        PoiResultV2 result;
        int code;
        try {
            result = new PoiResultV2(query, search());
            code = CODE_OK;
        } catch (Exception e) {
            result = null;
            code = CODE_FILE_ERROR;
        }
        final PoiResultV2 delivered = result;
        final int rCode = code;
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(delivered, rCode);
                }
            }
        });
    }

    private ArrayList<PoiItemV2> search() throws Exception {
        File file = new File(System.getProperty("amap.poi.file", "stubs/data/pois.json"));
        JSONArray places = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        final List<PoiItemV2> found = new ArrayList<>();
        final List<Double> distances = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            JSONObject p = places.getJSONObject(i);
            double lat = p.getDoubleValue("lat");
            double lon = p.getDoubleValue("lon");
            String title = str(p, "title");
            String snippet = str(p, "snippet");
            String cityName = str(p, "cityName");
            double distance = 0;
            if (bound != null && bound.center != null) {
                distance = distance(bound.center.getLatitude(), bound.center.getLongitude(), lat, lon);
                if (distance > bound.radiusInMeters) {
                    continue;
                }
            }
            if (!query.keyword.isEmpty() && !title.contains(query.keyword) && !snippet.contains(query.keyword)) {
                continue;
            }
            if (!query.city.isEmpty() && !cityName.contains(query.city) && !(cityName.length() > 0 && query.city.contains(cityName))) {
                continue;
            }
            String id = str(p, "poiId");
            PoiItemV2 item = new PoiItemV2(id.isEmpty() ? "P" + i : id, new LatLonPoint(lat, lon), title, snippet);
            item.setAdName(str(p, "adName"));
            item.setCityName(cityName);
            item.setProvinceName(str(p, "provinceName"));
            found.add(item);
            distances.add(distance);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, Comparator.comparingDouble(distances::get));
        int size = Math.max(query.pageSize, 1);
        int from = (Math.max(query.pageNum, 1) - 1) * size;
        ArrayList<PoiItemV2> page = new ArrayList<>();
        for (int i = from; i < order.size() && i < from + size; i++) {
            page.add(found.get(order.get(i)));
        }
        return page;
    }

    private static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
