/*
 * Shows one post's comment list and lets the user post comments, delete comments and prefill an
 * @mention. The post's author can also switch commenting on or off. Adapter_Comment loads and
 * holds the comments in all_comment and reports taps through call_back. Input_View reports
 * submitted text the same way. The close_comment flag starts from the launching intent. It gates
 * posting, drives the open/close button text and the tv_close label, and changes only after the
 * server confirms.
 */
package com.example.qingzhou.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Adapter.Adapter_Comment;
import com.example.qingzhou.Custom_View.Input_View;
import com.example.qingzhou.Data_Model.Comment_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.Pop_Hint_Wind;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论详情
 */
public class Activity_Comment extends Activity implements View.OnClickListener {
    private RecyclerView list_view;
    private Adapter_Comment adapter;
    private String theme_id;
    private Context context;
    private Input_View input_view;
    private TextView tv_top_view,tv_com_count,tv_close;
    private Button bt_close,bt_open;
    /**
     * Local copy of the post's closed-comments state. It is read when posting and is flipped only
     * after open_comment succeeds.
     */
    private boolean close_comment = false;
    /**
     * Defaults to 0 when the intent lacks the extra. That value decides whether bt_open is visible
     * in init_view.
     */
    private int theme_user_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Function_Gather.SetZhangTai(this);
        context = this;
        Intent intent = getIntent();
        theme_user_id = intent.getIntExtra("theme_user_id",0);
        // The extra key is "theme_ID" with a capital ID, unlike the other keys.
        theme_id = intent.getStringExtra("theme_ID");
        int com_count = intent.getIntExtra("comment_count",0);
        close_comment = intent.getBooleanExtra("close_comment",false);
        // Must run before tv_com_count is used on the next line, because init_view is what assigns
        // it.
        init_view();
        tv_com_count.setText("共"+com_count+"条评论");
        adapter = new Adapter_Comment(this);
        // The adapter needs the post id before get_comment is called below.
        adapter.theme_ID = theme_id;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        list_view.setLayoutManager(layoutManager);
        list_view.setAdapter(adapter);
        adapter.get_comment();
        adapter.call_back = new Call_Back() {
            @Override
            public void onSuccess(int number, Object object) {
                // Number 1 carries a user name to mention. For name "abc" and existing text "hi",
                // the box becomes "@abc hi".
                if (number==1){
                    input_view.et_message.setText("@"+ (String) object +" "+
                            input_view.et_message.getText().toString());
                }else if (number==2){
                    // Number 2 carries a position in adapter.all_comment. The entry is looked up
                    // now and passed to dele_comment, which removes it by object rather than by
                    // index.
                    int count = (int) object;
                    Comment_Msg comment_msg = adapter.all_comment.get(count);
                    dele_comment(comment_msg);
                }
            }
        };
    }

    /**
     * 初始化视图控件
     */
    private void init_view() {
        Log.d("帖子用户ID", theme_user_id +" - " );
        tv_close = findViewById(R.id.tv_close);
        bt_close = findViewById(R.id.bt_close);
        tv_close.setVisibility(close_comment?View.VISIBLE:View.GONE);
        UserMessage user_msg = MyAppliction.user_msg;
        bt_open = findViewById(R.id.bt_open);
        // Only the post's author sees the toggle button. INVISIBLE still keeps its space in the
        // layout.
        bt_open.setVisibility(user_msg.getId()!=theme_user_id?View.INVISIBLE:View.VISIBLE);
        // The label names the action to take, so a closed post shows "开启评论" (open).
        bt_open.setText(close_comment?"开启评论":"关闭评论");
        tv_top_view = (TextView) findViewById(R.id.tv_top_view);
        tv_com_count = (TextView) findViewById(R.id.tv_com_count);
        tv_top_view.setOnClickListener(this);
        bt_open.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        list_view = findViewById(R.id.list_view);
        input_view = (Input_View) findViewById(R.id.input_view);
        input_view.call_back = new Call_Back() {
            @Override
            public void onSuccess(int number, Object object) {
                if (number==1){
                    // Posting is blocked locally while close_comment is true, so no request is
                    // made.
                    if (close_comment){
                        Function_Gather.Pop_Hint(context,"发布评论失败，作者关闭了评论功能...");
                    }else {
                        String text = (String) object;
                        send_comment(text);
                    }
                }
            }
        };
    }

    /**
     * 发布评论
     */
    public void send_comment(String str) {
        UserMessage user_msg = MyAppliction.user_msg;
        // One timestamp feeds both titmeC and the formatted titme, so the local row and the
        // request carry the same time.
        final long Timec = System.currentTimeMillis();
        Comment_Msg comment_msg = new Comment_Msg();
        comment_msg.setTitmeC(Timec);
        comment_msg.setThemeid(theme_id);
        comment_msg.setAituserid(0);
        comment_msg.setAitUserName("");
        comment_msg.setUserID(user_msg.getId());
        comment_msg.setUsername(user_msg.getName());
        comment_msg.setName(user_msg.getName());
        comment_msg.setUser_head_uri(user_msg.getHead_uri());
        comment_msg.setTitme(Function_Gather.timeCtoTime(Timec));
        comment_msg.setContent(str);
        // The new comment is inserted at the top and shown before the request is sent. onSuccess
        // reloads the list so the row carries the server's comment id; onFailure takes the row out
        // again and shows a toast.
        adapter.all_comment.add(0,comment_msg);
        adapter.notifyDataSetChanged();
        Map<String, Object> map = new HashMap<>();
        map.put("titmeC",Timec);
        // Post id, user id and name are each sent under two key spellings with the same value.
        map.put("themeid",theme_id);
        map.put("themeID",theme_id);
        map.put("name",user_msg.getName());
        map.put("username",user_msg.getName());
        map.put("user_head_uri",user_msg.getHead_uri());
        map.put("user_id",user_msg.getId());
        map.put("userID",user_msg.getId());
        // The Socket value from the logged-in user goes with each request here, as in dele_comment
        // and open_comment.
        map.put("Socket",user_msg.getSocket());
        map.put("aitUserID",0);
        map.put("aitUserName","");
        map.put("titme",comment_msg.getTitme());
        map.put("content",str);
        new ApiClient().requestNetHandle(this, MyAppliction.appUri.issueComment, map, new ResultListener() {
            @Override
            public void onSuccess(Object response, String s) {
                Log.d("发布评论", s);
                Function_Gather.Toast(context , s );
                adapter.all_comment.clear();
                adapter.get_comment();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("发布评论", code + " - " + msg);
                Function_Gather.Toast(context , msg );
                adapter.all_comment.remove(comment_msg);
                adapter.notifyDataSetChanged();
            }
        });
    }
    public void dele_comment(Comment_Msg comment_msg){
        Pop_Hint_Wind pop_hint_wind = new Pop_Hint_Wind(context);
        pop_hint_wind.create();
        // Button index 1 is "删除". Any other button closes the dialog without a request.
        pop_hint_wind.set_msg("删除评论", "确定要删除这条评论吗？", new String[]{"取消","删除"});
        pop_hint_wind.call_back = new Call_Back() {
            @Override
            public void onSuccess(int number, Object object) {
                if (number == 1) {
                    UserMessage user_msg = MyAppliction.user_msg;
                    Map<String, Object> map = new HashMap<>();
                    map.put("themeID", theme_id);
                    map.put("user_id", user_msg.getId());
                    map.put("Socket", user_msg.getSocket());
                    map.put("id", comment_msg.getId());
                    new ApiClient().requestNetHandle(context, MyAppliction.appUri.deleteComment, map, new ResultListener() {
                        @Override
                        public void onSuccess(Object response, String s) {
                            Log.d("删除评论", "成功");
                            // Removes the entry matching comment_msg, and only after the server
                            // reports success.
                            adapter.all_comment.remove(comment_msg);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.d("发布评论", code + " - " + msg);
                            Function_Gather.Toast(context, msg);
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The top bar view and the close button both leave the screen.
        if (id == R.id.tv_top_view || id == R.id.bt_close) {//finsh
            finish();
        } else if (id == R.id.bt_open) {//开启或关闭评论
            open_comment();
        }
    }

    /**
     * 开启或关闭评论
     */
    public void open_comment(){
        UserMessage user_msg = MyAppliction.user_msg;
        Map<String, Object> map = new HashMap<>();
        // Requests the opposite of the current state. For example, while close_comment is false
        // this sends true, and on success the button changes to "开启评论" and tv_close becomes
        // visible.
        map.put("close_comment", !close_comment);
        map.put("theme_id",theme_id);
        map.put("user_id",user_msg.getId());
        map.put("Socket", user_msg.getSocket());
        new ApiClient().requestNetHandle(Activity_Comment.this, MyAppliction.appUri.close_comment, map, new ResultListener() {
            @Override
            public void onSuccess(Object response, String s) {
                Function_Gather.Toast(context,s);
                close_comment = !close_comment;
                bt_open.setText(close_comment?"开启评论":"关闭评论");
                tv_close.setVisibility(close_comment?View.VISIBLE:View.GONE);
                // Broadcasts the new state under MyAppliction.THEME_HANDL with number 30 and the
                // post id, so any receiver of that action can update that post.
                Intent intent = new Intent(MyAppliction.THEME_HANDL);
                intent.putExtra("number",30);
                intent.putExtra("theme_id",theme_id);
                intent.putExtra("close_comment",close_comment);
                context.sendBroadcast(intent);
            }

            @Override
            public void onFailure(int code, String msg) {
                Function_Gather.Toast(context,msg);
            }
        });
    }
}
