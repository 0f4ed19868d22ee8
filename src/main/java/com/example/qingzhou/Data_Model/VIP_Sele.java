/*
 * Holds VIP purchase options as arrays plus a selected index, sele_item, which starts at -1 before
 * any choice; the arrays start empty, not null.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class VIP_Sele {
    int sele_item=-1;
    String hint_msg="";
    String[] time_str=new String[0];
    Integer[] price=new Integer[0];
    Integer[] month_count=new Integer[0];
    String[] head_hint=new String[0];

}
