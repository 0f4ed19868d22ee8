/*
 * Holds the fields of one posted message and runs the user actions on it: liking, reporting,
 * refreshing, withdrawing, republishing, deleting and sticking. Each action builds a request map
 * tagged with an operation number and sends it through ApiClient to a MyAppliction.appUri
 * endpoint, showing the server message as a toast or popup. theme_handle and stick_theme first
 * show a dialog and only call send_handle once the user confirms or picks a duration. After a
 * change, Theme_Handle_Notice sends a THEME_HANDL broadcast carrying the action number, theme id
 * and like state, so other screens can update their own copy of the message.
 */
package com.example.qingzhou.Data_Model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Theme_Msg {
    @Getter@Setter private boolean close_comment=false;
    @Getter@Setter private String ThemeID="";//id
    @Getter@Setter private String VideoPath="";//视频路径
    @Getter@Setter private String city="";//城市
    @Getter@Setter private String Form="";//来源
    @Getter@Setter private String Linkman="";//联系人
    @Getter@Setter private String Titme="";//时间
    @Getter@Setter private int  FirmID=0;//公司id
    @Getter@Setter private String description="";//备注
    @Getter@Setter private String industry="鞋业";//行业
    @Getter@Setter private String LocationName="";//地址
    @Getter@Setter private long EndTimeC=0;
    @Getter@Setter private String taoLable="";
    @Getter@Setter private String firmIntro="";
    @Getter@Setter private int ImageCount=0;
    @Getter@Setter private int Stick=0;
    @Getter@Setter private String Stick_hint="";
    @Getter@Setter private String MessageForm="";
    @Getter@Setter private String province="";
    @Getter@Setter private String web="";
    @Getter@Setter private String UserID="";
    @Getter@Setter private int vip_lv=0;
    @Getter@Setter private long TitmeC=0;
    @Getter@Setter private String email="";
    @Getter@Setter private double lat=0;
    @Getter@Setter private double lon=0;
    @Getter@Setter private String user_neat_Name="";
    @Getter@Setter private String UserName="";
    @Getter@Setter private String FirmName="";
    @Getter@Setter private String mobile="";
    @Getter@Setter private String Title="";
    @Getter@Setter private int isVideo=0;
    @Getter@Setter private String pay="";
    /**
     * Set by send_handle after a successful stick request, to the current time plus Stick days in
     * milliseconds.
     */
    @Getter@Setter private long EndTitmeC=0;
    @Getter@Setter private int Audit=0;
    @Getter@Setter private int PraiseCount=0;
    @Getter@Setter private int video_width=0;
    @Getter@Setter private int video_hight=0;
    @Getter@Setter private String phone="";
    @Getter@Setter private String Content="";
    @Getter@Setter private String district="";
    @Getter@Setter private int isLocation=0;
    @Getter@Setter private int CommentCount=0;
    /**
     * Like state is kept as the string "0" or "1"; any value other than "0" counts as liked and
     * flips to "0".
     */
    @Getter@Setter private String IsPraise="0";
    @Getter@Setter private String Location="";
    @Getter@Setter private int GoldCount=0;
    @Getter@Setter private String handleMsg="";
    @Getter@Setter private String publicity="";
    @Getter@Setter private String VideoCoverPath="";
    @Getter@Setter private List<String> verify=new ArrayList<>();
    /**
     * Starts as an empty array, not null, so callers can read its length without a null check.
     */
    @Getter@Setter private String [] img_uri=new String [0];
    @Getter@Setter private String behavior="";
    @Getter@Setter private String head_uri="";
    @Getter@Setter private List<Camere_Media_Msg> sele_Media=new ArrayList<>();

    /**
     * The request asks for the opposite of the current like state; when if_save is false only the
     * request is sent, and the local state and broadcast stay unchanged.
     */
    public void Praise(final Context context,boolean if_save,int user_id){
        Map<String, Object> map = new HashMap<>();
        map.put("number", 4002);
        map.put("ThemeID",getThemeID());
        // Built from the state before the flip below, so the requested value and the new local
        // value agree: "0" sends "1", then the local value becomes "1".
        map.put("IsPraise",getIsPraise().equals("0")?"1":"0");
        map.put("IfSave",if_save);
        map.put("UserID",user_id);
        // No listener is passed here, and the local flip below does not depend on the request's
        // result.
        new ApiClient().requestNetHandle(context, MyAppliction.appUri.praise, map);
        Log.d("帖子点赞",getIsPraise());
        if(if_save){
            setIsPraise(getIsPraise().equals("0")?"1":"0");
            Log.d("帖子点赞2",getIsPraise());
            // Action number 2 tells receivers that the like state changed; the broadcast carries
            // the value after the flip.
            Theme_Handle_Notice(context,2);
        }
    }

    /**
     * Receivers tell actions apart by "number": 2 for likes, and send_handle's operation plus 10
     * for the others, such as 14 for a delete.
     */
    public void Theme_Handle_Notice(Context context,int number){
        Intent intent = new Intent(MyAppliction.THEME_HANDL);
        intent.putExtra("number",number);
        intent.putExtra("theme_id",getThemeID());
        intent.putExtra("IsPraise",getIsPraise());
        context.sendBroadcast(intent);
    }

    public void Report(final Context context, String report){
        // The reporter comes from MyAppliction.user_msg, while send_handle reads the user through
        // AppData.getUser.
        UserMessage user_msg=MyAppliction.user_msg;
        Map<String, Object> map = new HashMap<>();
        map.put("number", 4008);
        map.put("userID", user_msg.getId());
        map.put("Socket", user_msg.getSocket());
        map.put("ThemeID",getThemeID());
        map.put("report",report);
        new ApiClient().requestNetHandle(context, MyAppliction.appUri.report, map,new ResultListener(){
            public void onSuccess(Object object, String msg) {
                Function_Gather.Toast(context,msg);
            }
            public void onFailure(int code, String msg) {
                Function_Gather.PopupDownLoad(context,"失败",msg,"确定");
            }
        });
    }

    public void theme_handle(final Context context, final int num){
        String message="刷新后您的信息将会在服务器中置顶到最前面,相当于重新发布";
        String title="刷新信息";
        // Operations 2, 3 and 4 pick the withdraw, republish and delete texts; any other number
        // keeps the refresh text set above.
        switch (num){
            case 2:
                message="取消发布后您的信息将不会展示给其他用户,重新发布可继续展示,置顶信息不会清除置顶时间，重新发布后如果没到期，信息会继续置顶。";
                title="取消发布";
                break;
            case 3:
                message="重新发布后您的信息将会展示给平台所有用户查看，置顶信息如果没到期会继续处于置顶位置";
                title="重新发布";
                break;
            case 4:
                message="删除后您的信息将永久从服务器中删除且无法恢复,您确定要这么做吗......";
                title="删除信息";
                break;
        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        customBuilder.setMessage(message);
        customBuilder.setTitle(title);
        // Only the button labelled "确定" sends the operation, always with a stick time of 0; the
        // other button just closes the dialog.
        customBuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                send_handle(context,num,0);
                dialog.dismiss();
            }
        });
        customBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});
        customBuilder.create().show();
    }

    public void stick_theme(final Context context){
        // The dialog reports the chosen stick length as code; a value of zero or below does
        // nothing, and a positive one is stored in Stick before the request is sent as operation
        // 10.
        Call_Back call_back = new Call_Back() {
            @Override
            public void onSuccess(int code, Object msg) {
                Log.d("选择指定",code+"");
                if(code>0){
                    setStick(code);
                    send_handle(context,10,code);
                }
            }
        };
        CustomDialog.Theme_Sele_Stick sele_stick=new CustomDialog.Theme_Sele_Stick(context);
        sele_stick.call_back=call_back;
        sele_stick.create().show();
    }

    /**
     * Sends operation num for this ThemeID together with the current user's id and Socket;
     * stick_time matters only for operation 10 and is 0 from theme_handle.
     */
    public void send_handle(final Context context, final int num, int stick_time){
        UserMessage user=  AppData.getUser(context);
        Map<String, Object> map = new HashMap<>();
        map.put("number", 4003);
        map.put("TableName","a_qz_x_thememessage");
        map.put("HandleNumber",num);
        map.put("ThemeID",ThemeID);
        map.put("Socket",user.getSocket());
        map.put("user_id",user.getId());
        map.put("stick_time",stick_time);
        new ApiClient().requestNetHandle(context, MyAppliction.appUri.themeHandle, map,new ResultListener(){
            public void onSuccess(Object object, String msg) {
                // For example, with Stick=3 the end time becomes now plus 259200000 ms. A stick
                // result is shown as a popup, and other results as a toast.
                if(num==10){
                    // stick days to milliseconds, in long to avoid int overflow
                    setEndTitmeC(System.currentTimeMillis()+getStick()*24L*60*60*1000);
                    Function_Gather.PopupDownLoad(context,"提示",msg,"确定");
                }else{
                    Function_Gather.Toast(context,msg);
                }
                // Runs only on success, so a failed request leaves the other screens unchanged;
                // for example, a stick (10) broadcasts 20.
                Theme_Handle_Notice(context,num+10);
            }
            public void onFailure(int code, String msg) {
                Function_Gather.PopupDownLoad(context,"提示",msg,"确定");
            }
        });
    }
}
