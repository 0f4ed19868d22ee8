/*
 * Login screen offering either phone number plus SMS verification code, or WeChat authorization.
 * The panel shown first depends on serVer_ini_data.isOpen_wx_login(). Requesting a code goes
 * through ApiClient, and only a successful reply starts a Handler-driven 60-second countdown on
 * the button. A phone login hands phone and code to MyAppliction.user_msg after registering
 * call_back, which toasts and either finishes the screen (type 1) or stays (type 2). onDestroy
 * pushes verify_time negative so the countdown loop stops at its next tick.
 */
package com.example.qingzhou.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class User_Login extends AppCompatActivity implements  View.OnClickListener{

    private LinearLayout Layout_UserLanding,layout_wx_login;
    private TextView tv_Accept_ys;
    private Button bt_get_verify,bt_login,bt_wx_login,bt_phone_login_1;
    private RelativeLayout layout_login,layout_wx_login_bt;
    private EditText et_phone,et_verify;
    private String Phone;
    private LinearLayout layout_yszc;
    private ImageView img_Select;
    /**
     * Toggled by layout_yszc; it must be true before bt_get_verify, bt_login or bt_wx_login do
     * anything.
     */
    private boolean accept_yszc = false;//协议勾选
    /**
     * Seconds elapsed in the countdown: 0 means idle, positive means counting, and a negative
     * value (set in onDestroy) ends the loop.
     */
    private int verify_time = 0;//获取验证码时间
    private boolean verify_send = false;//验证码请求中
    private Context context;

    //回调监听
    private Call_Back call_back= new Call_Back() {
        @Override
        public void onSuccess(int type, Object msg) {
            if(type == 1) {//登录成功
                String inf = (String) msg;
                Function_Gather.Toast(context,inf);
                finish();
            }else if(type == 2){
                String inf = (String) msg;
                Function_Gather.Toast(context,inf);
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        Function_Gather.SetZhangTai(this);
        Function_Gather.Set_Title(this,"用户登录");
        context = this;
        init_view();

        boolean open_wx_login = MyAppliction.serVer_ini_data.isOpen_wx_login();

        // When open_wx_login is true the WeChat panel shows and the phone form hides; INVISIBLE
        // keeps the hidden panel's layout space.
        Layout_UserLanding.setVisibility(open_wx_login ?View.INVISIBLE:View.VISIBLE);
        layout_wx_login.setVisibility(open_wx_login ?View.VISIBLE:View.INVISIBLE);


    }

    private void init_view() {
        layout_wx_login_bt = (RelativeLayout)findViewById(R.id.layout_wx_login_bt);
        layout_wx_login = (LinearLayout)findViewById(R.id.layout_wx_login);
        bt_phone_login_1 = (Button)findViewById(R.id.bt_phone_login_1);

        Layout_UserLanding = (LinearLayout)findViewById(R.id.Layout_UserLanding);
        bt_get_verify = (Button)findViewById(R.id.bt_get_verify);
        layout_yszc = (LinearLayout)findViewById(R.id.layout_yszc);
        et_phone = (EditText)findViewById(R.id.et_phone);
        img_Select = (ImageView)findViewById(R.id.img_Select);
        bt_login = (Button)findViewById(R.id.bt_login);
        bt_wx_login = (Button)findViewById(R.id.bt_wx_login);
        et_verify = (EditText)findViewById(R.id.et_verify);
        tv_Accept_ys = (TextView)findViewById(R.id.tv_Accept_ys);

        layout_login =(RelativeLayout) findViewById(R.id.layout_login);
        layout_login.setOnClickListener(this);
        bt_get_verify.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        et_phone.setOnClickListener(this);
        layout_yszc.setOnClickListener(this);
        bt_wx_login.setOnClickListener(this);
        bt_phone_login_1.setOnClickListener(this);
        layout_wx_login_bt.setOnClickListener(this);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_login://页面隐藏键盘
                InputMethodManager manager1 = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager1.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
                break;

            case R.id.bt_get_verify://获取验证码
                Phone = et_phone.getText().toString();
                if(!accept_yszc){
                    Function_Gather.Toast(this,"请勾选同意隐私政策和用户协议");
                    return;
                }
                // While a code request is waiting for its reply or a countdown runs, extra taps are
                // ignored, so no second request or second timer starts.
                if(verify_time>0||verify_send)break;
                // Only the length is checked: "1380013800" (10 characters) is rejected, while any
                // 11-character text is accepted.
                if (Phone.length() == 11) {
                    verify_time = 0;
                    get_verify();
                } else {
                    Function_Gather.Toast(context,"无效的电话号码");
                }
                break;

            case R.id.bt_phone_login_1://手机号登录
                Layout_UserLanding.setVisibility(View.VISIBLE);
                layout_wx_login.setVisibility(View.INVISIBLE);

                break;

            case R.id.layout_yszc://隐私政策勾选
                accept_yszc = !accept_yszc;
                img_Select.setBackgroundResource(accept_yszc? R.drawable.select_yes:R.drawable.select_no);

                break;

            case R.id.bt_login:
                if(!accept_yszc){
                    Function_Gather.Toast(this,"请勾选同意隐私政策和用户协议");
                    return;
                }
                Phone = et_phone.getText().toString();
                String Verify = et_verify.getText().toString();
                // A login needs exactly 11 characters of phone and at least 4 characters of code,
                // e.g. "1234".
                if (Phone.length() != 11) {
                    Function_Gather.Toast(context,"无效的手机号码");
                } else if(Verify.length()<4){
                    Function_Gather.Toast(context,"请输入验证码");
                }else {
                    // The callback is registered before user_longin so its result reaches this
                    // activity.
                    MyAppliction.user_msg.call_back = call_back;
                    MyAppliction.user_msg.user_longin(context,Phone,Verify);
                }
                Log.d("登录","123");
                break;
            case R.id.bt_wx_login://微信登录
                if(!accept_yszc){
                    Function_Gather.Toast(this,"请勾选同意隐私政策和用户协议");
                    return;
                }
                wx_login();
                break;
            case R.id.layout_wx_login_bt://微信登录
                wx_login();
                break;
        }

    }

    //微信登录
    public void wx_login(){
        // Registers call_back on the shared user_msg before sending the auth request, so results
        // reported through user_msg reach this screen.
        MyAppliction.user_msg.call_back = call_back;
        IWXAPI api;
        // The app id comes from the server init data; passing false skips the SDK's signature
        // check.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), MyAppliction.serVer_ini_data.getWX_APP_ID(), false);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for user-info authorization, and state is echoed back in the WeChat
        // response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }



    //获取验证码
    private void get_verify() {
        Phone = et_phone.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("PhoneNumber", Phone);
        map.put("City", "未知");
        map.put("UUID", "UUID");
        map.put("System", "Android");
        ApiClient apiClient = new ApiClient();
        verify_send = true;
        // The countdown starts only in onSuccess, so a failed request leaves the button usable
        // right away.
        apiClient.requestNetHandle(context,MyAppliction.appUri.getnote, map, new ResultListener() {
            @Override
            public void onSuccess(Object o, String msg) {
                verify_send = false;
                Function_Gather.Toast(context,msg);
                //开始计时
                start_time();
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                verify_send = false;
                Function_Gather.Toast(context,msg);
            }
        });
    }


    //获取验证码计时
    final Handler handler = new Handler();
    private void start_time() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the first run takes 0 to 1 and shows "59", then reschedules every second;
                // when the value reaches 60 the else branch restores the label and resets to 0.
                verify_time++;
                Log.d("获取验证码",""+verify_time);
                // The lower bound catches the -10 from onDestroy: the next tick gives -9, falls to
                // the else branch, resets to 0 and posts nothing more.
                if(verify_time<60&&verify_time>-1){
                    bt_get_verify.setText(""+(60-verify_time));
                    handler.postDelayed(this,1000);
                }else{
                    bt_get_verify.setText("获取验证码");
                    Log.d("获取验证码","结束"+verify_time);
                    verify_time = 0;
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tick already posted still runs once, but it lands in the else branch and ends the loop
        // instead of rescheduling.
        verify_time = -10;//结束计时
    }
}
