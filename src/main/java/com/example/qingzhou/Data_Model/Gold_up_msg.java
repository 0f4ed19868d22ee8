/*
 * One top-up choice with price text, a hint message and a selection flag; Lombok adds the
 * accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Gold_up_msg {
    private String money = "10.00"; // 充值金额
    private int s_money = 0;
    private String hint_msg = "可获得100金币"; // 充值后提示语
    private int sele = 0;  // 默认选中
}
