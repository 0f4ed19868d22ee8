/*
 * Caches a single chat profile in a static field and persists it as JSON under the key chat_obj
 * via BufferHandle; get loads it lazily, and save replaces the cache and then writes storage.
 */
package com.example.qingzhou.Data_Model;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Function_Gather;

import lombok.Data;

@Data
public class Chat_Obj {
    public String user_id = "";
    public String user_name = "";
    public String user_head = "";//头像URL
    public String name_Color = "#000000"; //颜色
    public String service_notice = ""; // 客服提示语

    public static Chat_Obj chat_obj = null;

    public static Chat_Obj get(Context context){
        if(chat_obj == null){chat_obj = read_chat_objc(context);}
        return chat_obj;
    }

    public static void save_chat_objc(Context context,Chat_Obj chat_obj1){
        chat_obj = chat_obj1;
        BufferHandle.saveData(context,"chat_obj", JSON.toJSONString(chat_obj));
    }

    public static Chat_Obj read_chat_objc(Context context){
        String name = BufferHandle.readData(context,"chat_obj");
        // An empty stored value yields a fresh default object that is not cached, so get reads
        // storage again on its next call.
        if(Function_Gather.isEmpty(name)){return new Chat_Obj();}
        chat_obj = JSON.parseObject(name,Chat_Obj.class);
        return chat_obj;
    }
}
