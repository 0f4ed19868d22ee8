/*
 * Maps a numeric menu code to an app action: function_handle reads function_num and then starts a
 * screen, shows a confirmation dialog or sends a network request, all through the caller's
 * Context. Most branches read the server configuration in MyAppliction.serVer_ini_data, so it must
 * be loaded before a code is handled, and examine_up replaces it with a fresh copy. Codes 200 to
 * 219 go to Get_Issue_INI, which sends Title to the server and opens the upload screen only when
 * State is "1". Sharing builds a WeChat SDK request from the share settings. Logging out clears
 * the stored login, finishes the activity and broadcasts the change after a short delay.
 */
package com.example.qingzhou.Data_Model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_Chat;
import com.example.qingzhou.Activity.Activity_GLY_DataTJ;
import com.example.qingzhou.Activity.Activity_SystemSet;
import com.example.qingzhou.Activity.Activity_Theme_Uploading;
import com.example.qingzhou.Activity.Activity_TopUP;
import com.example.qingzhou.Activity.Activity_UserMeans;
import com.example.qingzhou.Activity.Activity_User_Theme;
import com.example.qingzhou.Activity.Activity_WEB;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Activity.User_Login;
import com.example.qingzhou.BuildConfig;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.CustomDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.json.JSONException;
import org.json.JSONObject;

