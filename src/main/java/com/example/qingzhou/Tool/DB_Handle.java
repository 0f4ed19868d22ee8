/*
 * Stores chat history in a local SQLite file, with two tables per logged-in user whose names end
 * in that user's id. Every saved message goes into the full record table. It is then mirrored into
 * a summary table that keeps one row per conversation, holding the latest message and an unread
 * count. Callers go through get, which opens the database and creates the tables once; all later
 * reads, updates and deletes use the cached handle and user id. Messages are kept as their full
 * JSON text and parsed back into MqMessage on read.
 */
package com.example.qingzhou.Tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.MqMessage;

import java.util.ArrayList;
import java.util.List;

public class DB_Handle extends SQLiteOpenHelper {

    /**
     * Writable handle opened by init; stays null until init has run.
     */
    public SQLiteDatabase sqLiteDatabase;
    public DB_Handle(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * No schema is created here; init creates the per-user tables when they are missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static DB_Handle db_handle;
    /**
     * Lazily builds the single shared instance on the first call and runs init once; later calls
     * ignore the context passed in and return the same instance.
     */
    public static DB_Handle get(Context context){
        if(db_handle == null){
            db_handle = new DB_Handle(context, "chatrecord.db",null,2);
            db_handle.init();
            return db_handle;
        }
        else{
            return db_handle;
        }
    }

    /**
     * Read once in init, and every table name below is built from it: for example, id 42 gives
     * chatrecord_42 and new_chatrecord_42.
     */
    public int userID = 0;
    public void init(){
        sqLiteDatabase = this.getWritableDatabase();
        userID = MyAppliction.user_msg.getId();
        // Each table is checked separately, so a database that already has either table keeps its
        // rows.
        if(!tabIsExist("chatrecord_"+userID)){
            String charRecord_Tab = "CREATE TABLE chatrecord_"+userID+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,timec LONG,time CHAR,userid CHAR,chatType INT," +
                    "myid INT,source INT,state INT,msgID CHAR, message TEXT);";
            sqLiteDatabase.execSQL(charRecord_Tab);
        }
        if(!tabIsExist("new_chatrecord_"+userID)){
            String new_charRecord_Tab = "CREATE TABLE new_chatrecord_"+userID+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,timec LONG,time CHAR,userid INT,chatType INT," +
                    "myid INT,source INT,stick INT,msgcount INT,msgID CHAR, message TEXT);";
            sqLiteDatabase.execSQL(new_charRecord_Tab);
        }
    }

    //查询表是否存在
    public boolean tabIsExist(String tableName){
        // Scans every table name in sqlite_master and compares exactly; a null name or any query
        // failure gives false.
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select name from sqlite_master where type='table' ";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while(cursor.moveToNext()){
                //遍历出表名
                String name = cursor.getString(0);
                Log.d("遍历数据表",name);
                if(name.equals(tableName)){
                    result = true;
                    break;
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    //保存消息记录
    public void save_msg(String msg){
        // Parses the raw JSON only to fill the indexed columns; the original string is stored
        // unchanged in message. The conversation key here is the sender id, and time gets the
        // literal text "time".
        MqMessage mqMessage = JSON.parseObject(msg,MqMessage.class);
        ContentValues values = new ContentValues();
        values.put("msgID",mqMessage.getMsg_id());
        values.put("timec",mqMessage.getCreateTime());
        values.put("time","time");
        values.put("userid",mqMessage.getFrom_id());
        values.put("myid",userID);
        values.put("source",mqMessage.getSource());
        values.put("state",mqMessage.getState());
        values.put("chatType",mqMessage.getChatType());
        values.put("message",msg);
        sqLiteDatabase.insert("chatrecord_"+userID,null,values);
        save_new_msg(mqMessage,msg);
    }

    //更新消息记录
    public void up_msg(MqMessage msg){
        // Rows are matched by msgID, so every row with that id gets the new state, time and
        // re-serialized JSON; the summary table is not touched.
        ContentValues values = new ContentValues();
        values.put("state",msg.getState());
        values.put("timec",msg.getCreateTime());
        values.put("message", JSON.toJSONString(msg));
        sqLiteDatabase.update("chatrecord_"+userID,values,"msgID = ?",new String[]{msg.getMsg_id()});
    }


    //保存消息记录
    public void save_msg(MqMessage mqMessage){
        // Same columns as the string overload, but the conversation key comes from the chat
        // object's user id and the JSON is produced by serializing the message.
        String msg = JSON.toJSONString(mqMessage);
        ContentValues values = new ContentValues();
        values.put("msgID",mqMessage.getMsg_id());
        values.put("timec",mqMessage.getCreateTime());
        values.put("time","time");
        values.put("userid",mqMessage.getChat_obj().user_id);
        values.put("myid",userID);
        values.put("source",mqMessage.getSource());
        values.put("state",mqMessage.getState());
        values.put("chatType",mqMessage.getChatType());
        values.put("message",msg);
        sqLiteDatabase.insert("chatrecord_"+userID,null,values);
        save_new_msg(mqMessage,msg);
    }

    /**
     * Upserts the summary row for one conversation, identified by peer user id plus chat type,
     * overwriting it with this message's fields and a formatted time.
     */
    public void save_new_msg(MqMessage mqMessage,String msg){
        if(mqMessage.getChatType() == 2 ){
            mqMessage.getFrom_id();
        }
        else{
            mqMessage.getGroupId();
        }
        String time = Function_Gather.stringForTime(mqMessage.getCreateTime());
        ContentValues values = new ContentValues();
        values.put("timec",mqMessage.getCreateTime());
        values.put("time",time);
        values.put("userid",mqMessage.getChat_obj().user_id);
        values.put("chatType",mqMessage.getChatType());
        values.put("myid",userID);
        values.put("source",mqMessage.getSource());
        values.put("stick",0);
        values.put("message",msg);
        values.put("msgID",mqMessage.getMsg_id());

        // Looks for an existing row for this conversation; only the first match is read.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from new_chatrecord_"+userID+" where userid = ? and chatType = ?",
                new String[]{String.valueOf(mqMessage.getChat_obj().user_id),mqMessage.getChatType()+""});
        boolean is_current_chat = false;

        // A message for the conversation open right now (Chat_Obj.chat_obj with the same user id)
        // is not counted as unread.
        if(Chat_Obj.chat_obj != null){
            if(Chat_Obj.chat_obj.user_id.equals(mqMessage.getChat_obj().user_id)){
                is_current_chat = true;
            }
        }
        if(cursor.moveToNext()) {
            int unreadMessages = cursor.getInt(cursor.getColumnIndex("msgcount"));
            // Example: a stored count of 3 becomes 4 for a message with nonzero source in a
            // conversation that is not open; a source of 0 or the open conversation resets it to
            // 0.
            if(mqMessage.getSource() != 0 && !is_current_chat){
                values.put("msgcount",unreadMessages+1);
            }else{
                values.put("msgcount",0);
            }
            sqLiteDatabase.update("new_chatrecord_"+userID,values,"userid = ? and chatType = ?",new String[]{mqMessage.getChat_obj().user_id,mqMessage.getChatType()+""});
        }
        else {
            // A new conversation starts at 1 under the same rule, otherwise at 0.
            if(mqMessage.getSource() != 0 && !is_current_chat){
                values.put("msgcount",1);
            }else{
                values.put("msgcount",0);
            }
            sqLiteDatabase.insert("new_chatrecord_"+userID,null,values);
        }
        cursor.close();

    }

    /**
     * Returns one entry per conversation, with higher stick first and then newest first, each
     * carrying its unread count.
     */
    public List<MqMessage> readNewMessage(){
        List<MqMessage> msgList = new ArrayList<>();
        String sql = "select * from new_chatrecord_"+userID+" order by stick desc,timec desc";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        while (cursor.moveToNext()) {
            String msg = cursor.getString(cursor.getColumnIndex("message"));
            int msgcount = cursor.getInt(cursor.getColumnIndex("msgcount"));
            MqMessage mqMessage = JSON.parseObject(msg,MqMessage.class);
            mqMessage.setNewMsgCount(msgcount);
            msgList.add(mqMessage);
        }
        cursor.close();
        return msgList;
    }

    //更新用户消息为已读
    public void upUnreadMsg(String user_id){
        // Marks every stored message with this user as state 1, across all chat types.
        ContentValues values = new ContentValues();
        values.put("state",1);
        sqLiteDatabase.update("chatrecord_"+userID,values,"userid = ?",new String[]{user_id});

        // Fresh values so the summary update writes only msgcount; that table has no state column.
        values = new ContentValues();
        values.put("msgcount",0);
        sqLiteDatabase.update("new_chatrecord_"+userID,values,"userid = ?",new String[]{user_id});
    }

    //获取与用户的聊天记录
    public List<MqMessage> read_user_chat_msg(String user_id){
        List<MqMessage> msgList = new ArrayList<>();
        // Returns the whole history with this user, oldest first.
        String sql = "select * from chatrecord_"+userID+" where userid = ? order by timec asc";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(user_id)});
        while (cursor.moveToNext()) {
            String msg = cursor.getString(cursor.getColumnIndex("message"));
            MqMessage mqMessage = JSON.parseObject(msg,MqMessage.class);
            msgList.add(mqMessage);
        }
        cursor.close();

        return msgList;
    }
    public List<MqMessage> read_user_chat_msg(String user_id,int page){
        List<MqMessage> msgList = new ArrayList<>();
        // page is a row offset, not a page number: page 20 skips the 20 newest rows and returns up
        // to the next 20, newest first.
        String sql = "select * from chatrecord_"+userID+" where userid = ? order by timec desc limit "+page+" ,20" ;
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(user_id)});
        while (cursor.moveToNext()) {
            String msg = cursor.getString(cursor.getColumnIndex("message"));
            MqMessage mqMessage = JSON.parseObject(msg,MqMessage.class);
            msgList.add(mqMessage);
        }
        cursor.close();
        List<MqMessage> msgLists = new ArrayList<>();
        // Inserting each item at index 0 reverses the batch, so it is returned oldest first.
        for(int i=0;i<msgList.size();i++){
            msgLists.add(0,msgList.get(i));
        }
        return msgLists;
    }

    /**
     * Deletes only from the record table; the summary row keeps the message it last stored.
     */
    public void delete_msg(String msg_id){
        sqLiteDatabase.delete("chatrecord_"+userID,"msgID = ?",new String[]{msg_id});
    }

    //删除与用户的全部消息记录
    public void delete_user_msg(String userid){
        // Clears both the history and the summary row, so the conversation no longer appears in
        // readNewMessage.
        sqLiteDatabase.delete("chatrecord_"+userID,"userid = ?",new String[]{userid});
        sqLiteDatabase.delete("new_chatrecord_"+userID,"userid = ?",new String[]{userid});
    }

}
