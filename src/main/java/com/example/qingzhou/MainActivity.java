/*
 * Starts the app. It requests the server settings, then either shows the privacy view on first run
 * or logs in with stored credentials, and finally opens Activity_MainTabBar. The settings response
 * fills the shared MyAppliction.serVer_ini_data and saves the raw SaveJson through AppData. Every
 * failure opens a retry-or-exit dialog that can loop back into get_server_data. Screen size is
 * measured and handed to AppData while the request is still in flight.
 */
package com.example.qingzhou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Custom_View.Privacy_View;
import com.example.qingzhou.Data_Model.Phone_Msg;
import com.example.qingzhou.Data_Model.RabbitMQ_Ini_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.Pop_Hint_Wind;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity  {
    /**
     * Holds only the screen width and height that GetPhoneWidth fills in.
     */
    private Phone_Msg phone_msg = new Phone_Msg();
    private Context context;
    private Privacy_View privacy_View;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Function_Gather.SetZhangTai(this);
        // Runs once now, before any server settings are loaded, and runs again in get_server_data
        // after MyAppliction.serVer_ini_data has been replaced.
        MyAppliction.appUri.init_ask_port();
        privacy_View = (Privacy_View) findViewById(R.id.privacy_View);
        // Must be set before get_server_data and GetPhoneWidth below, because both pass context on
        // to ApiClient and AppData.
        context = this;
        // Agreeing continues to login. Declining ends the whole process with System.exit rather
        // than just finishing this activity.
        privacy_View.call_back = new Privacy_View.Callback() {
            @Override
            public void agree() {
                userLoading();
            }
            @Override
            public void no_agree() {
                System.exit(0);
            }
        };
        get_server_data();
        GetPhoneWidth();
    }
    /**
     * 通过Dm获取显示屏的长宽
     */
    public void GetPhoneWidth(){
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        phone_msg.setScreet_Width(dm2.widthPixels);
        phone_msg.setScreet_heigth(dm2.heightPixels);
        AppData.Server_Phone_Msg(context,phone_msg);
    }
    /**
     * 获取服务器ini
     */
    public void get_server_data(){
        Map<String, Object> map = new HashMap<>();
        map.put("Version", BuildConfig.VERSION_CODE);
        map.put("system", "Android");
        // Sends the build's VERSION_CODE (511) and the platform name. Either callback eventually
        // leads to userLoading or to the failure dialog.
        new ApiClient().requestNetHandle(context, MyAppliction.appUri.get_server_data, map, new ResultListener() {
            @Override
            public void onSuccess(Object response, String s) {
                try {
                    Log.d("服务器配置信息", response.toString() );
                    JSONObject obj = new JSONObject(response.toString());
                    // SaveJson is an embedded JSON string. It is parsed here and also stored
                    // verbatim in AppData.
                    String SaveJson = obj.getString("SaveJson");
                    // The RabbitMQ block is parsed separately and attached afterwards, because
                    // setRabbitMQ_ini_msg needs the SerVer_Ini_Data object created on the next
                    // line.
                    RabbitMQ_Ini_Msg rabbitMQ_ini_msg = JSON.parseObject(obj.getString("rabbitMQ_ini_msg"), RabbitMQ_Ini_Msg.class);
                    MyAppliction.serVer_ini_data = JSON.parseObject(SaveJson, SerVer_Ini_Data.class);
                    MyAppliction.serVer_ini_data.setRabbitMQ_ini_msg(rabbitMQ_ini_msg);
                    MyAppliction.appUri.init_ask_port();
                    AppData.save_Server_Ini(context, SaveJson);
                    String isOne = AppData.ReadData(context, "isOne");
                    // An empty isOne means the privacy view is shown, and login waits for its
                    // agree callback. Any other value skips straight to userLoading.
                    if (isOne.equals("")) {
                        privacy_View.setVisibility(View.VISIBLE);
                    } else {
                        userLoading();
                    }
                } catch (JSONException e) {
                    get_ini_failure("获取服务器数据失败,解析数据异常！- 3");
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                get_ini_failure(msg);
            }
        });
    }
    private void get_ini_failure(String msg){
        Pop_Hint_Wind pop_hint_wind = new Pop_Hint_Wind(MainActivity.this);
        pop_hint_wind.create();
        // Button index 1 is "重试" and issues a fresh request, which can open this dialog again on
        // another failure. Index 0 exits the process.
        pop_hint_wind.set_msg("提示", msg, new String[]{"取消", "重试"});
        pop_hint_wind.call_back = new Call_Back() {
            @Override
            public void onSuccess(int number, Object object) {
                if (number==1){
                    get_server_data();
                }else {
                    System.exit(0);
                }
            }
        };
    }

    /**
     * 用户登陆
     */
    public void userLoading(){
        String phone = AppData.ReadData(this,"Phome");
        String pasw = AppData.ReadData(this,"Password");
        // If either stored value is empty, login is skipped and the home screen opens as a guest.
        if (Function_Gather.isEmpty(phone)||Function_Gather.isEmpty(pasw)) {
            go_home();
        } else {
            MyAppliction.user_msg.user_longin(this, phone, pasw);
            // go_home runs for any callback number, so the home screen opens whether or not the
            // login succeeds.
            MyAppliction.user_msg.call_back = new Call_Back() {
                @Override
                public void onSuccess(int number, Object object) {
                    go_home();
                }
            };
        }
    }
    private void go_home(){
        startActivity(new Intent(this, Activity_MainTabBar.class));
        // Finishing removes this launch screen from the back stack, so Back from the home tab does
        // not return here.
        finish();
    }

}
