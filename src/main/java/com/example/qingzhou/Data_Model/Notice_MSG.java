/*
 * Holds one notification or chat message; Lombok's @Data generates accessors, equals, hashCode and
 * toString. Unassigned sender, target, msg_id and groupId fields stay null, while text fields
 * start empty.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Notice_MSG {
    private String ID="";
    private long TitmeC=0;
    private long createTime=0;
    private String Content="";
    private String Title="";
   private String from_avatar;//发送者使用的头像名称
    private String from_name;//发送者的名称
    private String to_name;//发送的目标的名称
   private int state=0; //0未读 1已读
    private String msg_id;//消息id
   private int msgType;//消息类型
    private int chatType;//聊天类型有单聊和群聊
    private String groupId;//群聊id
    private String title="";//标题
    private String content="";//内容
    private String themeID="";//主题id,主要是一些公告类型
}
