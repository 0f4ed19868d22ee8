/*
 * Carries WeChat share content (title, description, text, image and app addresses) along with two
 * int flags, form and send_wx, both starting at 0.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class WX_Share {

    private   int form =0;      //是否有微信的获取标题
    private   int send_wx =0;    //是否从微信回调

    private String send_wx_msg;
    private   String hint;//提示信息
    private    String title;//标题
    private    String share_Desc;//用户简介
    private   String app_uri;
    private   String img_uri;//发送图片地址
    private   String share_Tex;//分享文字


}
