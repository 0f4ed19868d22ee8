/*
 * A place picked on the map, handed between screens as JSON. Filled from a PoiItemV2 by a JSON
 * round trip (title, snippet, adName, cityName, provinceName); the coordinates are set afterwards
 * from its LatLonPoint. Lombok adds the accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Select_POI {
    private String title = "";         // 地点名
    private String snippet = "";       // 地址
    private String adName = "";        // 区县
    private String cityName = "";      // 城市
    private String provinceName = "";  // 省份
    private double latitude = 0;       // 纬度
    private double longitude = 0;      // 经度
}
