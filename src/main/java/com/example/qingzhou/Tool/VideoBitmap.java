/*
 * Shows a video thumbnail in an ImageView and caches the frame through BufferHandle under a name
 * derived from the file. A cached frame is set right away. Otherwise a background thread extracts
 * a frame and sends a VideoMsg to the shared static handler, which sets the image and saves it, so
 * the next call for the same file name hits the cache.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

public class VideoBitmap {

    /**
     * Bundles the target view, cache name, context and bitmap so that one Message carries
     * everything the handler needs.
     */
    public static class VideoMsg{
        Bitmap bitmap;
        ImageView imageView;
        String name;
        Context context;
    }

    public static void getNetVideoBitmap(Context context, String videoUrl, ImageView imageView) {

        File f = new File(videoUrl);
        String name = f.getName();
        // The last extension is replaced, so "/a/b/clip.mp4" becomes "clip.qzjpg" (a name without
        // one is kept whole); two videos with the same base name in different folders share one
        // cache entry.
        if (name.lastIndexOf(".") >= 0) name = name.substring(0,name.lastIndexOf("."));
        final String finalFileName = name+".qzjpg";

//      判断该文件是否已经存在
        if (new BufferHandle().fileIsExists(context, finalFileName)){
            Bitmap bitmap = new BufferHandle().readData_Bitmap(context,finalFileName);
            imageView.setImageBitmap(bitmap);
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    VideoMsg msg_o = new VideoMsg();
                    msg_o.imageView = imageView;
                    msg_o.name = finalFileName;
                    msg_o.context = context;

                    // The header-map overload of setDataSource accepts network URLs as well as
                    // local paths.
                    media.setDataSource(videoUrl, new HashMap<String,String>());
                    // Any failure here is only printed, so the ImageView keeps whatever it showed
                    // before and nothing is cached.
                    Bitmap bitmap = media.getFrameAtTime();
                    msg_o.bitmap = bitmap;
                    Message msg = Message.obtain();
                    msg.obj = msg_o;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }


    /**
     * The no-argument Handler constructor binds to the looper of the thread that initialises this
     * class, and every call shares this single handler for setting the image and saving the
     * bitmap.
     */
    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            VideoMsg msg_o = (VideoMsg) msg.obj;
            msg_o.imageView.setImageBitmap(msg_o.bitmap);

            BufferHandle handle = new BufferHandle();
            handle.saveData_Bitmap(msg_o.context,msg_o.name,msg_o.bitmap);

        }
    };
}
