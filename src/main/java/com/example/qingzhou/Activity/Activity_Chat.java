/*
 * Runs the chat screen for one conversation: it shows the message list, sends text, voice, image,
 * video and location messages, and appends messages that arrive by a local broadcast. onCreate
 * reads the user and the current Chat_Obj, builds the views and adapter in init_view, registers
 * Communication_GB, and then builds the TransferManager that the adapter and the media send paths
 * share. Input from Chat_Input_View goes through input_listener into MqMessage factory methods,
 * RebbitMQ send calls and add_new_msg, which appends to the adapter and may scroll. Picker and
 * camera results return through onActivityResult. Voice recording runs startRecord, then
 * updateMicStatus polling, then stopRecord.
 */
package com.example.qingzhou.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Adapter.Adapter_Chat;
import com.example.qingzhou.Custom_View.Chat_Input_View;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Chat_Msg_Call;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.RebbitMQ;
import com.example.qingzhou.Tool.SolveEditText;
import com.example.qingzhou.Window.Msg_Hint_Wind;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the exit image is routed through onClick; every other interaction is wired through the
 * listener fields below.
 */
public class Activity_Chat extends AppCompatActivity implements View.OnClickListener{
    private ImageView img_exit;
    private TextView tv_name;
    private Chat_Obj chat_obj;
    /**
     * The same receiver instance is kept so that onDestroy can unregister exactly what onCreate
     * registered.
     */
    private Communication_GB communication_gb;
    private RecyclerView recyc_view;
    private Adapter_Chat adapter;      // 设置聊天信息列表的Adapter适配器
    private Context context;
    /**
     * Built in InitUploadingImage and then handed to the adapter, so it is null until onCreate has
     * run that method.
     */
    private TransferManager transferManager ;         // 文件发送管理列表
    private IntentFilter intentFilter;
    private Chat_Input_View chat_input_view;
    private RelativeLayout relayout_record;
    private ImageView img_voice_size;
    private UserMessage userMessage;
    private XCDropDownListView xcd_msg_handle;     // 信息长按后选择对话框
    private LinearLayout layout_hint;           // 需要友好提示组件显示布局
    private TextView tv_qz_hint;

    // 设置信息的长按方法
    public Chat_Msg_Call chat_msg = new Chat_Msg_Call() {
        @Override
        public void long_click(View view,MqMessage msg) {
            // Copy is offered only for messages whose msgType is 0, and delete is always offered;
            // these strings must match the case labels in the xcd_msg_handle callback exactly.
            ArrayList<String> list = new ArrayList<>();
            if(msg.getMsgType() == 0){
                list.add("复制");
            }
            list.add("删除");
            int[] location = new int[2];
            // 获取当前控件相对于屏幕坐标系的坐标
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int height = view.getHeight();
            // Centres the popup under the pressed view: a 600 px view with a 200 px popup gives
            // xpos 200. A popup wider than the view gives a negative value, which is clamped to 0
            // so the popup aligns with the view's left edge.
            int xpos = (view.getWidth()  - xcd_msg_handle.getWidth()) / 2;
            xpos = xpos > 0 ? xpos:0;
            xcd_msg_handle.setX(x + xpos);
            // The popup's top is placed on the view's bottom edge, at screen y plus view height.
            xcd_msg_handle.setY(y + height);
            // The dropdown callback only receives the item text and position, so the message it
            // acts on is remembered here.
            sele_mq_msg = msg;
            xcd_msg_handle.setItemsData(list);
            xcd_msg_handle.showPopWindow();
        }
    };

