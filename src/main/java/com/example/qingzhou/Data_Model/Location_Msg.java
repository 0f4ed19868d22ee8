/*
 * A location result with coordinates, place name, province and city, the user's chosen city
 * (default "全国") and an error code; Lombok adds the accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

// 定位信息
@Data
public class Location_Msg {
    private double lon = 0;  // 经度
    private double lat = 0;  // 纬度
    private String name = "";  // 地点名
    private String province  = "";  //所在省份
    private String city   = "";  // 所在城市
    private String sele_city   = "全国";  // 用户选择的城市
    private int errorCode = 0; //  定位错误码
}
