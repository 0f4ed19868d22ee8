/*
 * Settings for after a post: popup and top-up flags, a fee and a hint text; Lombok adds the
 * accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

// 发布 --后续操作
@Data
public class IssueHandle {
    private boolean popWin = false;  // 弹窗提醒
    private boolean topup = false;  //充值提醒
    private int toll = 0;  //费用
    private String hintMsg = "";   //提示 语
}
