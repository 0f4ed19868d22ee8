/*
 * Image helpers for loading, rotating and caching bitmaps. Local images are decoded at a reduced
 * size and turned upright from their EXIF orientation. Network images and video cover frames are
 * looked up in BufferHandle's cache by file name. On a miss they are fetched on a new thread, then
 * shown and cached on the UI thread by posting through the ImageView. A separate path downloads a
 * remote avatar, uploads it as a JPEG through Media_Uploading, and records the new path on the
 * current user.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.VideoMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 图片处理类
 */

public class Image_Handle {
    //合适大小加载图片
    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Second pass decodes with the sampling factor, so memory drops by roughly its square.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // The bitmap is redrawn through the rotation matrix; a rotation of 0 leaves its
        // orientation unchanged.
        int Rotate = getPicRotate(filePath);
        Matrix matrix = new Matrix();
        matrix.setRotate(Rotate);
        Bitmap bitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmaps;
    }

    //计算图片的压缩比率
    public int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means full size, used when the image already fits within both limits.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Example: a 2000x1000 image with a 400x300 target gives a width ratio of 5 and a
            // height ratio of round(3.33)=3, so 3 is chosen.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    //读取图片属性：旋转的角度
    public int getPicRotate(String path) {
        // Only the three pure rotation tags map to degrees; any other tag, or a file that cannot
        // be read, gives 0.
        int reslut = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    reslut = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    reslut = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    reslut = 270;
                    break;
                default:
                    reslut = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reslut;
    }

    //Bitmap转为JPEG输入流
    public static InputStream bitmapToInputStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, held fully in memory before being wrapped as a stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream input = new ByteArrayInputStream(baos.toByteArray());
        return input;
    }

    //显示网络视频封面
    public static void getNetVideoBitmap(Context context,String videoUrl,ImageView imageView) {
        Log.d("视频路径",videoUrl);
        BufferHandle bufferHandle = new BufferHandle();
        File file = new File(videoUrl);
        String name = file.getName();
        // The cache key is the video's file name with its extension replaced, so clip.mp4 becomes
        // clip.qzjpg (a name without one is kept whole).
        String finalFileName =  (name.lastIndexOf(".") >= 0 ? name.substring(0,name.lastIndexOf(".")) : name) + ".qzjpg";
        // A cache hit is decoded synchronously on the calling thread.
        if(bufferHandle.fileIsExists(context, finalFileName)){
            imageView.setImageBitmap(bufferHandle.readData_Bitmap(context, finalFileName));
            Log.d("视频路径","加载本地视频图片");
        }
        else{
            // Frame extraction runs on its own thread, off the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try  {
                        VideoMsg videoMsg = new VideoMsg();
                        videoMsg.imageView = imageView;
                        videoMsg.name = finalFileName;
                        videoMsg.context = context;
                        // An empty header map is passed with the URL, and getFrameAtTime with no
                        // arguments picks a representative frame.
                        retriever.setDataSource(videoUrl, new HashMap());
                        Bitmap bitmap = retriever.getFrameAtTime();
                        // The view update and the cache write both happen on the UI thread through
                        // the view's post.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                bufferHandle.saveData_Bitmap(context, videoMsg.name,bitmap);
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    //从URL读取网络图片
    public void getBitmapFromURL(Context context,String uri,ImageView imageView){
        // An empty uri is replaced by the fallback image URL from the server config, so that image
        // is fetched and cached instead.
        final String image_url = uri.isEmpty() ? MyAppliction.serVer_ini_data.getFail_img() : uri;

        BufferHandle bufferHandle = new BufferHandle();
        // Lookup and save both use this name, so a later call with the same URL is served from the
        // cache.
        String file_name = Function_Gather.get_uri_file_name(image_url);
        boolean exists = bufferHandle.fileIsExists(context, file_name);

        String cachePath = MyAppliction.CachePath;
        cachePath += "/" + file_name;
        if(exists){
            imageView.setImageBitmap(bufferHandle.readData_Bitmap(context,file_name));
            return;
        }
        // On a miss, the image is downloaded on a new thread and decoded straight from the
        // connection stream.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(image_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    connection.disconnect();

                    // Display and caching run on the UI thread; a failed download only logs and
                    // leaves the view unchanged.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                            bufferHandle.saveData_Bitmap(context,file_name, bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("获取网络图片-失败",e.getMessage());
                }

        }}).start();
    }

    //下载网络头像并上传
    public void wx_head_to_server(Context context,String img_uri){
        Log.d("微信头像","从服务器获取图片数据:"+img_uri);
        // Download and decode run on a background thread, and up_head is called from that same
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(img_uri);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    connection.disconnect();
                    up_head(context,bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("获取网络图片-失败",e.getMessage());
                }
            }
        }).start();
    }
    //上传头像至服务器
    public void up_head(Context context,Bitmap bitmap){
        // Each upload gets a distinct remote path: QingZhou/UserHead/<current millis>_<user
        // id>.jpg.
        String cosPath = "QingZhou/UserHead/"+System.currentTimeMillis()+"_"+MyAppliction.user_msg.getId() +".jpg";
        Log.d("上传微信头像",cosPath);
        Media_Uploading media_uploading = new Media_Uploading();
        media_uploading.call_back = new Call_Back() {
            @Override
            public void onSuccess(int code, Object data) {
                Log.d("上传微信头像 - 完成",code+" - "+data);
                // Only code 20 updates the profile; other codes are just logged.
                if(code == 20){
                    Log.d("上传微信头像 - 完成",code+" - "+cosPath);
                    // Posting to the main looper runs the head path update and up_user_msg on the
                    // main thread, whatever thread delivers the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyAppliction.user_msg.setHead_uri(cosPath);
                            MyAppliction.user_msg.up_user_msg(context);
                        }
                    });
                }
            }
        };
        media_uploading.up_Image(context,cosPath,bitmap);
    }


}