    Chat_Input_View.Input_Listener input_listener = new Chat_Input_View.Input_Listener() {
        @Override
        public void send_text(String text) {
            // Text is saved locally, then sent, then appended with a scroll to the bottom.
            MqMessage msg = MqMessage.creatorTextMsg(chat_obj,text);
            RebbitMQ.sava_msg(context,msg);
            RebbitMQ.send_msg(context, msg);
            add_new_msg(msg,true);
        }

        @Override
        public void start_record() {
            startRecord();
        }

        @Override
        public void stop_record(boolean issend) {
            // Ignores the call when no recording is active, for example when startRecord returned
            // early because the permission was missing.
            if(!isrecord)
                return;
            relayout_record.setVisibility(View.INVISIBLE);
            // The recorder is stopped before issend is checked, so a cancelled gesture still
            // releases it.
            stopRecord();
            if(!issend)
                return;
            // Both times are truncated to whole seconds. A press from 10.9 s to 13.1 s (2.2 s
            // real) computes 3 and is sent, while 10.0 s to 12.9 s (2.9 s real) computes 2 and is
            // rejected.
            long end_time = System.currentTimeMillis() / 1000;
            int timeLength = (int) (end_time - start_time);
            if(timeLength < 3){
                Function_Gather.Toast(context,"录制语音时间太短");
                return;
            }
            // voice_msg_id is the id that startRecord also used to name the cached .aac file.
            MqMessage msg = MqMessage.creation_voice_msg(chat_obj, voice_msg_id);
            msg.setVoice_leng(timeLength);
            RebbitMQ.send_voice_msg(context, transferManager, msg);
            add_new_msg(msg, true);
        }

        @Override
        public void select_media(String str) {
            // Dispatches on the button label coming from Chat_Input_View; any unknown label only
            // shows a toast.
            switch (str){
                case "相册":
                    Intent intent = new Intent(getApplicationContext(), Activity_Sele_Pic.class);
                    intent.putExtra("max_sele_count",1);        // 限制最大选择图片数量
                    intent.putExtra("Selected",5);
                    intent.putExtra("resultCode",1);        //设置回执参数
                    // onActivityResult recognises the picker's reply by result code 10, not by
                    // this request code.
                    startActivityForResult(intent, 10);     // 启动相册功能
                    break;
                case "位置":
                    Intent select_location = new Intent(context, Activity_Sele_Locatin.class);
                    // The location reply is recognised in onActivityResult by result code 2.
                    select_location.putExtra("resultCode", 2);
                    startActivityForResult(select_location, 2);
                    break;
                case "拍摄":
                    Log.d("相册", "检查权限 - 拍摄 - " +paizao_qx);
                    // requestCamera first checks the camera permission and only then launches the
                    // capture intent.
                    requestCamera();
                    break;
                default:
                    Function_Gather.Toast(context,"功能开发中,暂不开放...");
                    break;
            }
        }
    };

    /**
     * Epoch seconds taken when recording starts; stop_record subtracts it to get the voice length.
     */
    private long start_time;
    private MqMessage sele_mq_msg;
    private boolean isrecord = false;
    private String filePath;
    /**
     * Set per recording to "<millis>_<user id>", for example ending in "_42" for user 42; it names
     * both the audio file and the voice message.
     */
    private String voice_msg_id;
    /**
     * Set true only in onRequestPermissionsResult for request code 1001. startRecord checks the
     * system permission directly instead.
     */
    private boolean record_qx = false;
    /**
     * Set true only in onRequestPermissionsResult for request code 1002; within this class it is
     * only logged.
     */
    private boolean paizao_qx = false;
    private CosXmlServiceConfig serviceConfig;
    private Uri imageUri;   // 全局变量用于存储照片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Function_Gather.SetZhangTai(this);
        userMessage = AppData.getUser(this);
        // chat_obj must be loaded before init_view, which reads chat_obj.user_name.
        chat_obj = Chat_Obj.get(this);
        // context is assigned before init_view because the listeners and callbacks created there
        // use it.
        context = this;
        init_view();
        SolveEditText.assistActivity(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.REFRESH_CHAT");
        communication_gb = new Communication_GB();
        // Registered as not exported, so only broadcasts sent from within this app with the
        // REFRESH_CHAT action reach Communication_GB.
        ContextCompat.registerReceiver(this, communication_gb, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);       // 注册动态广播接收器
        // The transfer manager is created after init_view has built the adapter, which is why the
        // adapter's fields are filled in here and not in init_view.
        InitUploadingImage();
        adapter.transferManager = transferManager;
        adapter.chat_input_view = chat_input_view;
    }