// 功能选择类
@Data
public class Function_Sele {
    /**
     * Menu text; also sent as MessageForm when a code from 200 to 219 requests the posting
     * settings.
     */
    private String Title;
    private String ico;
    /**
     * Chooses the action in function_handle; the default 0 matches no case, so it only shows the
     * not-open toast.
     */
    private int function_num = 0;
    /**
     * Codes 200 to 219 return early to Get_Issue_INI, before the log line and the switch. Any code
     * without a case falls to default and shows a toast; for example 9 or 15 gives "功能暂未开放".
     */
    public  void  function_handle(Context context){
        // Read once up front; cases 6, 7, 8, 11, 12, 13 and 100 call methods on it, so a null
        // configuration throws in those branches.
        SerVer_Ini_Data serVer_ini_data = MyAppliction.serVer_ini_data;

        // Half-open range, so 219 is handled here while 220 reaches the switch and falls to
        // default.
        if (function_num>=200 && function_num<220){
            Get_Issue_INI(context);
            return;
        }
        Log.d("功能操作",""+function_num);
        switch (function_num){
            case  1: // 金币充值
                context.startActivity(new Intent(context, Activity_TopUP.class));
                break;

            case  2: //我的钱包
                context.startActivity(new Intent(context, Activity_UserMeans.class));
                break;

            case  3: // 我的帖子
                // The id is turned into a string so both extras are Strings.
                UserMessage u_msg =   MyAppliction.user_msg   ;
                Intent intent = new Intent(context, Activity_User_Theme.class);
                intent.putExtra("UserName", u_msg.getName());
                intent.putExtra("UserID", ""+u_msg.getId());
                context.startActivity(intent);
                break;

            case  4:// 检查更新
                examine_up(context);
                break;

            case  5:// 分享
                ShareWe(context);
                break;

            case  6:// 关于我们
                Intent about_intent = new Intent(context, Activity_SystemSet.class);
                about_intent.putExtra("title", "关于我们");
                // Settings are serialized with fastjson2 and passed as a JSON string under the key
                // function; cases 7 and 100 use the same key with other settings.
                about_intent.putExtra("function",JSON.toJSONString(serVer_ini_data.getAboutUS()));
                context.startActivity(about_intent);
                break;

            case  7:// 其他设置
                Intent else_set_intent = new Intent(context, Activity_SystemSet.class);
                else_set_intent.putExtra("title", "其他设置");
                else_set_intent.putExtra("function",JSON.toJSONString(serVer_ini_data.getElse_Set()));
                context.startActivity(else_set_intent);
                break;


            case  8:// 客服
                // Form 1 keeps service chat inside the app: the service chat object is saved
                // before the chat screen starts. Any other form calls Call_VX_service.
                if (serVer_ini_data.getService_msg().getForm()==1) {
                    Chat_Obj.save_chat_objc(context, serVer_ini_data.getService_msg().getChat_obj());
                    context.startActivity(new Intent(context, Activity_Chat.class));
                }else {
                    Call_VX_service();
                }
                break;


            case  10:// 清除缓存
                // Clears cache and databases right away, with no confirmation dialog.
                AppData.cleanInternalCache(context);
                AppData.cleanDatabases(context);
                Function_Gather.Toast(context,"清除完成");
                break;



            case  11:// 用户协议
                // The URI comes from the server configuration and goes to Activity_WEB under
                // WebSit with a fixed title; cases 12 and 13 follow the same pattern.
                String userDeal = serVer_ini_data.getUser_deal_uri();
                Intent deal_intent = new Intent(context, Activity_WEB.class);
                deal_intent.putExtra("Title","用户协议");
                deal_intent.putExtra("WebSit",userDeal);
                context.startActivity(deal_intent);
                break;

            case  12:// 隐私政策
                String privacyUri = serVer_ini_data.getPrivacy_uri();
                Intent privacy_intent = new Intent(context, Activity_WEB.class);
                privacy_intent.putExtra("Title","隐私政策");
                privacy_intent.putExtra("WebSit",privacyUri);
                context.startActivity(privacy_intent);
                break;

            case  13:// 联系我们
                String contactUri = serVer_ini_data.getContact_uri();
                Intent contact_intent = new Intent(context, Activity_WEB.class);
                contact_intent.putExtra("Title","联系我们");
                contact_intent.putExtra("WebSit",contactUri);
                context.startActivity(contact_intent);
                break;

            case  102:// 号码拉黑
                new CustomDialog.Phone_block(context).create();
                break;

            case  14:// 登录
                context.startActivity(new Intent(context,User_Login.class));
                break;


            case  21:// 注销用户
                // 1 takes the account-deletion wording and 0 the logout wording; after
                // confirmation both clear the same local data.
                CancelUser(context,1);
                break;

            case  22:// 退出登录
                CancelUser(context,0);
                break;

            case  100:// 管理员
                Intent admin_intent = new Intent(context, Activity_SystemSet.class);
                admin_intent.putExtra("title", "管理员");
                admin_intent.putExtra("function",JSON.toJSONString(serVer_ini_data.getSet_Admini()));
                context.startActivity(admin_intent);
                break;
            case  101:// 数据统计
                context.startActivity(new Intent(context, Activity_GLY_DataTJ.class));
                break;


            case  103:

                break;

            case  104:
                break;


            default:
                Function_Gather.Toast(context, "功能暂未开放");
                break;
        }
    }


