/*
 * The customer-service entry of the server settings: form 1 opens a chat with chat_obj; Lombok
 * adds the accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Service_Msg {
    private int form = 0;                       // 客服方式, 1 = 私信
    private Chat_Obj chat_obj = new Chat_Obj(); // 客服聊天对象
}