    /**
     * Builds an HTTPS client config with debug logging and wraps it in a simple service that, like
     * the app's other COS uploads and downloads, carries no account key in the client. It sets
     * transferManager to a manager with default transfer settings, replacing any previous one on
     * each call.
     */
    public void InitUploadingImage() {
        //创建 CosXmlServiceConfig 对象
        serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion("ap-chengdu")
                .isHttps(true) // 使用 HTTPS 请求
                .setDebuggable(true)
                .builder();
        //创建 CosXmlSimpleService 对象(客户端不保存存储账号密钥)
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(this, serviceConfig);
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 TransferManager
        transferManager = new TransferManager(cosXmlService, transferConfig);
    }

    // 在列表中新增消息通知
    private void add_new_msg(MqMessage msg,boolean bottom){
        adapter.add_msg(msg);
        // Scrolls to the last index of adapter.all_msg only when asked; passing false leaves the
        // position alone, so a user reading older messages is not pulled down.
        if(bottom){
            recyc_view.scrollToPosition(adapter.all_msg.size() - 1);    // 滚动列表到底部
        }
    }


    private void init_view(){
        img_exit = findViewById(R.id.img_exit);
        tv_name = findViewById(R.id.tv_name);
        recyc_view = findViewById(R.id.recyc_view);
        chat_input_view = findViewById(R.id.chat_input_view);
        relayout_record = findViewById(R.id.relayout_record);
        img_voice_size = findViewById(R.id.img_voice_size);
        xcd_msg_handle = findViewById(R.id.xcd_msg_handle);
        layout_hint = findViewById(R.id.layout_hint);
        tv_qz_hint = findViewById(R.id.tv_qz_hint);
        // Connects the input view to input_listener, so text, record and media-button events all
        // end up in this activity.
        chat_input_view.input_listener = input_listener;
        tv_name.setText(chat_obj.user_name);
        // The name is set from chat_obj first, and then show_chat_Name is given the same TextView
        // to apply its own display.
        Function_Gather.show_chat_Name(chat_obj, tv_name);
        img_exit.setOnClickListener(this);

        //创建一个布局管理器：
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置LayoutManager为垂直布局：
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置RecyclerView从底部开始显示：
        layoutManager.setStackFromEnd(true);
        // 设置RecyclerView的LayoutManager为我们创建的布局管理器：
        recyc_view.setLayoutManager(layoutManager);
        adapter = new Adapter_Chat(this);
        adapter.chat_msg = chat_msg;      // 设置信息聊天界面长按监听器
        recyc_view.setAdapter(adapter);
        // Items are routed by their text, so the labels here and in chat_msg's list must stay
        // identical.
        xcd_msg_handle.setiCallback(new XCDropDownListView.ICallback() {
            @Override
            public void callback(String item, int pos) {
                Log.d("信息长按","选择操作：" + item + " - " + pos);
                switch (item) {
                    case "删除":
                        // Removes the stored row by message id, then removes the same object from
                        // the adapter list with List.remove(Object) and redraws the whole list.
                        DB_Handle.get(context).delete_msg(sele_mq_msg.getMsg_id());     // 删除数据库中保存的信息
                        adapter.all_msg.remove(sele_mq_msg);          // 移除信息列表中的数据信息
                        adapter.notifyDataSetChanged();             // 设置更新列表信息
                        break;
                    case "保存":          //TODO: 保存视频需要检查缓存文件和发送视频地址
                        BufferHandle handle = new BufferHandle();
                        String filename = sele_mq_msg.getMsg_id() + ".mp4";
                        // For messages with source 0 it checks the local video path; otherwise it
                        // checks a cached file named "<msg_id>.mp4". The chosen path is then only
                        // logged.
                        boolean is_exists = sele_mq_msg.getSource() == 0 ? handle.fileIsExists(sele_mq_msg.getVideo_bd_path()) : handle.fileIsExists(context,  filename);
                        String video_url = is_exists ? MyAppliction.CachePath + "/" + filename : sele_mq_msg.getVideo_path();
                        Log.d("视频路径",sele_mq_msg.getSource() == 0 && is_exists ? sele_mq_msg.getVideo_bd_path() : video_url);
                        break;
                    case "复制":
                        Function_Gather.CopyString(context, sele_mq_msg.getContent());
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_exit){
            // Clears the static current-chat reference before finishing; onDestroy unregisters the
            // receiver.
            Chat_Obj.chat_obj=null;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("推出聊天界面", "推出");
        // The back key does the same clean-up as the exit image, and super.onKeyDown then performs
        // the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Log.d("推出聊天界面", "推出222");
            Chat_Obj.chat_obj=null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out (exit image, back key, rotation, system finish) ends here, so the receiver
        // registered in onCreate is released exactly once.
        unregisterReceiver(communication_gb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any voice clip the adapter is playing when the screen loses focus.
        adapter.stop_play_voice();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("激活", "1111111");
        // Re-reads the current chat, the user and the server settings on every start, so a screen
        // brought back to the front picks up the values stored at that moment.
        chat_obj = Chat_Obj.get(this);
        userMessage = AppData.getUser(this);
        MyAppliction.serVer_ini_data = AppData.Read_Server_Ini(this);
    }

    /*通信广播接收*/
    class Communication_GB extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is an MqMessage serialised as JSON under "mq_msg". A number of 0 means a
            // new message to append; any other value is treated as a status update.
            String msg = intent.getStringExtra("mq_msg");
            int number = intent.getIntExtra("number",0);
            if(number == 0){
                MqMessage rece_msg = JSON.parseObject(msg,MqMessage.class);
                // The bottom check runs before the append, so the list follows new messages only
                // when the user was already at the end.
                boolean isbottom = isVisBottom(recyc_view);
                add_new_msg(rece_msg, isbottom);
            }else{
                MqMessage rece_msg = JSON.parseObject(msg,MqMessage.class);
                // State 4 shows the message's failure text as a toast; the listed message with
                // this id takes the new state and its row is redrawn.
                if(rece_msg.getState() == 4)
                    Function_Gather.Toast(getApplicationContext(),rece_msg.getSend_fail_msg());
                adapter.up_msg(rece_msg);
            }
            // The last row is redrawn too, for new messages and status updates alike.
            adapter.notifyItemChanged(adapter.all_msg.size() - 1);
        }
    }

    // 判断列表是否滚动到底部
    public boolean isVisBottom(RecyclerView recyclerView){
        // Returns true only when some rows are visible, the last visible index is the final item,
        // and the list is idle. With 50 items, last visible 49 and no fling, the result is true.
        // An empty list has no children and returns false.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        if(visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE){
            return true;
        }else {
            return false;
        }
    }

    private void requestCamera() {
        // 检查是否已经获取到拍摄权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The hint banner stays visible while the permission dialog is open and is hidden once
            // the dialog reports a choice.
            layout_hint.setVisibility(View.VISIBLE);
            tv_qz_hint.setText("获取您手机的相机拍摄权限用户拍摄照片");
            // 如果没有拍摄权限，请求权限
            Msg_Hint_Wind msg_hint_wind = new Msg_Hint_Wind();     // 设置权限申请提示框
            msg_hint_wind.show(getSupportFragmentManager(), "dd");
            Activity activity = this;
            msg_hint_wind.call_back = new Call_Back() {
                @Override
                public void onSuccess(int code, Object obj) {
                    // Code 1000 fills the dialog's title, message and buttons. Code 1 asks the
                    // system for the permission, and any other code only hides the banner.
                    if (code == 1000) {
                        msg_hint_wind.set_msg("提示", "程序需要申请相机权限，用于拍摄图片", new String[]{"取消", "同意"});
                    } else {        // 点击同意,弹出权限申请窗口
                        if (code == 1)
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1002);
                        layout_hint.setVisibility(View.INVISIBLE);
                    }
                }
            };
        } else {
            // 已经获取到拍摄权限
            File tempFile = new File(new BufferHandle().getCachePath(context) + System.currentTimeMillis() + ".jpg");
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When no app can handle the capture intent, nothing is launched and no message is
                // shown.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) { // 确保有相机应用能够处理拍照操作
                    // The capture result comes back with request code 5 and is handled in
                    // onActivityResult.
                    startActivityForResult(cameraIntent, 5); // 启动相机
                }
            } catch (Exception e) {
                e.printStackTrace();
                Function_Gather.Toast(context, "打开相机失败");
            }
        }
    }

    // 接收选择媒体、拍摄照片和选择位置的返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are chosen by result code 10 (picker) and 2 (location), and by request code 5
        // with RESULT_OK for the camera. RESULT_OK is -1, so it cannot collide with 10 or 2.
        Log.d("返回数据", resultCode + " - " + requestCode);
        if(resultCode == 10){           // 返回选择图片信息
            MqMessage msg;
            // The picker returns a JSON array of Camere_Media_Msg; only the first entry is used,
            // matching max_sele_count 1.
            String sele_media = data.getStringExtra("Sele_Media");
            List<Camere_Media_Msg> all = JSON.parseArray(sele_media, Camere_Media_Msg.class);
            if(all.size() == 0)
                return;         // 如数据为空则 返回
            Camere_Media_Msg sele_msg = all.get(0);
            // An isVideo value of 1 marks a video; any other value is handled as an image.
            boolean is_video = all.get(0).getIsVideo() == 1;
            if (is_video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Width and height are read as metadata strings and parsed to int for the
                // message's display size; a clip without them keeps 0, which the list draws at
                // its default size.
                retriever.setDataSource(sele_msg.getPath());
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                msg = MqMessage.creation_video_msg(chat_obj);
                msg.setVideo_bd_path(sele_msg.getPath());
                msg.setVideo_path(sele_msg.getPath());
                if (width != null && height != null) {
                    msg.setImg_width(Integer.parseInt(width));
                    msg.setImg_height(Integer.parseInt(height));
                }
                try {
                    retriever.release();        // 释放读取视频信息的资源
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("发送视频信息：", "宽高：" + width + " - " + height);
                // The message is shown in the list before the upload starts, so it appears at
                // once.
                add_new_msg(msg, true);
                RebbitMQ.send_video_msg(context, transferManager, msg, sele_msg);
            } else {
                msg = MqMessage.creation_img_msg(chat_obj);
                msg.setImage_bd_url(sele_msg.getPath());
                BufferHandle handle = new BufferHandle();
                // The image is decoded from its path only to read its pixel width and height.
                Bitmap image = handle.readData_Bitmap(sele_msg.getPath());
                msg.setImg_width(image.getWidth());
                msg.setImg_height(image.getHeight());
                Log.d("发送图片信息：", "宽高：" + image.getWidth() + " - " + image.getHeight());
                add_new_msg(msg, true);
                RebbitMQ.send_img_msg(context, transferManager, msg, sele_msg);
            }
        }else if (requestCode == 5 && resultCode == RESULT_OK) {
            Log.d("拍摄", "拍照完成 : " + imageUri);
            if (resultCode == RESULT_OK) {
                // A capture intent given no output location returns a small Bitmap in the "data"
                // extra; otherwise the code falls back to a URI from data.getData().
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                    // 拍照成功
                    Bundle extras = data.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.get("data"); // 获取返回的Bitmap对象
                    send_img_msg(imageBitmap);
                    Log.d("拍摄", "拍照完成 2: " + imageBitmap.getWidth() + " - " + imageBitmap.getHeight());
                } else {
                    // 尝试从data中获取URI
                    Uri photoURI = data.getData();
                    if (photoURI != null) {
                        // 处理URI指向的图片
                        BufferHandle handle = new BufferHandle();
                        // The picture is read from the URI's path component, an absolute path.
                        Bitmap imageBitmap = handle.readData_Bitmap(photoURI.getPath());
                        send_img_msg(imageBitmap);
                        Log.d("拍摄", "拍照完成 3: " + imageBitmap.getWidth() + " - " + imageBitmap.getHeight());
                    } else {
                        // 如果都没有，打印一个错误日志
                        Log.e("HomeFragment", "Photo URI is null, cannot display image.");
                        Function_Gather.Toast(context, "获取拍摄数据失败");
                    }
                }
            }
        }else if(resultCode == 2){      // 选择位置发送位置信息
            // The location screen returns the chosen place as JSON under "SelectedPOI".
            String sele_poi = data.getStringExtra("SelectedPOI");
            Select_POI select_poi = JSON.parseObject(sele_poi, Select_POI.class);
            double longitude = select_poi.getLongitude();
            double latitude = select_poi.getLatitude();
            MqMessage msg = MqMessage.creation_location_msg(chat_obj);
            msg.setLatitude(latitude);
            msg.setLongitude(longitude);
            msg.setLocation_name(select_poi.getTitle());
            // The address joins the area name and snippet with a dot; for example "A区" and "B路"
            // give "A区.B路".
            msg.setLocation_adds(select_poi.getAdName() + "." + select_poi.getSnippet());
            // Like text, a location message is saved, then sent, then shown.
            RebbitMQ.sava_msg(context, msg);
            RebbitMQ.send_msg(context, msg);
            add_new_msg(msg, true);
        }
        // The superclass gets every result, whether or not a branch above handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 发送图片信息
    private void send_img_msg(Bitmap imageBitmap) {
        // The name comes from the current time in milliseconds; the message stores the full cache
        // path built from it, and the upload uses that path.
        String fileName = System.currentTimeMillis() + ".jpg";
        String pathString = MyAppliction.CachePath + "/" + fileName;
        new BufferHandle().saveData_Bitmap(context, fileName,imageBitmap);
        new BufferHandle().saveData_Bitmap(context, fileName, imageBitmap);
        MqMessage msg = MqMessage.creation_img_msg(chat_obj);
        msg.setImage_bd_url(pathString);
        msg.setImg_width(imageBitmap.getWidth());
        msg.setImg_height(imageBitmap.getHeight());
        Log.d("发送图片信息：", "宽高：" + imageBitmap.getWidth() + " - " + imageBitmap.getHeight());
        // The message appears in the list before the upload is started.
        add_new_msg(msg, true);
        RebbitMQ.send_img_msg(context, transferManager, msg, pathString);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("检查权限", "获得权限 —— " + requestCode + " -- " + grantResults.length + " -- " + (grantResults.length > 0 ? grantResults[0] : -1));
        // Codes 1001 and 1002 set the matching flag when granted, or else show a prompt through
        // open_QX; all other codes go to the superclass.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("检查权限", "获得权限");
                record_qx = true;
            } else {
                Function_Gather.open_QX(context, "程序未获得录音权限，无法使用语音信息功能！,如需要开启权限请 点击开启->权限->麦克风->允许");
            }
        } else if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("检查权限", "获得拍照权限");
                paizao_qx = true;
            } else {
                Function_Gather.open_QX(context, "程序未获得摄像权限，无法使用拍照功能！,如需要开启权限请 点击开启->权限->相机->允许");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    // 开始录音
    private MediaRecorder mMediaRecorder;
    public void startRecord() {
        // Without the microphone permission it shows the banner and dialog and returns before
        // isrecord is set, so a later stop_record call is ignored.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            layout_hint.setVisibility(View.VISIBLE);
            tv_qz_hint.setText("程序需要申请录音权限，用于发送语音信息");
            // 如果没有录音权限，请求权限
            Msg_Hint_Wind msg_hint_wind = new Msg_Hint_Wind();     // 设置权限申请提示框
            msg_hint_wind.show(getSupportFragmentManager(), "dd");
            Activity activity = this;
            msg_hint_wind.call_back = new Call_Back() {
                @Override
                public void onSuccess(int code, Object obj) {
                    if (code == 1000) {
                        msg_hint_wind.set_msg("提示", "程序需要申请麦克风权限", new String[]{"取消", "同意"});
                    } else {        // 点击同意,弹出权限申请窗口
                        if (code == 1)
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
                        layout_hint.setVisibility(View.INVISIBLE);
                    }
                }
            };
            return;
        }

        // isrecord is set before recorder setup. If setup then fails, stop_record still calls
        // stopRecord, whose catch block releases the recorder and removes the file.
        relayout_record.setVisibility(View.VISIBLE);
        start_time = System.currentTimeMillis() / 1000;
        isrecord = true;
        // A recorder left over from an earlier run is reused; stopRecord sets the field to null
        // after releasing it.
        if (mMediaRecorder == null)
            mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires source, then format, then encoder, then output file, then
            // prepare, and only then start; a call out of that order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            int user_id = userMessage.getId();
            voice_msg_id = System.currentTimeMillis() + "_" + user_id;
            // 检查目录是否存在，如果不存在则创建
            File fileDir = new File(context.getCacheDir().getPath() + "/");
            // Creates the cache directory if it is missing, so setOutputFile and prepare can write
            // the file.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            filePath = context.getCacheDir().getPath() + "/" + voice_msg_id + ".aac";
            Log.d("录音", filePath);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // 让录音振幅动起来
            updateMicStatus();
        } catch (IllegalStateException e) {
            Log.d("录音!", e.getMessage());
            Function_Gather.Toast(context, "录制语音失败 - 1");
        } catch (IOException e) {
            Log.d("录音!", e.getMessage());
            Function_Gather.Toast(context, "录制语音失败 - 2");
        }
    }

    public void stopRecord() {
        isrecord = false;
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when
            // the press was released at once. The catch then resets, releases and deletes the
            // partial file.
            mMediaRecorder.stop();
            mMediaRecorder.release();
            // Setting the field to null also ends the updateMicStatus loop, which checks for null
            // before it reschedules.
            mMediaRecorder = null;
        } catch (RuntimeException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so the posted updates run on
     * the UI thread and can change img_voice_size.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    /**
     * BASE divides the raw amplitude before the log scale is applied, and SPACE is the polling
     * delay in milliseconds.
     */
    private int BASE = 600;
    private int SPACE = 300; //间隔取样时间

    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // 按音量大小分级显示图标
            int soundLevel = 0;
            // getMaxAmplitude returns the peak since the previous call, so each reading covers
            // roughly the last 300 ms.
            int amplitude = mMediaRecorder.getMaxAmplitude();
            // Integer division means that any ratio of 1 or less keeps level 0. For example,
            // amplitude 6000 gives ratio 10, level 20, bucket 5 and the default icon, while
            // amplitude 2400 gives ratio 4, level 12, bucket 3 and img_voice_3.
            int ratio = amplitude / BASE;
            if(ratio > 1)
                soundLevel = (int) (20 * Math.log10(ratio));     // 计算声音分贝值
            // Each icon covers 4 level units; buckets 5 and above, up to level 34 at the maximum
            // amplitude of 32767, all show img_voice_5.
            switch (soundLevel / 4){
                case 0:
                    img_voice_size.setImageResource(R.drawable.img_voice_0);
                    break;
                case 1:
                    img_voice_size.setImageResource(R.drawable.img_voice_1);
                    break;
                case 2:
                    img_voice_size.setImageResource(R.drawable.img_voice_2);
                    break;
                case 3:
                    img_voice_size.setImageResource(R.drawable.img_voice_3);
                    break;
                case 4:
                    img_voice_size.setImageResource(R.drawable.img_voice_4);
                    break;
                default:
                    img_voice_size.setImageResource(R.drawable.img_voice_5);
                    break;
            }

            Log.d("录音", "音量大小：" + soundLevel);
            // The poll reschedules itself only while a recorder exists, so it ends on the tick
            // after stopRecord clears the field.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

}
