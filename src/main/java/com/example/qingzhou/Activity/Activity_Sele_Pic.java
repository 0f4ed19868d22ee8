/*
 * Lets the user pick photos and videos from the device media store and returns the picked items as
 * JSON. After a storage permission check, a background thread queries images and, unless Selected
 * is 3 or 4, mp4/avi videos. It builds Camere_Media_Msg records and hands the sorted list to
 * Image_List_View on the UI thread. The view limits selection to max_sele_count and tracks
 * selection flags, and the confirm button collects the flagged items and finishes with result code
 * 10. Refusing permission leads through a dialog to the app's system settings page.
 */
package com.example.qingzhou.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Custom_View.Image_List_View;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Window.Msg_Hint_Wind;
import com.example.qingzhou.Window.Pop_Hint_Wind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Sele_Pic extends AppCompatActivity {
    private List<Camere_Media_Msg> Arr_Media = new ArrayList<>();
    private Image_List_View img_view;
    private LinearLayout layout_hint;
    /**
     * Set from the caller's extra; the values 3 and 4 limit loading to images only.
     */
    private int Selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sele_pic);
        Function_Gather.SetZhangTai(this);
        Function_Gather.Set_Title(this,"选择照片/视频");
        layout_hint = (LinearLayout) findViewById(R.id.layout_hint);

        Intent intent = getIntent();
        Selected = intent.getIntExtra("Selected",0);
        // Up to 9 items can be selected when the caller does not say otherwise.
        int max_sele_count = intent.getIntExtra("max_sele_count",9);

        img_view = (Image_List_View) findViewById(R.id.img_view);
        img_view.img_form = 1;
        img_view.max_sele_count = max_sele_count;

        applyPermission();

        //确定选择
        ((Button)findViewById(R.id.bt_ensure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensure_sele();
            }
        });
    }

    private final int PERMISSION_REQUEST_CODE = 0;// 权限申请的请求码
    /**
     * With permission granted, loading starts at once. Otherwise the hint is shown and the dialog
     * callback drives the flow: type 1000 fills in the dialog text, 1 requests the permission, and
     * 0 closes the screen.
     */
    private void applyPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("相册权限","失败 - " + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));
            layout_hint.setVisibility(View.VISIBLE);
            Msg_Hint_Wind msg_hint_wind = new Msg_Hint_Wind();
            msg_hint_wind.show(getSupportFragmentManager(),"dd");
            Activity_Sele_Pic activity = this;
            msg_hint_wind.call_back = new Call_Back() {
                @Override
                public void onSuccess(int type, Object obj) {
                    if (type == 1000){
                        msg_hint_wind.set_msg("提示","程序需要申请权限访问相册，用于更换头像等信息",new String[]{"取消","同意"});
                    }else if (type == 1){
                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }else if (type == 0){
                        finish();
                    }
                }
            };
        } else {
            GetMediaMessage();
            Log.d("相册权限","OK");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant hides the hint and starts loading. A denial, or an empty result array, opens the
        // dialog that points to system settings.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                layout_hint.setVisibility(View.INVISIBLE);
                GetMediaMessage();
            } else {
                Log.d("相册权限","你拒绝使用存储权限！");
                openPermissionSettings();
            }
        }
    }

    /**
     * Whichever button fires the callback, it opens this app's details page in system settings and
     * closes the screen. Loading is then attempted again only if the screen is opened anew.
     */
    public void openPermissionSettings(){
        Pop_Hint_Wind pop_hint_wind = new Pop_Hint_Wind(this);
        pop_hint_wind.create();
        pop_hint_wind.set_msg("提示","程序未获得相册访问权限，无法获取相册信息，请您开启相关权限！,点击开启->权限管理->相册->允许",new String[]{"取消","开启"});
        pop_hint_wind.call_back = new Call_Back() {
            @Override
            public void onSuccess(int type, Object obj) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 2);
                finish();
            }
        };
    }

    /**
     * 获取该用的所有相册信息
     */
    public void GetMediaMessage(){
        // The media queries run off the UI thread. Arr_Media is filled here and handed to the view
        // only through runOnUiThread after both queries finish.
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Cursor cursor = null;
                //调用本地的系统的媒体库
                try {
                    // Pass 0 queries images and pass 1 queries videos. The pass number is also
                    // stored as the video flag and used as the parity of the item number.
                    for (int i = 0; i < 2 ; i++){
                        if (i==0){
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                        }else if (Selected == 3 || Selected == 4){
                            break;
                        }else {
                            // 这里指定查找文件的MIME类型为video/mp4或video/avi
                            String[] selectionArgs = new String[]{"video/mp4", "video/avi"};
                            // Only mp4 and avi rows are returned, ordered by title.
                            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", selectionArgs, MediaStore.Images.Media.TITLE);
                        }
                        int index = 0;

                        // Images whose file no longer exists on disk are skipped; video rows are
                        // kept without that check.
                        while (cursor.moveToNext()) {
                            //图片的路径
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            //验证文件是否存在
                            if (!(i==1 || new BufferHandle().fileIsExists(path))){
                                continue;
                            }

                            //资源大小
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                            //资源名
                            String resName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            //视频时常
                            long duration = 0;
                            // Only videos read a duration; images keep 0.
                            if (i == 1){
                                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION));
                            }
                            //获取图片的生成日期
                            long original_time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                            Camere_Media_Msg msg_model = new Camere_Media_Msg();
                            msg_model.setDate(original_time);
                            msg_model.setName(resName);
                            msg_model.setSize(size);
                            msg_model.setDuration(duration);
                            msg_model.setPath(path);
                            msg_model.setIsVideo(i);
                            // Images get even numbers and videos odd ones, so numbers never
                            // collide between the two passes. For example, the third kept image
                            // gets 2*2+0=4 and the third video gets 2*2+1=5. index counts only
                            // rows that were kept.
                            msg_model.setNumber(index*2+i);
                            Arr_Media.add(msg_model);
                            index ++;
                        }

                        cursor.close();
                    }

                    Activity_Sele_Pic.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sorting relies on the ordering Camere_Media_Msg defines for itself,
                            // and it mixes images and videos into one list.
                            Collections.sort(Arr_Media);
                            img_view.arr_Media = Arr_Media;
                            img_view.refresh_data();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg1 = 101;
                }
            }
        }.start();
    }

    /**
     * 点击确定
     */
    private void ensure_sele() {
        // Collects the items whose selection flag is 1 in the view's list, keeping the view's
        // order. If nothing is selected, an empty JSON array is still returned with code 10.
        List<Camere_Media_Msg> msg = new ArrayList<>();
        for (Camere_Media_Msg msg_model : img_view.arr_Media){
            if (msg_model.getIsSelected() == 1) {
                msg.add(msg_model);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("Sele_Media",JSON.toJSONString(msg));
        setResult(10,intent);
        finish();
    }
}
