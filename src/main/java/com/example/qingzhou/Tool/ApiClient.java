/*
 * Sends HTTP requests through OkHttp and hands each outcome back to a ResultListener on the Looper
 * of the thread that constructed the object. Each request method stores the listener, and usually
 * the context, in shared fields and enqueues the call. Its OkHttp callback then posts a Message
 * whose what code picks the handling: 1 parses the body as a ServerData envelope, 4 passes the raw
 * body through, 3 reports a failed request and 2 reports no network. The fields are overwritten on
 * every call, so overlapping requests on one instance all report to the listener set last.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_TopUP;
import com.example.qingzhou.Data_Model.ServerData;
import com.example.qingzhou.Window.Pop_Hint_Wind;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

    /**
     * Used by topup_hint to build the dialog and start the top-up activity; only the
     * requestNetHandle overloads set it.
     */
    public Context context;
    /**
     * Receives every outcome from the handler; each requestNetHandle or read_web_data call that
     * takes a listener replaces it.
     */
    public ResultListener listeners;

    /**
     * Posts the map as JSON to url and reports through listener; the reply must be a ServerData
     * envelope, which parseServerData unpacks on the handler's thread.
     */
    public void requestNetHandle(Context context, String url, Map<String, Object> parameter, ResultListener listener) {

        this.context = context;
        this.listeners = listener;

        //判断网络是可用
        if (!Function_Gather.isNetworkConnected(context)) {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
            return;
        }


        try {

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : parameter.keySet()) {
                builder.add(key, "" + parameter.get(key));
            }
            // The body is the whole map serialized by fastjson2, so a map of id to 5 goes out as
            // {"id":5} with type application/json.
            RequestBody requestBody = RequestBody.create(JSON.toJSONString(parameter), MediaType.parse("application/json"));
            Request request = new Request.Builder().url(url).post(requestBody).build();

            okhttp3.Call call = client.newCall(request);
            // enqueue runs the call on OkHttp worker threads and returns at once; the callbacks
            // only post Messages and leave listener work to the handler.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    Log.d("请求数据", "失败:" + e.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d("请求数据", "OK");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // string() does network I/O and consumes the body, which can be read only
                        // once, so it is read here on the worker thread.
                        msg.obj = response.body().string();
                        handler.sendMessage(msg);
                    } else {
                        // An error status brings no data: the listener hears it as a failed request.
                        response.close();
                        Message msg = Message.obtain();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("kwwl", "获取数据失败 - " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Same flow as the map overload, but parameter is sent as the JSON body verbatim, so the
     * caller must pass text that is already serialized.
     */
    public void requestNetHandle(Context context, String url, String parameter, ResultListener listener) {

        this.context = context;
        this.listeners = listener;

        //判断网络是可用
        if (!Function_Gather.isNetworkConnected(context)) {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
            return;
        }


        try {

            OkHttpClient client = new OkHttpClient();

            RequestBody requestBody = RequestBody.create(parameter, MediaType.parse("application/json"));
            Request request = new Request.Builder().url(url).post(requestBody).build();

            okhttp3.Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    Log.d("请求数据", "失败:" + e.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d("请求数据", "OK");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = response.body().string();
                        handler.sendMessage(msg);
                    } else {
                        // An error status brings no data: the listener hears it as a failed request.
                        response.close();
                        Message msg = Message.obtain();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("kwwl", "获取数据失败 - " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Fire-and-forget variant: no listener is set, a missing network returns silently, failures
     * are ignored and any response is just closed, so the caller learns nothing of the outcome.
     */
    public void requestNetHandle(Context context, String url, Map<String, Object> parameter) {

        this.context = context;

        //判断网络是可用
        if (!Function_Gather.isNetworkConnected(context)) {

            return;
        }


        try {
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : parameter.keySet()) {
                builder.add(key, "" + parameter.get(key));
                Log.d("请求数据", key + " - " + parameter.get(key));
            }
            RequestBody requestBody = RequestBody.create(JSON.toJSONString(parameter), MediaType.parse("application/json"));
            Request request = new Request.Builder().url(url).post(requestBody).build();

            okhttp3.Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                    // Closing hands the connection back to OkHttp even though the reply is
                    // discarded.
                    response.close();
                }
            });
        } catch (Exception e) {
            Log.d("kwwl", "获取数据失败 - " + e.getMessage());
            e.printStackTrace();
        }
    }




    /**
     * Fetches url with a GET and gives the body to the listener unparsed as code 4; it neither
     * checks the network nor sets context, so an offline device shows up as code 3 from onFailure.
     */
    public void read_web_data(String url,ResultListener listener) {

        this.listeners =listener;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                // The body is read before the status is checked, so an error page is consumed too;
                // string() also closes the body.
                String result_data = response.body().string();
                Message msg = Message.obtain();
                // An error status is a failed read, whatever page came with it.
                msg.what = response.isSuccessful() ? 4 : 3;
                msg.obj=result_data;
                handler.sendMessage(msg);
            }
        });
    }



    /**
     * Runs on the handler's Looper and turns each code into one listener call; it is declared
     * before handler because field initializers run in order and handler needs it non-null.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 2) {

                // Error codes seen by listeners: -3 no network, -4 below a failed request or error
                // status, -2 from parseServerData a reply that could not be parsed.
                listeners.onFailure(-3, "网络连接异常,请检查您的网络设置");

            } else if (msg.what == 3) {

                listeners.onFailure(-4, "获取数据失败，服务器未返回数据或数据丢失...");

            } else if (msg.what == 4){


                String data = (String) msg.obj;
                listeners.onSuccess(data,"成功");


            }else {

                // Code 1 is the only code left; its obj holds the body of a successful
                // requestNetHandle call.
                String data = (String) msg.obj;

                parseServerData(data, listeners);

            }
            return true;
        }
    };


    /**
     * Handler(Callback) binds to the Looper of the thread running the constructor and throws if
     * that thread has none; building the object on the main thread makes every listener call run
     * there.
     */
    public  Handler handler = new Handler(callback);

    /**
     * Routes on the envelope's code: 200 is success with getData() as the payload, 10 opens the
     * top-up prompt without calling the listener, and -1 or any other code is a failure. Only -1
     * and 200 replace a null message with an empty string.
     */
    private void parseServerData(String data, ResultListener listener) {

        try {

            Log.d("服务器返回数据",data);
            ServerData serverData = JSON.parseObject(data, ServerData.class);
            Log.d("服务器返回数据",serverData.getCode() +" - "+serverData.getMessage());


            if (serverData != null) {


                int code =serverData.getCode();
                switch (code){
                    case 10:
                        topup_hint(serverData.getMessage());
                        break;
                    case -1:
                        listener.onFailure(serverData.getCode(), serverData.getMessage()==null ? "":serverData.getMessage());
                        break;
                    case 200:

                        listener.onSuccess(serverData.getData(), (serverData.getMessage()==null ? "":serverData.getMessage()));
                        break;
                    default:

                        listener.onFailure(serverData.getCode(), serverData.getMessage());
                        break;
                }

            }

        }catch (Exception ex){
            ex.getStackTrace();
            Log.d("服务器返回信息", "解析异常：" +ex.getMessage());
            listener.onFailure(-2, ex.getMessage());

        }
    }


    /**
     * Shows a two-button prompt with hint as its text; a callback mode of 1 starts Activity_TopUP
     * from the context stored by the last requestNetHandle call, and any other mode does nothing.
     */
    public void topup_hint(String hint) {
        Pop_Hint_Wind dlg = new Pop_Hint_Wind(context);
        dlg.create();
        dlg.set_msg("提示", hint, new String[]{"取消", "充值"});
        dlg.call_back = new Call_Back() {
            @Override
            public void onSuccess(int mode, Object obj) {
                System.out.println("充值提示："+mode);
                if (mode == 1) {

                    context.startActivity(new Intent(context, Activity_TopUP.class));

                }
            }
        };
    }




}
