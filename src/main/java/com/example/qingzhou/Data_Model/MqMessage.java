/*
 * One chat message as it is sent over RabbitMQ (fastjson2 JSON) and stored by DB_Handle. The
 * static creation methods fill a new outgoing message: a unique msg_id, its type, source 0, state 2
 * (sending), the current time, the chat partner and the logged-in user as sender.
 */
package com.example.qingzhou.Data_Model;

import com.example.qingzhou.Activity.MyAppliction;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

@Data
public class MqMessage {
    private String msg_id = "";          //消息id
    private int msgType = 0;            //消息类型 0文字 1语音 2图片 3视频 4位置 9提示
    private int source = 0;             //0自己发送的 1对方发送的
    private int state = 2;              //0未读 1已读 2发送中 3已发送 4发送失败
    private String send_fail_msg = "";  //发送失败的原因
    private String content = "";        //内容
    private long createTime = 0;        //创建时间(毫秒)
    private String from_id = "";        //发送者id
    private String from_name = "";      //发送者名称
    private String from_avatar = "";    //发送者头像URL
    private String name_Color = "#000000"; //发送者名称颜色
    private int chatType = 2;           //2单聊 3官方公告 4系统通知 5支付助手
    private String groupId = "";        //群聊id
    private Chat_Obj chat_obj = new Chat_Obj(); //聊天对象
    private int newMsgCount = 0;        //未读消息数量

    private int voice_leng = 0;         //语音长度(秒)
    private String voice_path = "";     //语音地址

    private String image_url = "";      //网络图片地址
    private String image_bd_url = null; //本地图片地址
    private int img_width = 0;          //图片/视频宽
    private int img_height = 0;         //图片/视频高

    private String video_path = "";     //网络视频地址
    private String video_bd_path = null;//本地视频地址

    private double latitude = 0;        //纬度
    private double longitude = 0;       //经度
    private String location_name = "";  //位置名称
    private String location_adds = "";  //详细地址

    private static final AtomicInteger id_count = new AtomicInteger();

    //创建文字信息
    public static MqMessage creatorTextMsg(Chat_Obj chat_obj, String text) {
        MqMessage msg = creation_msg(chat_obj, 0, null);
        msg.setContent(text == null ? "" : text);
        return msg;
    }

    //创建语音信息, id 同时是录音文件名
    public static MqMessage creation_voice_msg(Chat_Obj chat_obj, String id) {
        MqMessage msg = creation_msg(chat_obj, 1, id);
        msg.setContent("[语音]");
        if (MyAppliction.CachePath != null) {
            msg.setVoice_path(MyAppliction.CachePath + "/" + msg.getMsg_id() + ".aac");
        }
        return msg;
    }

    //创建图片信息
    public static MqMessage creation_img_msg(Chat_Obj chat_obj) {
        MqMessage msg = creation_msg(chat_obj, 2, null);
        msg.setContent("[图片]");
        return msg;
    }

    //创建视频信息
    public static MqMessage creation_video_msg(Chat_Obj chat_obj) {
        MqMessage msg = creation_msg(chat_obj, 3, null);
        msg.setContent("[视频]");
        return msg;
    }

    //创建位置信息
    public static MqMessage creation_location_msg(Chat_Obj chat_obj) {
        MqMessage msg = creation_msg(chat_obj, 4, null);
        msg.setContent("[位置]");
        return msg;
    }

    private static MqMessage creation_msg(Chat_Obj chat_obj, int type, String id) {
        UserMessage user = MyAppliction.user_msg == null ? new UserMessage() : MyAppliction.user_msg;
        long now = System.currentTimeMillis();
        MqMessage msg = new MqMessage();
        // Example: user 42 gets ids like "1700000000000_42_7"; the counter keeps ids distinct
        // within the same millisecond.
        if (id == null || id.isEmpty()) {
            id = now + "_" + user.getId() + "_" + id_count.incrementAndGet();
        }
        msg.setMsg_id(id);
        msg.setMsgType(type);
        msg.setSource(0);
        msg.setState(2);
        msg.setCreateTime(now);
        msg.setChatType(2);
        msg.setChat_obj(chat_obj == null ? new Chat_Obj() : chat_obj);
        msg.setFrom_id(user.getId() + "");
        msg.setFrom_name(user.getName() == null ? "" : user.getName());
        msg.setFrom_avatar(avatar_url(user.getHead_uri()));
        // Same colour rule as the user page: admin orange, VIP red, otherwise black.
        String jibie = user.getJibie() == null ? "" : user.getJibie();
        msg.setName_Color(jibie.equals("10") ? "#ff6600" : (user.getVip_Lv() > 0 ? "#FF0000" : "#000000"));
        return msg;
    }

    // head_uri is stored relative to saveSite; the message carries a full URL.
    private static String avatar_url(String head_uri) {
        if (head_uri == null || head_uri.isEmpty()) return "";
        if (head_uri.startsWith("http://") || head_uri.startsWith("https://")) return head_uri;
        String site = MyAppliction.serVer_ini_data == null ? null : MyAppliction.serVer_ini_data.getSaveSite();
        return (site == null ? "" : site) + head_uri;
    }
}