    /**
     * In audit mode this reports no new version without sending a request. Otherwise it fetches
     * the server configuration, replaces the shared configuration and its RabbitMQ settings,
     * re-runs init_ask_port, saves the raw JSON and then calls Function_Gather.examine_up with
     * true. A failed request shows the same no-new-version toast.
     */
    public  void  examine_up(Context context){
        if (MyAppliction.serVer_ini_data.isAudit()) {
            Function_Gather.Toast(context,"未检测到新版本最新版本...");
            return;
        }

        Map<String, Object> getServinfo = new HashMap<>();
        // Same Version value that Get_Issue_INI sends.
        getServinfo.put("Version", BuildConfig.VERSION_CODE);
        getServinfo.put("system", "Android");
        new ApiClient().requestNetHandle(context,MyAppliction.appUri.get_server_data,getServinfo, new ResultListener() {
            @Override
            public void onSuccess(Object data, String error) {
                try {
                    Log.d("服务器配置信息",data.toString());
                    JSONObject jsonO = new JSONObject(data.toString());
                    // Both keys are required: getString throws JSONException if either is missing,
                    // which is caught below before any assignment, so the old configuration stays
                    // in place.
                    String serverIni = jsonO.getString("SaveJson");
                    String rabbitMQ = jsonO.getString("rabbitMQ_ini_msg");
                    RabbitMQ_Ini_Msg rabbit =  JSON.parseObject(rabbitMQ,RabbitMQ_Ini_Msg.class);
                    // The parsed object replaces the shared one before the RabbitMQ settings are
                    // attached, so they land on the new instance.
                    MyAppliction.serVer_ini_data = JSON.parseObject(serverIni,SerVer_Ini_Data.class);
                    MyAppliction.serVer_ini_data.setRabbitMQ_ini_msg(rabbit);
                    // Runs only after the new configuration is in place.
                    MyAppliction.appUri.init_ask_port();
                    AppData.save_Server_Ini(context, serverIni); // 保存服务器配置信息
                    Function_Gather.examine_up(context,true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String error) {
                Function_Gather.Toast(context,"未检测到新版本最新版本...");
                return ;
            }
        });
    }

    // 获取发布信息配置
    public void Get_Issue_INI(Context context) {
        // Used for the user id; after logout this holds a fresh UserMessage, not null.
        UserMessage u_msg =   MyAppliction.user_msg   ;

        //---------------------网络请求
        // 1.定义参数
        Map<String, Object> map = new HashMap<String, Object>();
        // Sent with the menu title and user id; the reply is read for State and then either
        // issue_msg_ini or Hint_msg.
        map.put("number", 2013);
        map.put("MessageForm", Title);
        map.put("UserID", ""+u_msg.getId());
        map.put("Version", BuildConfig.VERSION_CODE);

        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context,MyAppliction.appUri.real,map, new ResultListener() {
            @Override
            public void onSuccess(Object data, String error) {
                try {
                    Log.d("获取发布信息配置", data.toString());
                    JSONObject jsonO = new JSONObject(data.toString());
                    String state = jsonO.getString("State");
                    // On "1" the upload screen gets the returned settings and the same Title, and
                    // the caller is finished, so context must be an Activity or the cast throws.
                    // Any other State shows Hint_msg in a popup.
                    if (state.equals("1")) {
                        Intent intent = new Intent(context, Activity_Theme_Uploading.class);

                        intent.putExtra("issue_msg_ini", jsonO.getString("issue_msg_ini"));
                        intent.putExtra("MessageForm",Title);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        String Hint_msg = jsonO.getString("Hint_msg");
                        Function_Gather.Pop_Hint(context,Hint_msg);
                    }
                }catch (JSONException js){
                    js.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error){
                // A failed request only shows the error text as a toast; nothing is retried.
                Function_Gather.Toast(context,error);
            }
        });
       // End 网络请求
    }

    // 分享到微信
    public void ShareWe(Context context) {
        // Captured when the dialog is built; the click handler reads this reference, so a
        // configuration replaced later by examine_up is not seen until the dialog is opened again.
        SerVer_Ini_Data serVer_ini_data = MyAppliction.serVer_ini_data;

        CustomDialog.Builder builder = new CustomDialog.Builder(context);// 设置 自定义 布局方法。
        String hint = serVer_ini_data.getWx_Share().getHint();
        builder.setMessage(hint);
        builder.setTitle("分享");

        // 提 交 -- 取 消
        builder.setNegativeButton("分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Form 1 shares text and form 3 a web page; other forms send nothing but still
                // close the dialog.
                int form = serVer_ini_data.getWx_Share().getForm();

                switch (form){
                    case 1:
                        String share_tex = serVer_ini_data.getWx_Share().getShare_Tex();
                        WX_Share_Text(context,share_tex);  // 微信分享文本
                        break;


                    case 3:  // 网址分享
                        // With no prepared share image the web share is skipped, since
                        // WX_Share_Web calls recycle on the bitmap and needs a non-null one.
                        if(MyAppliction.ShareImage==null){
                            break;
                        }

                        String title = serVer_ini_data.getWx_Share().getTitle();
                        String share_Desc = serVer_ini_data.getWx_Share().getShare_Desc();
                        String app_uri = serVer_ini_data.getWx_Share().getApp_uri();

                        // A copy is passed, so the recycle there leaves the shared image for the next share.
                        WX_Share_Web(context,app_uri,title,share_Desc,MyAppliction.ShareImage.copy(MyAppliction.ShareImage.getConfig(),false));
                        break;

                }

                // Reached on every form, including a skipped share.
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }


    // 微信分享文本
    public void WX_Share_Text(Context context, String sharetext){
        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        // The same text also fills the message description below.
        textObj.text =sharetext;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = sharetext;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "text" followed by System.currentTimeMillis().
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Posts to the timeline scene rather than a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享类型

        // 调用api接口，发送数据到微信
        String appid = MyAppliction.serVer_ini_data.getWX_APP_ID() ;  // 获取APP_ID
        // A new API object is created and registered with the app id from the server configuration
        // on every share; true is the SDK's signature-check flag.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid, true);
        api.registerApp(appid); // ID
        api.sendReq(req);
    }
    public static String buildTransaction(String type) {
        // A null type yields only the milliseconds; otherwise type is the prefix, so "text" at
        // 1234 gives "text1234". Two calls in the same millisecond give the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    } // transaction字段用于唯一标识一个请求



    // 微信分享网址
    public void WX_Share_Web(Context context,String uri,String title,String tex,Bitmap img){
        // 初始化一个WXWebpageObject对象，填写分享网址内容
        WXWebpageObject textObj = new WXWebpageObject();
        textObj.webpageUrl = uri;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = title;
        msg.description = tex;
        // setThumbImage turns the bitmap into byte data on the message, so recycling it on the
        // next line does not change the request; the bitmap recycled is the one the caller passed
        // in.
        msg.setThumbImage(img);
        img.recycle(); // 使用完释放资源


        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Bare milliseconds, the same form buildTransaction(null) returns.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口，发送数据到微信
        String appid = MyAppliction.serVer_ini_data.getWX_APP_ID() ;  // 获取APP_ID
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid, true);
        api.registerApp(appid); // ID
        api.sendReq(req);
    }



    // 联系官方客服
    public void Call_VX_service(){

    }



    // 注销 or 退出登录  1--注销   0 --退出登录
    public  void  CancelUser(Context context, int form){
        // 显示自定义对话框
        String hint = "";
        String title = "";
        // 0 means logout; any other value, not only 1, takes the deletion wording.
        if (form==0){
            hint = "\n确定要退出当前账号吗\n";
            title = "退出登录";
        }else {
            hint = "\n注销后您的账号将从服务器永久删除,您确定要这么做吗？\n";
            title = "账号注销";
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);// 设置 自定义 布局方法。
        builder.setMessage(hint);

        builder.setTitle(title);
        // 提 交 -- 取 消
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Neither form sends a request from this handler; both only clear local data.
                String toast = "账号已注销";
                if (form==0){
                    toast="已退出账号";
                }

                Function_Gather.Toast(context,toast);

                // The saved phone and password are blanked, and the shared user is replaced by an
                // empty UserMessage before save_user_data runs.
                UserMessage um = new UserMessage();
                AppData.SaveData(context, "Phome", ""); // 删除用户保存的手机号码
                AppData.SaveData(context, "Password", "");// 删除用户保存的密码
                MyAppliction.user_msg = um;
                AppData.save_user_data(context);
                dialog.dismiss();

                ((Activity) context).finish();
                // Called after finish(); the broadcast itself comes from a background thread.
                Exit_Logind(context);
            }
        });
        builder.setPositiveButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    /**
     * A new thread waits 200 ms and then broadcasts MyAppliction.LOG_IN_OK with number 2, so it
     * arrives after the dialog handler and finish() have returned. If the thread is interrupted
     * while waiting, nothing is broadcast.
     */
    private  void Exit_Logind(Context context){
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    Intent intent = new Intent(MyAppliction.LOG_IN_OK);// 跳转广播
                    intent.putExtra("number", 2); // 自定义广播事件
                    context.sendBroadcast(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
