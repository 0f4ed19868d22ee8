/*
 * Uploads local images or one video to the COS bucket named in the server settings and reports
 * through call_back on the main thread: 11 progress (Integer 0..100), 20 all images uploaded
 * (result: the list of keys), 1 video uploaded (result: playable URL saveSite + key), -1 failure
 * (result: a message String). Images go one after another in list order.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Media_Uploading {

    public Call_Back call_back;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int last_progress = -1;

    //上传多张图片 local_paths 与 keys 一一对应
    public void up_Image(Context context, List<String> local_paths, List<String> keys) {
        if (local_paths == null || keys == null || local_paths.size() != keys.size()) {
            post(-1, "上传图片参数错误");
            return;
        }
        final List<String> all_keys = new ArrayList<>(keys);
        if (local_paths.isEmpty()) {
            post(20, all_keys);
            return;
        }
        TransferManager transferManager;
        try {
            transferManager = build_manager(context);
        } catch (Exception e) {
            post(-1, "上传图片失败：" + e.getMessage());
            return;
        }
        up_next_image(transferManager, new ArrayList<>(local_paths), all_keys, 0);
    }

    //上传一张 Bitmap 图片, 先以 JPEG 保存到缓存目录
    public void up_Image(Context context, String key, Bitmap bitmap) {
        if (bitmap == null) {
            post(-1, "上传图片失败：图片为空");
            return;
        }
        String cache = new BufferHandle().getCachePath(context);
        File file = new File(cache, "up_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            post(-1, "上传图片失败：" + e.getMessage());
            return;
        }
        List<String> local = new ArrayList<>();
        local.add(file.getPath());
        List<String> keys = new ArrayList<>();
        keys.add(key);
        up_Image(context, local, keys);
    }

    //上传视频
    public void up_video(Context context, String local_path, String key) {
        TransferManager transferManager;
        try {
            transferManager = build_manager(context);
        } catch (Exception e) {
            post(-1, "上传视频失败：" + e.getMessage());
            return;
        }
        upload(transferManager, local_path, key, 0, 1, new Runnable() {
            @Override
            public void run() {
                if (last_progress != 100) post(11, 100);
                String site = MyAppliction.serVer_ini_data.getSaveSite();
                post(1, (site == null ? "" : site) + key);
            }
        }, "上传视频失败");
    }

    private void up_next_image(TransferManager transferManager, List<String> local_paths, List<String> keys, int index) {
        if (index >= local_paths.size()) {
            if (last_progress != 100) post(11, 100);
            post(20, keys);
            return;
        }
        upload(transferManager, local_paths.get(index), keys.get(index), index, local_paths.size(), new Runnable() {
            @Override
            public void run() {
                up_next_image(transferManager, local_paths, keys, index + 1);
            }
        }, "上传图片失败");
    }

    // Uploads one file; progress is scaled into the whole batch: file 1 of 2 at 50% reports 75.
    private void upload(TransferManager transferManager, String local_path, String key, int index, int count,
                        Runnable on_done, String fail_text) {
        if (local_path == null || key == null || !new File(local_path).isFile()) {
            post(-1, fail_text + "：文件不存在 " + local_path);
            return;
        }
        COSXMLUploadTask task;
        try {
            task = transferManager.upload(MyAppliction.serVer_ini_data.getCos_bucket(), key, local_path, null);
        } catch (Exception e) {
            post(-1, fail_text + "：" + e.getMessage());
            return;
        }
        task.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                int one = target > 0 ? (int) (complete * 100 / target) : 0;
                int all = (index * 100 + Math.min(100, Math.max(0, one))) / count;
                if (all != last_progress) {
                    last_progress = all;
                    post(11, all);
                }
            }
        });
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Log.d("上传文件", "完成：" + key);
                on_done.run();
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                String reason = exception != null ? exception.getMessage()
                        : (serviceException != null ? serviceException.getMessage() : null);
                Log.d("上传文件", "失败：" + key + " - " + reason);
                post(-1, fail_text + (reason == null ? "" : "：" + reason));
            }
        });
    }

    private TransferManager build_manager(Context context) {
        SerVer_Ini_Data ini = MyAppliction.serVer_ini_data;
        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDivisionForUpload(2097152)
                .setSliceSizeForUpload(1048576)
                .setForceSimpleUpload(false)
                .build();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(ini.getCos_region())
                .isHttps(true)
                .builder();
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(context, serviceConfig);
        return new TransferManager(cosXmlService, transferConfig);
    }

    // Every callback runs on the main thread; a null result becomes "".
    private void post(int code, Object result) {
        final Object data = result == null ? "" : result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (call_back != null) call_back.onSuccess(code, data);
            }
        });
    }
}
