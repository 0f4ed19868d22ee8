/*
 * Composes and publishes a community post with text, optional media and an optional place. One
 * Theme_Msg is filled in stages: defaults in Init_up_Theme, place fields from the location picker,
 * media from result code 10, then ID, time and text in start_issue. If media is selected, it goes
 * to Theme_UP_Media with the activity's handler, whose messages 1 to 3 carry progress, uploaded
 * addresses and upload errors. Message 2 and the no-media case both end in Issue_Theme, which
 * posts the record as JSON and reports back as message 4 or 5.
 */
package com.example.qingzhou.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Custom_View.CircleProgressView;
import com.example.qingzhou.Custom_View.Image_List_View;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Tool.Theme_UP_Media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Activity_Issue_SQ extends AppCompatActivity implements View.OnClickListener {
    /**
     * The one outgoing post record; every stage writes into it and Issue_Theme serialises it
     * whole, so fields left from an earlier stage are sent as they are.
     */
    private Theme_Msg up_Theme_msg = new Theme_Msg();
    private UserMessage user_msg = MyAppliction.user_msg;
    private Context context = this;
    /**
     * Replaced wholesale by the media picker's result; its first entry alone decides whether the
     * post is treated as images or as a video.
     */
    public List<Camere_Media_Msg> sele_Media = new ArrayList<>();
    private TextView tv_pross;
    private Image_List_View img_list_view;
    private CircleProgressView progress_view;
    /**
     * Guards against publishing twice: start_issue sets it, and the upload-error message and both
     * Issue_Theme outcomes clear it.
     */
    private boolean up_long = false;
    /**
     * Built in start_issue and passed to the media upload, so the uploads and the post share one
     * ID.
     */
    private String ThemeID = "";
    private RelativeLayout layout_press;
    private TextView tv_Location_Name;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_sq);
        Function_Gather.SetZhangTai(this);
        init_view();
        Init_up_Theme();
    }

    public void Init_up_Theme() {
        // 初始化信息
        up_Theme_msg.setUserID(user_msg.getId() + "");
        up_Theme_msg.setUserName(user_msg.getName());
        up_Theme_msg.setUser_neat_Name(user_msg.getName());
        up_Theme_msg.setAudit(0);
        up_Theme_msg.setEndTitmeC(0L);
        up_Theme_msg.setEndTimeC(0L);
        up_Theme_msg.setMessageForm("社区");
        up_Theme_msg.setHead_uri(user_msg.getHead_uri());
        up_Theme_msg.setStick(0);
        up_Theme_msg.setStick_hint("不置顶");
    }

    private void init_view() {
        Button bt_exit = findViewById(R.id.bt_exit);
        Button bt_issue = findViewById(R.id.bt_issue);
        Button bt_sele_locaton = findViewById(R.id.bt_sele_locaton);
        bt_sele_locaton.setOnClickListener(this);

        bt_issue.setOnClickListener(this);
        bt_exit.setOnClickListener(this);

        tv_pross = findViewById(R.id.tv_pross);
        progress_view = findViewById(R.id.progress_view);
        layout_press = findViewById(R.id.layout_press);

        tv_Location_Name = findViewById(R.id.tv_Location_Name);

        img_list_view = findViewById(R.id.img_list_view);
        et_content = findViewById(R.id.et_content);
        // img_form is set before refresh_data so the list draws with form 3 from the start.
        img_list_view.img_form = 3; // 初始化列表
        img_list_view.refresh_data();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Results are told apart by resultCode, not requestCode: 10 carries the chosen media list
        // as JSON, and 2 carries the place picker's answer.
        Log.d("返回数据", resultCode + " - " + requestCode);

        // 返回的图片
        if (resultCode == 10) {
            String Sele_Media = data.getStringExtra("Sele_Media");
            sele_Media = JSON.parseArray(Sele_Media, Camere_Media_Msg.class);
            // An empty list also reaches the list view, so the grid never shows media the post
            // will not carry.
            img_list_view.arr_Media = sele_Media;
            img_list_view.refresh_data();

        }
        // 返回的位置
        else if (resultCode == 2) {

            boolean sele = data.getBooleanExtra("sele", false);

            if (sele) {
                String SelectedPOI = data.getStringExtra("SelectedPOI");
                Select_POI selectPOI = JSON.parseObject(SelectedPOI, Select_POI.class);
                // 获取经度和纬度
                double longitude = selectPOI.getLongitude(); // 经度
                double latitude = selectPOI.getLatitude();   // 纬度


                up_Theme_msg.setIsLocation(1);   // 设置有定位
                up_Theme_msg.setProvince(selectPOI.getProvinceName()); // 设置省
                up_Theme_msg.setCity(selectPOI.getCityName()); // 设置市
                up_Theme_msg.setDistrict(selectPOI.getAdName());
                up_Theme_msg.setLocationName(selectPOI.getTitle());
                up_Theme_msg.setLon(longitude);
                up_Theme_msg.setLat(latitude);
                // Location is "lat,lon" in that order, so latitude 30.5 and longitude 120.1 give
                // "30.5,120.1".
                up_Theme_msg.setLocation(latitude+","+longitude);

                tv_Location_Name.setText(selectPOI.getTitle());

            } else {

                // Clearing the choice resets every place field to empty or zero and marks the post
                // as having no location.
                tv_Location_Name.setText("添加位置");
                up_Theme_msg.setIsLocation(0);
                up_Theme_msg.setProvince("");
                up_Theme_msg.setCity("");
                up_Theme_msg.setDistrict("");
                up_Theme_msg.setLocationName("");
                up_Theme_msg.setLon(0D);
                up_Theme_msg.setLat(0D);
                up_Theme_msg.setLocation("");

            }


        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_exit:
                finish();
                break;
            case R.id.bt_issue:
                start_issue();
                break;
            case R.id.bt_sele_locaton:
                Intent intent = new Intent(this, Activity_Sele_Locatin.class);
                // The picker gets 2 both as the request code and as a "resultCode" extra;
                // onActivityResult matches on result code 2.
                intent.putExtra("resultCode", 2);
                this.startActivityForResult(intent, 2);
                break;
        }
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // 进度动画
            if (msg.what == 1) {
                int pross = (int) msg.obj;
                tv_pross.setText("上传中..." + pross + "%");
                // The percent is scaled to 0 to 360 for the circle, so 50 gives 180.
                progress_view.setCurrent((int) (pross * 3.6));
            }
            // 消息
            else if (msg.what == 2) {

                // 返回图片数量和图片地址
                up_Theme_msg.setImageCount(sele_Media.size());
                // The image count comes from the selection size; the first item's IsVideo flag
                // then picks the branch, and a video overrides the count to 1.
                up_Theme_msg.setIsVideo(sele_Media.get(0).getIsVideo());


                if (sele_Media.get(0).getIsVideo() == 0) {
                    // For images msg.obj is a list of strings copied into a String array for
                    // img_uri; for a video it is a single path string.
                    List<String> list = (List<String>) msg.obj;
                    String[] strings = list.toArray(new String[list.size()]);
                    up_Theme_msg.setImg_uri(strings);
                } else {
                    up_Theme_msg.setImageCount(1);
                    up_Theme_msg.setVideoPath(msg.obj.toString());
                    // Width and height are read from the first media item's local file and stored
                    // only when both metadata strings are present and non-empty; its path becomes
                    // the remote URL only after that.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(sele_Media.get(0).getPath());
                    String w = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String h = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (w != null && h != null && w.length() > 0 && h.length() > 0) {
                        up_Theme_msg.setVideo_width(Integer.parseInt(w));
                        up_Theme_msg.setVideo_hight(Integer.parseInt(h));
                    }
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    up_Theme_msg.getSele_Media().get(0).setPath(msg.obj.toString());

                }

                // 上传动态消息内容
                Issue_Theme();
            }
            // 上传错误信息
            else if (msg.what == 3) {
                // An upload error clears the guard so the user can press publish again.
                up_long = false;
                Function_Gather.Pop_Hint(context, msg.obj.toString());
            }
            // 发布成功
            else if (msg.what == 4) {
                layout_press.setVisibility(View.INVISIBLE);
                // 广播动态消息
                Intent intent = new Intent(MyAppliction.THEME_HANDL);
                intent.putExtra("number", 4);
                intent.putExtra("theme_msg", JSON.toJSONString(up_Theme_msg));
                sendBroadcast(intent);

                // 打开上传成功界面
                Intent intent1 = new Intent(getApplicationContext(), Activity_UpLoading_OK.class);
                intent1.putExtra("hintMsg", msg.obj.toString());
                intent1.putExtra("RealName", "NO");
                startActivity(intent1);

                finish();

            }
            // 上传错误信息
            else if (msg.what == 5) {
                layout_press.setVisibility(View.INVISIBLE);
                Function_Gather.Pop_Hint(context, msg.obj.toString());

            }
            return true;
        }
    };

    /**
     * Built during field initialisation with no explicit Looper, so it uses the Looper of the
     * thread creating the activity; upload and network results are posted here so that views are
     * touched on that thread.
     */
    public Handler handler = new Handler(callback);


    private void start_issue() {
        // 上传消息
        String message = et_content.getText().toString();
        // Empty text is rejected before the in-progress check, so it never sets the guard.
        if (message.isEmpty()) {
            Function_Gather.Pop_Hint(context, "请输入要发布的内容信息");
            return;
        } else if (up_long) {
            Function_Gather.Toast(context, "信息正在发布中...");
            return;
        }
        up_long = true;

        //  其他消息编号使用时间
        long currentTimeMillis = System.currentTimeMillis();
        // The ID joins the user's id and the current millisecond time, so user 12 at time 1000
        // gives "12_1000"; the same time goes into TitmeC.
        ThemeID = user_msg.getId() + "_" + currentTimeMillis;

        // 信息编号
        up_Theme_msg.setThemeID(ThemeID);
        // 信息唯一性编号
        up_Theme_msg.setTitmeC(currentTimeMillis);


        up_Theme_msg.setSele_Media(sele_Media);

        // 设置消息内容
        up_Theme_msg.setContent(message);
        // The same text is stored as both the content and the description.
        up_Theme_msg.setDescription(message);

        // 开始异步发布
        up_video_pic();
    }

    // 上传图片
    private void up_video_pic() {

        // With media, the progress overlay is shown and Issue_Theme waits for message 2; without
        // media, the record is posted at once.
        if (sele_Media.size() > 0) {
            layout_press.setVisibility(View.VISIBLE);
            Theme_UP_Media theme_up_media = new Theme_UP_Media();
            theme_up_media.start_up_data(context, sele_Media, ThemeID, handler);
        } else {
            // 上传动态消息内容
            Issue_Theme();
        }

    }

    // 上传动态消息内容
    private void Issue_Theme() {
        ApiClient apiClient = new ApiClient();

        apiClient.requestNetHandle(context, MyAppliction.appUri.issue_server, JSON.toJSONString(up_Theme_msg), new ResultListener() {

            @Override
            public void onSuccess(Object resultData, String message) {

                // Both outcomes clear the guard in the callback and pass the server's message text
                // on to the handler, which does the view work.
                up_long = false;
                Message message1 = Message.obtain();
                message1.what = 4;
                message1.obj = message;
                handler.sendMessage(message1);

            }

            @Override
            public void onFailure(int code, String message) {

                up_long = false;
                Message message1 = Message.obtain();
                message1.what = 5;
                message1.obj = message;
                handler.sendMessage(message1);


            }
        });
    }

}
