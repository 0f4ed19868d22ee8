/*
 * A payment dialog for topping up or buying VIP that lets the user choose WeChat Pay or Alipay and
 * then requests an order from the server. Confirm on the bottom bar calls send_pay. When open_vip
 * is 0, send_pay first takes money from the selected Gold_up_msg, then posts the form to
 * gold_top_up. On success it either maps the response onto a WeChat PayReq and sends it through
 * the WeChat SDK, or runs the Alipay PayTask on a worker thread whose result map returns to
 * handler on the main looper. The caller sets open_vip, vip_time, money and activity before
 * showing the dialog.
 */
package com.example.qingzhou.Window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson2.JSON;
import com.alipay.sdk.app.PayTask;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Gold_up_msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
    充值与开通VIP的支付弹窗
 */
public class TogUP_Wind extends DialogFragment {
    /**
     * This is taken from the inflated view in onCreateView, so send_pay and handler only work
     * after the view has been created.
     */
    private Context context;

//    选项控件
    private ImageView img_sele_wx,img_sele_ali;
    private LinearLayout layout_wx_pay,layout_ali_pay;

    private Buttom_View bt_button;//支付按钮

    /**
     * Sent to the server as ifAlipay, and it also picks the SDK branch after the order comes back;
     * it defaults to WeChat.
     */
    private int sele_pay = 0;//0：微信支付  1：阿里支付
    private String orderInfo = "";
    private String out_trade_no = "";
    /**
     * With a nonzero value, send_pay keeps the money the caller set instead of reading the top-up
     * options.
     */
    public int open_vip = 0;//为0时按选中的充值项计算金额
    /**
     * Nothing in the shown code changes this, so the form always sends vip_form 1.
     */
    private int vip_form = 1;
    public int vip_time = 0;//开通VIP时，vip开通时间
    public String money = "10.00";//充值的钱数
    /**
     * This must be set before the Alipay path runs, because PayTask is built from it.
     */
    public Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wind_top_up,container,false);
        context = view.getContext();

//        底部的支付与取消按钮
        bt_button = view.findViewById(R.id.bt_button);
        bt_button.set_ensure_title("支付");
        bt_button.call_back = new Call_Back() {
            @Override
            public void onSuccess(int put_type, Object result) {
                if (put_type == 1){
                    send_pay();
                }else {
                    TogUP_Wind.this.dismiss();
                }
            }
        };

//        选项控件
        img_sele_wx = view.findViewById(R.id.img_sele_wx);
        img_sele_ali = view.findViewById(R.id.img_sele_ali);
        layout_ali_pay = view.findViewById(R.id.layout_ali_pay);
        layout_wx_pay = view.findViewById(R.id.layout_wx_pay);

        layout_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either row updates sele_pay and swaps which tick mark is visible, so
                // only one option ever shows as chosen.
                sele_pay = 1;
                img_sele_wx.setVisibility(View.INVISIBLE);
                img_sele_ali.setVisibility(View.VISIBLE);
            }
        });
        layout_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sele_pay = 0;
                img_sele_wx.setVisibility(View.VISIBLE);
                img_sele_ali.setVisibility(View.INVISIBLE);
            }
        });


        return view;
    }


    /**
     * This handler only receives Alipay result maps from payRunnable; using the main looper puts
     * the toasts and the broadcast on the UI thread whichever thread posts the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            String memo;
            String resultStatus;

            @SuppressWarnings("unchecked")
            Map<String, String> result = (Map<String, String>) msg.obj;
            for (String key: result.keySet()
                 ) {
                Log.d("查询支付结果：",key+" : "+result.get(key));
            }

            resultStatus = result.get("resultStatus");
            Intent send_updata = null;
            // "9000" broadcasts PAY_NOTICE with number 1; "8000" or "6004" shows the
            // unknown-result toast; any other status shows the map's memo text.
            if (resultStatus.equals("9000")) {
//                用户支付表单成功
                send_updata = new Intent(MyAppliction.PAY_NOTICE);
                send_updata.putExtra("number",1);
                context.sendBroadcast(send_updata);
            } else if (resultStatus.equals("8000") || resultStatus.equals("6004")){
                Toast.makeText(context,"支付结果未知，已提交服务器查询",Toast.LENGTH_LONG).show();
            } else{
                memo = result.get("memo");
                Toast.makeText(context,memo,Toast.LENGTH_LONG).show();
            }
        };
    };


//     发起支付
    private void send_pay(){
        // For example, if the option with sele 1 has money 30, money becomes "30.00"; if no option
        // is selected, money keeps its previous value, "10.00" by default.
        if (open_vip == 0){
            for (Gold_up_msg up_msg:
                    MyAppliction.serVer_ini_data.getGold_up_msg()) {
                if (up_msg.getSele() == 1){
                    money = up_msg.getMoney() + ".00";
                    Log.d("充值",money);
                    break;
                }
            }
        }


        Log.d("获取支付订单",money);
        Map<String,Object> form = new HashMap<>();
        // The user id and Socket come from the shared user_msg, so a user must be loaded before a
        // payment is started.
        form.put("user_id", MyAppliction.user_msg.getId());
        form.put("Socket", MyAppliction.user_msg.getSocket());
        form.put("money",money);
        form.put("open_vip", open_vip);
        form.put("open_vip_time", vip_time);
        form.put("vip_form", vip_form);
        form.put("ifAlipay",sele_pay);//0：微信支付  1：阿里支付
        form.put("System","Android");

        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.gold_top_up, form, new ResultListener() {
            @Override
            public void onSuccess(Object result, String successMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // If orderInfo or outtradeno is missing, the JSONException is only printed, so
                    // no payment starts and the dialog stays open.
                    orderInfo = jsonObject.getString("orderInfo");
                    out_trade_no = jsonObject.getString("outtradeno");
                    Log.d("发起支付",orderInfo+" - "+out_trade_no);
                    Log.d("发起支付",result.toString());
//                    发起支付
                    if (sele_pay == 0){
                        // The whole response is mapped onto PayReq by field name, so the server's
                        // JSON has to use PayReq's field names.
                        PayReq payReq = JSON.parseObject(result.toString(),PayReq.class);
                        wx_Pay(payReq);
                    }else

                        payRunnable();

                    // The dialog closes as soon as payment is handed off; the Alipay result still
                    // reaches handler later through the context kept in the field.
                    TogUP_Wind.this.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int Code, String errorMsg) {
                // On failure the server's message is shown and the dialog stays open for another
                // try.
                Function_Gather.Toast(context,errorMsg);
            }
        });

    }



    public void wx_Pay(PayReq payReq) {
        IWXAPI api;
        // The API is created with the appId from the response; sendReq only hands the request to
        // WeChat, and this class receives no WeChat result.
        api = WXAPIFactory.createWXAPI(context, payReq.appId, false);

        api.sendReq(payReq);


        Log.d("微信支付","sign:"+payReq.sign+"req.nonceStr:"+payReq.nonceStr+"req.timeStamp:"+payReq.timeStamp);


    }



    /**
     * payV2 runs synchronously, so it is kept on a worker thread, and its result map goes back
     * through handler.
     */
    public void  payRunnable(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(orderInfo, true);

                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }




}
