/*
 * Settings holder with Lombok accessors; unset strings start null, while node_name starts empty.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Edit_Theme_Ini {
    private String Title;
    private String Hint_Msg;
    private int FontLeng;
    private int isNull;
    private int Form = 0;
    private String node_name = "";
}
