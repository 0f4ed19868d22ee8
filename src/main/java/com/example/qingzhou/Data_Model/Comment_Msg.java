/*
 * Plain comment record whose getters, setters, equals, hashCode and toString come from Lombok's
 * @Data; every field defaults to zero or an empty string, never null.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Comment_Msg {
    private int number = 0;
    private  int id = 0;
    private int userID = 0;
    private int shield = 0; // 0-未屏蔽 1-已屏蔽
    private String username = "";
    private String name = "";
    private String user_head_uri = "";
    private String content = "";
    private String titme = "";
    private String themeid = "";
    private int aituserid = 0;
    private String aitUserName = "";
    private long titmeC = 0;
    private int Praise = 0;
    private int theme_user_id = 0;
}
