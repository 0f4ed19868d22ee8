/*
 * Media entry record with Lombok-generated accessors, ordered by date with the newest first.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Camere_Media_Msg implements Comparable<Camere_Media_Msg>{
    private int number = 0;
    private int isVideo = 0; //0-图片 1-视频
    private String path = "";
    private String name = "";
    private String resolution = null;
    private long size = 0;
    private long date = 0;
    private long duration = 0; //视频长度
    private int isSelected = 0; //0- 未选择 1-已经选择
    private boolean is_phone = true;

    /**
     * The comparison is reversed: with this date 5 and the other 3 it returns -1, so sorting puts
     * later dates first.
     */
    @Override
    public int compareTo(Camere_Media_Msg o) {
        if(date < o.getDate()){
            return 1;
        }else if(date == o.getDate()){
            return 0;
        }else {
            return -1;
        }
    }
}
