/*
 * Shows another user's profile page. It reads the target id, name and vip level from the launching
 * intent, styles the header from them, and lets theme_view load that user's content. The report
 * button opens an XCDropDownListView whose options depend on the viewer: private message,
 * blacklist and report for other users, plus two ban actions for viewers whose jibie is "10". A
 * ban choice first goes through a confirmation dialog in blocked, and only then does blocked_Ask
 * post it to the server. A scroll listener on theme_view's list shows the compact user bar once
 * the list has scrolled more than 400 pixels.
 */
package com.example.qingzhou.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//用户主页
public class Activity_User_Theme extends AppCompatActivity implements View.OnClickListener {

    private Theme_LIst_View theme_view;
    private TextView tv_User_Title;
    private LinearLayout layout_user;
    /**
     * Running sum of the list's vertical scroll offsets, compared against the 400 threshold in
     * MonitorListView.
     */
    private int Distace = 0;
    /**
     * Records whether layout_user is currently shown, so its visibility changes only when the
     * threshold is crossed, not on every scroll event.
     */
    private boolean isShowTitle = false;
    private Context mContext;
    private Button bt_UserTheme_exit;
    private Button  bt_report;
    private XCDropDownListView XCD_Distance;
    /**
     * Id of the profile owner; it decides whether the report button shows, which menu options
     * appear, and which user every action targets.
     */
    private int look_user_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_theme);
        Function_Gather.SetZhangTai(this);
        mContext = this;
        Intent intent = getIntent();
        UserMessage userMessage = new UserMessage();
        // Integer.parseInt throws NumberFormatException if the "UserID" extra is missing or not
        // numeric, so callers must pass the id as a decimal string.
        look_user_ID =   Integer.parseInt(  intent.getStringExtra("UserID") );
        int Vip_lv = intent.getIntExtra("vip_lv", 0);
        userMessage.setId( look_user_ID );
        userMessage.setName(intent.getStringExtra("UserName"));
        userMessage.setVip_Lv(Vip_lv);
         // InitLizeView must run before MonitorListView, because the listener is added to
         // theme_view, which is assigned here.
         InitLizeView(userMessage);
        MonitorListView();
    }

    public void InitLizeView(UserMessage userMessage) {
       UserMessage myuser = AppData.getUser( this );
        tv_User_Title = findViewById(R.id.tv_User_Title);
        tv_User_Title.setText(userMessage.getName());
        // Names of users with vip level 0 are black; any other level turns them red.
        tv_User_Title.setTextColor( Color.parseColor( userMessage.getVip_Lv() == 0 ? "#000000":"#FF0000"  ) );
        ImageView img_vip_lv = findViewById( R.id.img_vip_lv );
        img_vip_lv.setVisibility(  userMessage.getVip_Lv() == 0 ? View.GONE : View.VISIBLE );


        layout_user = findViewById(R.id.layout_user);
        UserMessage     user_me = AppData.getUser( mContext );

        bt_report  = findViewById(R.id.bt_report);

        theme_view = findViewById(R.id.theme_view);
        bt_report.setOnClickListener(this);
        bt_UserTheme_exit = findViewById( R.id.bt_UserTheme_exit );
        bt_UserTheme_exit.setOnClickListener(this);
        theme_view.start_user_data(look_user_ID);
        // A viewer with id 0, or the owner viewing their own page, gets no menu. XCD_Distance
        // stays null in that case, which is why the button that opens it is hidden.
        if( user_me.getId()==0   ||  user_me.getId() == look_user_ID   ){
            bt_report.setVisibility( View.INVISIBLE );
        }else {
            XCD_Distance = findViewById(R.id.XCD_Distance);
            XCD_Distance.editText.setVisibility( View.INVISIBLE );
            XCD_Distance.imageView.setVisibility( View.INVISIBLE );
            SerVer_Ini_Data  ser_ini = AppData.Read_Server_Ini(  mContext );
            ArrayList<String> data_list = new ArrayList<String>();

            // Private messaging is offered only to a logged-in viewer looking at someone else, and
            // only when the server settings enable it.
            if( myuser.getId() != look_user_ID &&  myuser.getId() >0 && ser_ini.isOpen_SX()    ){
            data_list.add("私信");
            }

            data_list.add("拉黑");
            data_list.add("举报");
            // Viewers whose jibie is "10" also get the two ban options, which map to blocked(1)
            // and blocked(2) below.
            if( user_me.getJibie().equals("10") ){
                data_list.add("封禁");
                data_list.add("封求职");
            }
            XCD_Distance.setItemsData(data_list);
            final Activity_User_Theme context = this;
            XCD_Distance.setiCallback(new XCDropDownListView.ICallback() {
                @Override
                public void callback(String msg, int flag) {
                    Log.d("搜索", msg);
                    // Options are matched by their displayed text, so these strings must equal the
                    // labels added to data_list.
                    if( msg.equals("拉黑") ){
                        MyAppliction.user_msg.Boloklist_ASK(mContext,look_user_ID );

                    }else if( msg.equals("举报") ){
                        Function_Gather.Toast(  mContext ,"举报成功" );
                    }else if( msg.equals("封禁") ){
                         blocked(1);
                    }else if( msg.equals("私信") ){

                        Chat_Obj chat_obj = new Chat_Obj();
                        // Takes the profile loaded by theme_view.themeScreen rather than the
                        // intent-built userMessage, which holds only the id, name and vip level.
                        UserMessage look_user = theme_view.themeScreen.getUserMessage();
                        chat_obj.user_id    = look_user.getId()+"";
                        chat_obj.user_name  = look_user.getName();
                        // Follows the header colour rule, but jibie "10" takes precedence: orange
                        // first, then red for vip users, otherwise black.
                        chat_obj.name_Color = look_user.getJibie().equals("10") ? "#ff6600" : ( look_user.getVip_Lv() > 0 ? "#FF0000" : "#000000"  );
                        chat_obj.user_head  =  look_user.getHead_uri();
                        // The chat target is handed over through Chat_Obj.save_chat_objc; the
                        // Activity_Chat intent itself carries no extras.
                        Chat_Obj.save_chat_objc( context,chat_obj );
                        context.startActivity( new Intent( context, Activity_Chat.class ) );

                    }else if( msg.equals("封求职") ){
                        blocked(2);
                    }
                }
            });
        }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bt_UserTheme_exit:
                finish();
                break;

            case R.id.bt_report:

      // Reached only when bt_report is visible, that is, when the else branch of InitLizeView has
      // created the menu.
      XCD_Distance.showPopWindow();

                break;
        }
    }

    //监听列表滑动，控制顶部用户栏显示
    public void MonitorListView() {

        // The listener only reacts to scroll deltas, so the total starts at 0 when the activity is
        // created.
        theme_view.recyc_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: scrolling down 250 and then 200 gives 450, so the bar appears;
                // scrolling back up 100 gives 350, so it hides. At exactly 400 neither branch runs
                // and the state stays unchanged.
                Distace += dy;
                if (Distace < 400 && isShowTitle) {
                    isShowTitle = false;
                    layout_user.setVisibility( View.INVISIBLE );
                } else if (Distace > 400 && !isShowTitle) {
                    isShowTitle = true;
                    layout_user.setVisibility( View.VISIBLE );
                }
            }
        });

    }

     //封禁确认：1 封禁账号，2 封禁求职功能

    public void  blocked( final int form ){

        // Form 1 means the account and form 2 the job-posting feature; any other value gets the
        // form-2 texts. The same form is passed unchanged to blocked_Ask.
        String msg_1 =form == 1 ?"确定要封禁对方账号吗？":"确定要封禁对方发布求职功能吗？";
        String title = form == 1 ?"账号封禁":"封禁求职功能";
        CustomDialog.Builder builder = new CustomDialog.Builder( mContext );

        builder.setMessage(msg_1 );
        builder.setTitle( title );


        // The negative button carries the confirm label and is the one that sends the request; the
        // positive button only cancels.
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        blocked_Ask( form  );

                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }


     //提交用户处理数据

    public void  blocked_Ask( final int  number ){
        // Sends the viewer's socket value as the admin credential, together with the target id and
        // the action number, to the user_handle endpoint. Both success and failure only toast the
        // server's message; nothing on the page is refreshed.
        UserMessage userMessage = AppData.getUser(  mContext );
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("Admini_socket", userMessage.getSocket() );
        map.put("handle_user_id", look_user_ID  );
        map.put("handle_number", number );

        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(  mContext , MyAppliction.appUri.user_handle ,map, new ResultListener() {

            @Override
            public void onSuccess(Object data, String msg) {
                 Function_Gather.Toast(  mContext,msg );

            }

            @Override
            public void onFailure(int code, String Msg) {
                Function_Gather.Toast(  mContext,Msg );
            }
        });

    }

}
