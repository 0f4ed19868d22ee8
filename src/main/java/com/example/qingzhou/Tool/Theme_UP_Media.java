/*
 * Uploads a theme's selected media, either a set of images or one video, through Media_Uploading
 * and passes its callbacks on to the caller's Handler as messages. start_up_data stores the
 * context, list, theme id and handler in fields. It then picks the image or video path from the
 * first item's getIsVideo flag alone, so a mixed list is treated as whatever its first entry is.
 * Both paths post what 1 with an Integer progress, what 2 on success and what 3 on failure, but
 * the success payload differs between them.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;

import java.util.ArrayList;
import java.util.List;

/*
            图片上传与视频上传的合并类
 */
public class Theme_UP_Media {


    public List<Camere_Media_Msg> sele_Media;
    public Handler handler;
    public String theme_id;
    public Context context;

    public void start_up_data(Context context, List<Camere_Media_Msg> image, String theme_id,Handler handler){
        // An empty list returns before any field is set, so the handler never receives a message.
        if (image.size()==0) return;
        this.context = context;
        this.sele_Media = image;
        this.theme_id = theme_id;
        this.handler = handler;

        if (sele_Media.get(0).getIsVideo() == 0){
//                当前发送的是图集
            up_img();
        }else {
//                当前发送的是视频
            up_video();
        }

    }

    private void up_img(){
        List<String> img_path = new ArrayList<>();
        List<String> img_name = new ArrayList<>();

        for (int i = 0; i < sele_Media.size(); i++) {
            img_path.add(sele_Media.get(i).getPath());
            // Remote names come from the theme id and the list index; for example, theme "42" with
            // three images gives QingZhou/ThemeImage/42_0.jpg through 42_2.jpg, so the same theme
            // and index always yield the same name.
            img_name.add("QingZhou/ThemeImage/"+theme_id+"_"+i+".jpg");
        }


        Media_Uploading media_uploading = new Media_Uploading();

        media_uploading.call_back = new Call_Back() {
            @Override
            public void onSuccess(int put_type, Object result) {
                Log.d("图片上传回调",put_type+" - "+result.toString());
                Message msg = Message.obtain();
                if (put_type == 11){
                    // Progress arrives as text and is parsed into an Integer; a non-numeric result
                    // would throw inside this callback.
                    msg.obj = Integer.parseInt(result.toString());
                    msg.what = 1;
//                        上传进度
                }else if (put_type == 20){
//                        上传成功
                    msg.what = 2;
                    // The image success message carries the generated remote names, not the
                    // uploader's result, in the same order as the selected images.
                    msg.obj = img_name;
                }else if (put_type == -1){
//                        上传失败
                    msg.what = 3;
                    msg.obj = result;
                }
                // A put_type other than 11, 20 or -1 still sends a message, with what 0 and a null
                // obj.
                handler.sendMessage(msg);
            }
        };
        media_uploading.up_Image(context,img_path,img_name);
    }

    private void up_video(){

        // The video path handles exactly one item; a longer list returns without sending any
        // message.
        if (sele_Media.size() != 1)return;

        int user_id = MyAppliction.user_msg.getId();

        String path = sele_Media.get(0).getPath();
        String fileName = Function_Gather.get_uri_file_name(path);

        // Example: user 7 uploading clip.mp4 gets QingZhou/ThemeVideo/7_<current millis>_clip.mp4,
        // so repeated uploads of the same file get distinct names.
        String video_name = "QingZhou/ThemeVideo/"+user_id+"_"+System.currentTimeMillis()+"_"+fileName;

        Media_Uploading media_uploading = new Media_Uploading();

        media_uploading.call_back = new Call_Back() {
            @Override
            public void onSuccess(int put_type, Object result) {
                Log.d("上传视频",put_type+" - "+result.toString());
                Message msg = Message.obtain();
                if (put_type == 11){
                    msg.obj = Integer.parseInt(result.toString());
                    msg.what = 1;
//                        上传进度
                }else if (put_type == 1){
//                        上传成功
                    msg.what = 2;
                    msg.obj = result;
                }else if (put_type == -1){
//                        上传失败
                    msg.what = 3;
                    msg.obj = "上传视频失败...";
                }
                handler.sendMessage(msg);
            }
        };

//        上传单个视频
        media_uploading.up_video(context,path,video_name);
    }

}
