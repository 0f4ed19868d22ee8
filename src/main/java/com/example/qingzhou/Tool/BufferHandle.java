/*
 * Manages files in the app's cache directory and the APK update. It checks, deletes and clears
 * cache files, stores and loads bitmaps as PNG, wraps the SharedPreferences file "config", and
 * downloads a new APK from Tencent COS into the cache before starting the system installer. Cache
 * paths come from MyAppliction.CachePath, which each method fills from the cache dir when unset,
 * and the download takes its bucket, region, path and file name from MyAppliction.serVer_ini_data.
 * Download_apk shows progress in an Updata_Wind dialog and, unless that dialog was cancelled,
 * calls installApk when done; both first check the file name with isInCacheDir.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.R;
import com.example.qingzhou.Window.Updata_Wind;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BufferHandle {


    public Call_Back call_back ;

    /**
     * SaveData and saveData, and ReadData and readData, do the same thing on the same "config"
     * file as AppData's helpers, so any of them reads what another wrote.
     */
    public static void SaveData(Context context,String fileData,String fileStr){
        SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileData,fileStr);
        editor.commit();
    }



    /**
     * Returns the shared cache path and fills it on first use; unlike the static helpers, it needs
     * an instance.
     */
    public String getCachePath(Context context){
        if (MyAppliction.CachePath == null) MyAppliction.CachePath = context.getCacheDir().getPath();
        return MyAppliction.CachePath;

    }




    public static String ReadData(Context context,String ReadName) {
        SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        return preferences.getString(ReadName,"");
    }


    public static void saveData(Context context,String fileData,String fileStr){
        SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileData,fileStr);
        editor.commit();
    }



    public static String readData(Context context,String ReadName) {
        SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        return preferences.getString(ReadName,"");
    }



    public boolean fileIsExists(Context context,String name) {
        if (MyAppliction.CachePath == null)
            MyAppliction.CachePath = context.getCacheDir().getPath();
        // Returns false rather than testing a path when no cache dir is available.
        if (MyAppliction.CachePath == null) {
            return false;
        }
        return fileIsExists(MyAppliction.CachePath + "/" + name);
    }


    public boolean fileIsExists(String name){
        // A null name makes the File constructor throw, which is caught and reported as not
        // existing; a directory of that name counts as existing.
        try{
            File f=new File(name);
            if(!f.exists()){
                return false;
            }

        }catch (Exception e) {
            return false;
        }
        return true;
    }




    /*
        删除指定文件
     */
    public void dele_file(Context context, String name)  {
        if (MyAppliction.CachePath == null)
            MyAppliction.CachePath = context.getCacheDir().getPath();

        try {
            String path = MyAppliction.CachePath+"/"+name ;
            File file = new File(path);
            // A missing file is a no-op, and a failed delete or any exception is ignored, so the
            // caller cannot tell whether the file is gone.
            if (file.exists()){
                Log.d("删除指定文件：",path);
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    /*
        清理缓存
     */
    public void clearAppCache(Context context) {


        try{
            if (MyAppliction.CachePath == null)
                MyAppliction.CachePath = context.getCacheDir().getPath();
            // Unlike AppData.cleanInternalCache, only the entries inside the cache dir are
            // removed; the directory itself stays.
            File file = new File(MyAppliction.CachePath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles() returns null on an I/O error, which ends the clear early.
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    // A failed entry is logged and the loop goes on with the next one.
                    boolean bool = AppData.deleteDir(f);
                    Log.d("清除缓存3",f+" - "+bool);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public void saveData_Bitmap(Context context,String address, Bitmap mBitmap) {
        if (MyAppliction.CachePath == null) MyAppliction.CachePath = context.getCacheDir().getPath();

        if (MyAppliction.CachePath == null){
            return;
        }

        File f = new File(MyAppliction.CachePath+"/"+address);


        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 is ignored; an existing file of that name
            // is overwritten.
            mBitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);

        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    public Bitmap readData_Bitmap(Context context, String fileName) {
        if (MyAppliction.CachePath == null) MyAppliction.CachePath = context.getCacheDir().getPath();

        if (MyAppliction.CachePath == null){
            // The default drawable is returned only when no cache path is known; a missing or
            // undecodable file instead gives null from decodeFile.
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.moren_head);
        }

        Bitmap mBitmap = BitmapFactory.decodeFile(MyAppliction.CachePath+"/"+fileName);
        return mBitmap;
    }


    public static Bitmap readData_Bitmap(String address) {
        // address is a full path, not a name relative to the cache dir.
        return BitmapFactory.decodeFile(address);

    }





    /**
     * 下载在线CoS文件 - APK
     * @param context
     */
    public void Download_apk(Context context, Updata_Wind updata_wind) {

        if (MyAppliction.CachePath == null) MyAppliction.CachePath = context.getCacheDir().getPath();

        SerVer_Ini_Data serVerIni = MyAppliction.serVer_ini_data ;
        // The name from the server config must resolve inside the cache dir before anything is
        // deleted or written: "app.apk" passes and "../app.apk" is refused.
        if (!isInCacheDir(MyAppliction.CachePath, serVerIni.getNew_apk_name())) {
            Log.d("更新APP", "文件名无效");
            return;
        }
        // The old copy is removed first, so the download writes a fresh file under the same name.
        dele_file(context,serVerIni.getNew_apk_name());

        String region = serVerIni.getCos_region() ;
        String bucket =  serVerIni.getCos_bucket();
        // The COS key is plain concatenation, so getCos_apk_path() must end with "/": "apk/" and
        // "app.apk" give "apk/app.apk".
        String cosPath = serVerIni.getCos_apk_path()+serVerIni.getNew_apk_name();
        String savePath = MyAppliction.CachePath ;
        String saveName = serVerIni.getNew_apk_name();

        // 1 创建 TransferConfig 对象，对传输服务进行配置。
        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDivisionForUpload(2097152)  // 设置大于等于 2M 的文件进行分块上传。
                .setSliceSizeForUpload(1048576)  // 设置分块上传时每个分块的 1M。
                .setForceSimpleUpload(false)
                .build();
        // 2 初始化 transfermanger
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .builder();

        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(context, serviceConfig);
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        COSXMLDownloadTask cosxmlTask = null;


        // 1、基础简单下载
        cosxmlTask = transferManager.download(context, bucket, cosPath, savePath,saveName);

        // 2、设置下载进度回调
        cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Integer percent: 5 MB of 20 MB gives 5*100/20 = 25; the multiply is done in
                // long, so large files do not overflow it.
                int prosser = (int)(complete*100/target) ;
                System.out.println("更新APP - 下载进度："+complete+" - "+target+" - "+prosser);
                // COS calls this on its transfer thread; the dialog's views belong to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updata_wind.set_prosser(prosser);
                    }
                });

            }
        });
        // 3、设置返回结果回调
        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {

                COSXMLDownloadTask.COSXMLDownloadTaskResult downResult = (COSXMLDownloadTask.COSXMLDownloadTaskResult) result;
                Log.d("更新APP", "下载完成");

                // When the dialog's cancel_up is set, the finished file stays in the cache and
                // nothing is installed.
                if (!updata_wind.cancel_up) {
                    installApk(context,serVerIni.getNew_apk_name());
                    updata_wind.dismiss();
                }

            }
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                if(exception != null) {
                    // 某个时刻网络出现了异常，导致请求从发出或接收结果的时候出现异常。
                    exception.printStackTrace();
                } else {
                    // Cos 服务端返回异常，例如桶不存在，或者无权限等异常
                    serviceException.printStackTrace();
                }
                // COS calls this on its transfer thread; unless the user cancelled, the window closes
                // on the main thread and says why.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (updata_wind.cancel_up) return;
                        updata_wind.dismissAllowingStateLoss();
                        Function_Gather.Toast(context, "更新包下载失败，请稍后重试");
                    }
                });
            }
        });
        // 设置任务状态回调, 可以查看任务过程
        cosxmlTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }


    public void installApk(Context context,String apk_name) {
        // FileProvider content URIs are used from API 24 on; on older versions only a hint is
        // shown and nothing is installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Log.d("包名","com.example.qingzhou");

            if (!isInCacheDir(MyAppliction.CachePath, apk_name)) {
                Log.d("更新APP", "文件名无效");
                return;
            }
            String newApkPath = MyAppliction.CachePath +"/"+apk_name ;
            File apk = new File(newApkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the cache dir, or getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(context, "com.example.qingzhou" + ".provider", apk);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer; setFlags replaces all
            // flags, so the read grant must be added after it with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // The grant lets the installer read the content URI without any file permission of its
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }else {
            Function_Gather.Pop_Hint(context,"系统版本太低，更新失败...");
        }
    }

    /**
     * True only when base/name resolves strictly inside base. Canonical paths resolve ".." and
     * symlinks, and the trailing separator rejects base itself (name ".") as well as siblings that
     * share its prefix, such as "../cache2/a" giving /x/cache2/a for base /x/cache.
     */
    private static boolean isInCacheDir(String base, String name) {
        if (base == null || name == null) return false;
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(base + "/" + name).getCanonicalPath();
            return target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }



}
