/*
 * Shows a theme's comments in a RecyclerView, with one extra footer row that drives paging and
 * retry. get_comment fetches the next page, using the current list size as the offset, and appends
 * the results. The footer's bind and its retry callback both call get_comment, and the three
 * data_start flags keep them in step. A comment row shows either a system message with a
 * highlighted name or a normal comment with avatar, time and delete button. Long-presses and
 * delete taps go to call_back with codes 1 and 2.
 */
package com.example.qingzhou.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.NoData_Hint_View;
import com.example.qingzhou.Data_Model.Comment_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.example.qingzhou.Tool.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_Comment extends RecyclerView.Adapter{

    private Context context;
    public List<Comment_Msg> all_comment = new ArrayList<>();

    public String theme_ID = "";
    UserMessage user_msg = MyAppliction.user_msg;
    /**
     * Shared with the footer view: index 0 means the last page had fewer than 10 items, index 1
     * means the last request failed, and index 2 means a request is in flight. Automatic loading
     * happens only while all three are false.
     */
    private boolean[] data_start = {false,false,false};
    public Call_Back call_back;

    public Adapter_Comment(Context context) {
        this.context = context ;
    }

    /**
     * Sets the in-flight flag before sending, so a footer rebind during the request does not start
     * a second one.
     */
    public void get_comment(){
        data_start[0] = false;
        data_start[1] = false;
        data_start[2] = true;
        Map<String, Object> map = new HashMap<String, Object>();
        // The current count serves as the offset, so with 10 comments loaded the request asks for
        // the page after those 10.
        map.put("commentCount",all_comment.size());
        map.put("themeid",theme_ID);
        map.put("user_id",user_msg.getId());
        new ApiClient().requestNetHandle(context, MyAppliction.appUri.getComment, map, new ResultListener() {
            @Override
            public void onSuccess(Object obj, String result) {
                List<Comment_Msg> get_all_comment = JSON.parseArray(obj.toString(), Comment_Msg.class);
                // A page shorter than 10 ends paging. For example, 4 results set index 0, and the
                // footer stops fetching.
                data_start[0] = get_all_comment.size() < 10 ;
                if (get_all_comment.size() > 0){
                    all_comment.addAll(get_all_comment);
                }
                Log.d("获取评论信息",obj.toString());
                Log.d("获取评论信息",""+get_all_comment.size());
                notifyDataSetChanged();
                // Cleared on success only. After a full page all flags are false again, so the
                // next footer bind fetches the following page.
                data_start[2] = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The in-flight flag stays set, so onBindViewHolder will not refetch on its own.
                // Another attempt comes only from the footer's retry callback.
                data_start[1] = true;
                notifyDataSetChanged();
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View fruitView;
        TextView tv_user_name,tv_delete,tv_time,tv_content,tv_system,tv_shield;
        ImageView img_head;
        NoData_Hint_View no_data_view;
        LinearLayout layout_coment;
        public ViewHolder(View view) {

            super(view);
            fruitView = view;
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_delete = view.findViewById(R.id.tv_delete);
            tv_time = view.findViewById(R.id.tv_time);
            no_data_view = view.findViewById(R.id.no_data_view);
            img_head = view.findViewById(R.id.img_head);
            tv_system = view.findViewById(R.id.tv_system);
            layout_coment = view.findViewById(R.id.layout_coment);
            tv_shield = view.findViewById(R.id.tv_shield);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        //可以根据viewType的类型来区分不同的item布局
        if (viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_comment, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_no_data_handle, parent, false);
        }
        ViewHolder holder = new ViewHolder(view);
        if (viewType == 0){
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.fruitView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (call_back != null){
                        // getAdapterPosition can index all_comment directly because the footer is
                        // always the last position and never gets this listener.
                        Comment_Msg msg = all_comment.get(holder.getAdapterPosition());
                        // Long-pressing someone else's comment reports code 1 with the author's
                        // name; long-pressing your own reports nothing. Returning false leaves the
                        // event unconsumed.
                        if (msg.getUserID() != MyAppliction.user_msg.getId()){
                            call_back.onSuccess(1,msg.getName());
                        }
                    }
                    return false;
                }
            });
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (call_back != null){
                        // Code 2 carries only the adapter position; the removal itself is left to
                        // whoever set call_back.
                        call_back.onSuccess(2,holder.getAdapterPosition());
                    }
                }
            });
            holder.img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comment_Msg msg = all_comment.get(holder.getAdapterPosition());
                    Intent intent = new Intent(context, Activity_User_Theme.class);
                    // The user id is passed twice: as a String under UserID and in its original
                    // type under look_user.
                    intent.putExtra("UserID",""+msg.getUserID());
                    intent.putExtra("look_user",msg.getUserID());
                    intent.putExtra("UserName",msg.getName());
                    context.startActivity(intent);
                }
            });
        }else {
            holder.no_data_view.call_back = new Call_Back() {
                @Override
                public void onSuccess(int button_type, Object obj) {
                    // get_comment sets the in-flight flag before returning, so the view is handed
                    // the loading state at once.
                    get_comment();
                    holder.no_data_view.set_data_start(data_start);
                }
            };
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        //根据position，相应的处理
        if (position == all_comment.size()){
            return 1 ;
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position < all_comment.size()) {
            Comment_Msg  msg = all_comment.get(position);
            Log.d("展示评论信息" , msg.getUserID() + " - "+ msg.getContent() + " - " + msg.getShield());
            // Comments whose author id is 1 are shown as system messages in tv_system instead of
            // the normal layout.
            if (msg.getUserID() == 1){
                viewHolder.tv_system.setVisibility(View.VISIBLE);
                viewHolder.layout_coment.setVisibility(View.GONE);
                showSystemMsg(viewHolder, msg);
            }else{
                // tv_shield is updated only when the user's getJibie value is "10". For other
                // users it keeps whatever visibility the layout or a recycled row gave it.
                if (user_msg.getJibie().equals("10")){
                    viewHolder.tv_shield.setVisibility(msg.getShield() == 0 ? View.GONE : View.VISIBLE);
                }
                viewHolder.tv_system.setVisibility(View.GONE);
                viewHolder.layout_coment.setVisibility(View.VISIBLE);
                viewHolder.tv_user_name.setText( msg.getName());
                viewHolder.tv_time.setText(Function_Gather.stringForTime(msg.getTitmeC()));
                // Only the author of a comment sees its delete button.
                viewHolder.tv_delete.setVisibility(msg.getUserID() == MyAppliction.user_msg.getId() ? View.VISIBLE : View.GONE);
                Function_Gather.HandlerEmoji(context, msg.getContent(), viewHolder.tv_content);
                // The avatar URL is the server's save-site prefix joined to the comment's relative
                // head path.
                String headUri = MyAppliction.serVer_ini_data.getSaveSite()  + msg.getUser_head_uri();
                new Image_Handle().getBitmapFromURL(context,headUri,viewHolder.img_head);
            }
        }else {
            viewHolder.no_data_view.set_data_start(data_start);
            // Fetches only when no flag is set. That happens on the first bind of an empty list,
            // and after each full page once the footer scrolls into view.
            if (!data_start[0] && !data_start[1] && !data_start[2]) {
                get_comment();
            }
        }
    }


    @Override
    public int getItemCount() {
        return all_comment.size() + 1 ;
    }

    public void showSystemMsg(ViewHolder viewHolder, Comment_Msg msg){
        final TextView commentContent = viewHolder.tv_system;
        String userName = msg.getAitUserName();
        final SpannableString spannableString =  Function_Gather.HandlerEmoji(context, msg.getContent(), commentContent, userName);

        // The span covers the first userName.length() characters, so the orange, non-underlined
        // highlight falls on the name only when the text from HandlerEmoji starts with it. Its
        // click does nothing.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#fe8f00")); //设置文字颜色
                ds.setUnderlineText(false);
            }
        },0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A ClickableSpan in a TextView receives touches only when LinkMovementMethod is set.
        commentContent.setMovementMethod(LinkMovementMethod.getInstance());
        commentContent.setText(spannableString);
    }
}
