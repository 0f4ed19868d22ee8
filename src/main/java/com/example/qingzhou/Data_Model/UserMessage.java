/*
 * Holds a user's profile and account fields, serialized with fastjson and given Lombok accessors,
 * and sends three requests through ApiClient: login, profile upload and a blacklist request. Login
 * parses the response into a new UserMessage that replaces the global MyAppliction.user_msg,
 * stores phone and password through AppData, broadcasts LOG_IN_OK with number 1, then persists the
 * user. Outcomes go to the optional call_back, whose onSuccess carries a status code for both
 * success and failure.
 */
package com.example.qingzhou.Data_Model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class UserMessage {
    private   int id=0;

    private  String Name="";

    private  String age="";

    private  String qianming="";

    private   String Datum="";   //账号审核第二级提交的相关资料

    private   String VerificationEdit="" ;  //登陆密码

    private    String Phone="";    //手机号码

    private   int Gold=0;

    private   String Jibie="";   //等级

    private   String socket="";   //socket验证

    private String RealName="";  //实际姓名

    private   String InviteID="";  //推荐用户ID

    private   int Integral=0;   //邀请用户积分
    private   String Occupation="";  //职业

    public   int InformMsgCount=0; //看到的通知消息长度信息

    private String head_uri;//头像地址

    private int vip_Lv=0;///VIP等级0是普通账号用户，1是VIP用户1

    private long finish_time=0;//VIP 过期时间

    public transient Call_Back call_back;   // transient: not written with the stored user (save_user_data)



    public void user_longin(Context context,String phone,String psd ){



        // The stored password is a 16-character random string unless psd is longer than 4
        // characters, in which case psd itself is kept; for example "abc" gets a random value and
        // "abcdef" stays "abcdef".
        String random_psd= Function_Gather.getRandomString(16);
        if(psd.length()>4)
            random_psd=psd;


        Map<String, Object> data  = new HashMap<>();

        data.put("PhoneNumber", phone);
        data.put("Password", psd);
        data.put("RandomPassword", random_psd);
        data.put("City", "安卓");
        data.put("UUID", "UUID");
        data.put("AndroidID", "Android");
        data.put("YQM", "Android");
        data.put("System", "Android");
        data.put("audit", MyAppliction.serVer_ini_data.isAudit());
        Log.d("登录成功",  phone);

        // random_psd is reassigned above, so the anonymous listener needs this effectively final
        // copy.
        String final_random_psd = random_psd;

        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.login, data, new ResultListener() {
            @Override
            public void onSuccess(Object data, String message) {

                Log.d("登录成功",  phone);

                // The parsed object replaces the global user, but the callbacks below still use
                // this instance's call_back, which stays out of serialization because it is
                // transient.
                MyAppliction.user_msg =JSON.parseObject(data.toString(), UserMessage.class);


                AppData.SaveData(context,"Phome",phone);
                AppData.SaveData(context,"Password",final_random_psd);
                Intent intent = new Intent(MyAppliction.LOG_IN_OK);  //发送广播
                intent.putExtra("number",1);
                context.sendBroadcast(intent);

                // Runs only after the global user has been replaced and the login broadcast sent.
                AppData.save_user_data(context);


                if(call_back!=null)
                    call_back.onSuccess(1,"登录成功");


            }

            @Override
            public void onFailure(int code, String message) {
                // Failure is also reported through onSuccess, with code 2; callers tell the
                // outcomes apart by the first argument.
                if(call_back!=null)
                    call_back.onSuccess(2,message);

            }
        });
    }
    /**
     * Uploads the current profile fields with the fixed number 2012. On success it persists the
     * user, broadcasts LOG_IN_OK with number 3 and the server message, and reports 1 to call_back;
     * on failure it reports -1.
     */
    public  void up_user_msg(Context context){

        Log.d("上传微信头像 - 更新用户资料", head_uri + "");
        Map<String, Object> data  = new HashMap<>();

        data.put("number", 2012);
        data.put("Name", Name);
        data.put("age", age);
        data.put("UserQianM", qianming);
        data.put("UserID", id);
        data.put("Socket", socket);
        data.put("head_uri", head_uri);
        data.put("Occupation", Occupation);

        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.up_user_data, data, new ResultListener() {
            @Override
            public void onSuccess(Object data, String message) {
                AppData.save_user_data(context);   // the tab bar's onStart reloads the stored user
                Intent intent = new Intent(MyAppliction.LOG_IN_OK);  //发送广播
                intent.putExtra("number",3);
                intent.putExtra("msg",message);
                context.sendBroadcast(intent);

                Log.d("上传微信头像 - 更新用户资料", "修改资料成功");

                if(call_back!=null){
                    Log.d("上传微信头像 - 更新用户资料", "毁掉");
                    call_back.onSuccess(1,"修改资料成功");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d("上传微信头像 - 更新用户资料-失败", message);
                if(call_back!=null)
                    call_back.onSuccess(-1,"修改资料失败："+message);
            }
        });
    }

    /**
     * Takes the id and socket of the requesting user from AppData.getUser, not from this instance,
     * while user_id is the user being targeted. Both outcomes show the server message as a toast,
     * and success also broadcasts THEME_HANDL with number 3 and that user_id.
     */
    public void  Boloklist_ASK(Context context,int user_id){

        UserMessage user_msg= AppData.getUser(context);

        Map<String, Object> data  = new HashMap<>();

        data.put("user_id",user_msg.getId());
        data.put("user_socket",user_msg.getSocket());
        data.put("black_user_id",user_id);
        data.put("remove","1");

        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.boloklist, data, new ResultListener() {
            @Override
            public void onSuccess(Object data, String message) {

                Function_Gather.Toast(context,message);

                Intent intent = new Intent(MyAppliction.THEME_HANDL);  //发送广播
                intent.putExtra("number",3);
                intent.putExtra("user_id",user_id);
                context.sendBroadcast(intent);

            }
            @Override
            public void onFailure(int code, String message) {

                Function_Gather.Toast(context,message);

            }
        });
    }
}
