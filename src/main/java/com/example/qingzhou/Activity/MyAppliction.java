/*
 * Holds process-wide static state that other screens read and write directly instead of passing it
 * along. That state covers the logged-in user object, server init data, the URI holder, a RebbitMQ
 * instance, the shared image and the cache path, plus the broadcast action strings. User_Login,
 * for example, reads serVer_ini_data to choose its login panel and sets user_msg.call_back.
 * onCreate adds nothing beyond the framework call.
 */
package com.example.qingzhou.Activity;

import android.app.Application;
import android.graphics.Bitmap;

import com.example.qingzhou.Data_Model.AppUri;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.Phone_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.Tool.RebbitMQ;

public class MyAppliction extends Application {

    /**
     * location_msg and phone_msg start null until some other code assigns them.
     */
    public static Location_Msg location_msg;
    public static Phone_Msg phone_msg;
    public static UserMessage user_msg = new UserMessage();//用户基本信息

    public static SerVer_Ini_Data serVer_ini_data = new SerVer_Ini_Data();


    public static final String BROADCAST_Communication = "android.intent.action.COMMUNICATION";//发送-系统通知
    /**
     * These action strings are not final, so any class can reassign them at runtime, unlike
     * BROADCAST_Communication and NOTICE_REFRESH_CHAT.
     */
    public static String LEARN_SET ="android.intent.action.LEARN_SET";//接收-学习设置面板
    public static  String PAY_NOTICE ="android.intent.action.PAY_NOTICE";//接收-系统支付面板
    public static  String LOG_IN_OK ="android.intent.action.LOG_IN_OK";//接收-登录成功
    public static  String UP_APP_NOTICE ="android.intent.action.UP_APP_NOTICE";//接收-升级APP
    public static  String THEME_HANDL ="android.intent.action.THEME_HANDL";//接收-主题消息


    public static final String NOTICE_REFRESH_CHAT ="android.intent.action.REFRESH_CHAT";//接收-刷新聊天列表
    public static Bitmap ShareImage = null;//分享图片

    public static String CachePath = null;//缓存路径

    public static final AppUri appUri = new AppUri();
    public static RebbitMQ rabbitMQ = new RebbitMQ();






    @Override
    public void onCreate() {
        super.onCreate();
    }

}
