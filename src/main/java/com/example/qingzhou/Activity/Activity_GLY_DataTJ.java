/*
 * Fetches today's app statistics from the server and shows them as one block of text. The request
 * runs on create and again on each refresh press, and each result replaces the text.
 */
package com.example.qingzhou.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_GLY_DataTJ extends AppCompatActivity {
    private TextView tv_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gly_data_tj);
        Function_Gather.SetZhangTai(this);
        Function_Gather.Set_Title(this,"轻舟数据统计");
        tv_data = findViewById(R.id.tv_data);
        GetData();
        Button bt_refresh = findViewById(R.id.bt_refresh);
        bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetData();
            }
        });
    }
    /**
     * Each call sends a new request. A response that fails to parse leaves the previous text in
     * place.
     */
    public void GetData(){

        UserMessage userMessage = MyAppliction.user_msg;
        // Captured once per request, so the date shown matches the date that was sent.
        final String Time = Function_Gather.getSystemTime("yyyy-MM-dd");
        Map<String, Object> map = new HashMap<>();
        // Sends request code 3004 to get_user_data, together with the date and the user's socket
        // value under the key "Sokent".
        map.put("number", 3004);
        map.put("Time", Time);
        map.put("Sokent", userMessage.getSocket());
        // Uses the application context, so this request does not hold a reference to the activity.
        new ApiClient().requestNetHandle(this.getApplicationContext(), MyAppliction.appUri.get_user_data, map, new ResultListener() {
            @Override
            public void onSuccess(Object response, String s) {
                Log.d("数据",response.toString());
                try {
                    // The response is read as a JSON object. A missing field throws JSONException,
                    // which is only printed, so tv_data stays unchanged.
                    JSONObject JObj = new JSONObject(response.toString());
                    String text = "轻舟APP每日数据统计";
                    text += "\n\n";
                    text+=Time;
                    text+="\n\n";
                    text+="注册用户总数："+JObj.getString("UserCount");
                    text+="\n\n";
                    text+="今日注册用户："+JObj.getString("LoginCount");
                    text+="\n\n";
                    text+="今日登录用户："+JObj.getString("EnterCount");
                    text+="\n\n";
                    text+="今日发布信息："+JObj.getString("ThemeCount");
                    text+="\n\n";
                    text+="今日数据访问："+JObj.getString("VisitCount");
                    text+="\n\n";
                    text+="未注册用户访问："+JObj.getString("WZCEnterCount");
                    text+="\n\n";
                    // ".00" is appended as literal text, so a value of "120" is shown as "120.00".
                    text+="今日收入："+JObj.getString("all_pay")+".00";
                    text+="\n\n";
                    text+="微信收入："+JObj.getString("wxPay")+".00";
                    text+="\n\n";
                    text+="支付宝收入："+JObj.getString("aliPay")+".00";
                    tv_data.setText(text);
                    Log.d("数据",text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only a toast is shown. The previous statistics stay on screen.
                Function_Gather.Toast(getApplicationContext(),"获取数据失败");
            }
        });
    }
}
