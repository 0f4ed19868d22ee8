/*
 * Lists the latest message of each conversation, read from the local database through DB_Handle,
 * with an unread badge per row. Tapping a row marks it read both in the database and in memory. It
 * then opens an inform screen for notice types 3 to 5, or the chat screen for any other type.
 * Long-pressing a chat row passes the message and then the view to call_back. When tv_no_msg is
 * given, it is shown whenever the list is empty.
 */
package com.example.qingzhou.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_Inform;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;

import java.util.ArrayList;
import java.util.List;

public class Adapter_MQ_MSG extends RecyclerView.Adapter{

    private Context context;
    public List<MqMessage> all_msg = new ArrayList<>();
    /**
     * Null when the one-argument constructor is used; every use checks for that.
     */
    private TextView tv_no_msg;
    public Call_Back call_back;

    public Adapter_MQ_MSG(Context context) {
        this.context = context ;
    }

    public Adapter_MQ_MSG(Context context,TextView tv) {
        this.context = context ;
        this.tv_no_msg = tv;
    }

    public void refresh_msg(){
        // Replaces the list reference rather than editing it, so all rows rebind from the fresh
        // database read.
        all_msg = DB_Handle.get(context).readNewMessage() ;
        notifyDataSetChanged();
        if (tv_no_msg != null){
            if (all_msg.size() == 0){
                tv_no_msg.setVisibility(View.VISIBLE);
            }else {
                tv_no_msg.setVisibility(View.GONE);
            }
        }
    }

    public void delete_all_msg(){
        // Clears only the in-memory list. Nothing here removes stored messages, so a later
        // refresh_msg reloads whatever the database still holds.
        all_msg = new ArrayList<>();
        notifyDataSetChanged();
        if (tv_no_msg != null){
            tv_no_msg.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View fruitView;
        TextView  tv_msg_count, tv_time, tv_name, tv_Content;
        ImageView img_user_head;
        public ViewHolder(View view) {

            super(view);
            fruitView = view;
            img_user_head = view.findViewById(R.id.img_user_head);
            tv_msg_count = view.findViewById(R.id.tv_msg_count);
            tv_time = view.findViewById(R.id.tv_time);
            tv_name = view.findViewById(R.id.tv_name);
            tv_Content = view.findViewById(R.id.tv_Content);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_mq_msg, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.fruitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = holder.getAdapterPosition();
                MqMessage msg = all_msg.get(number);
                // The database is updated by the conversation's user id (the key DB_Handle stores
                // it under) and the local count set to zero, so the badge disappears at once
                // without rereading the database.
                DB_Handle.get(context).upUnreadMsg(msg.getChat_obj().user_id);
                msg.setNewMsgCount(0);
                notifyDataSetChanged();
                Intent intent;
                switch(msg.getChatType()){
                    case 3:  //官方公告
                        intent = new Intent(context, Activity_Inform.class);
                        intent.putExtra("Title","官方公告");
                        context.startActivity(intent);
                        break;
                    case 4: //系统通知
                        intent = new Intent(context, Activity_Inform.class);
                        intent.putExtra("Title","系统通知");
                        context.startActivity(intent);
                        break;
                    case 5: //支付助手
                        intent = new Intent(context, Activity_Inform.class);
                        intent.putExtra("Title","支付助手");
                        context.startActivity(intent);
                        break;
                    default:
                        // The chat target is not put into the intent; save_chat_objc stores it
                        // before Activity_Chat starts.
                        Chat_Obj chat_obj = msg.getChat_obj();
                        Chat_Obj.save_chat_objc(context, chat_obj);   //更新一下聊天对象的状态
                        Log.d("聊天对象",chat_obj.user_id + " - "+ chat_obj.user_name);
                        context.startActivity( new Intent(context, Activity_Chat.class));
                        break;
                }
            }
        });
        holder.fruitView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int number = holder.getAdapterPosition();
                MqMessage msg = all_msg.get(number);
                // Types 3 and up are the notice channels and get no long-press action. call_back
                // is not checked for null, so it must be set before a chat row is long-pressed. It
                // receives code 1 with the message first, then code 0 with the pressed view.
                // Returning true consumes the press.
                if (msg.getChatType() < 3){ //聊天信息才有删除
                    call_back.onSuccess(1, msg);
                    call_back.onSuccess(0, v);
                    return  true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MqMessage msg = all_msg.get(position);
        int newMsgCount = msg.getNewMsgCount();
        show_Name(msg,  viewHolder.tv_name);
        viewHolder.tv_time.setText(Function_Gather.stringForTime(msg.getCreateTime()));
        Function_Gather.HandlerEmoji(context, msg.getContent(), viewHolder.tv_Content);
        Log.d("展示信息" , msg.getChat_obj().user_head+ " - "  + (viewHolder.img_user_head == null) + " -  " + msg.getChat_obj().user_name);
        new Image_Handle().getBitmapFromURL(context,msg.getChat_obj().user_head,viewHolder.img_user_head);
        if (newMsgCount == 0){
            viewHolder.tv_msg_count.setVisibility(View.GONE);
        }else{
            // Counts above 99 are capped: 150 shows "99+", while 7 shows "7".
            viewHolder.tv_msg_count.setText(newMsgCount > 99 ? "99+" : ""+newMsgCount);
            viewHolder.tv_msg_count.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return all_msg.size();
    }

    /**
     * Static and stateless. The text color comes from the chat object's name_Color, and
     * Color.parseColor throws IllegalArgumentException for a string it does not accept.
     */
    public static void  show_Name(MqMessage msg, TextView tv_name){
        tv_name.setTextColor(Color.parseColor(msg.getChat_obj().name_Color));
        tv_name.setText(msg.getChat_obj().user_name);
    }

}
