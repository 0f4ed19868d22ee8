/*
 * Downloads a URL into a folder under external storage and reports progress, success or failure
 * through a listener. A single shared OkHttpClient issues each request asynchronously. The
 * response body is streamed to a file in 2 KB chunks, with a progress percentage reported after
 * each chunk. The target directory is resolved under the external storage root, and the file name
 * is either the one given or the last path segment of the URL.
 */
package com.example.qingzhou.Tool;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//文件下载
public class DownloadUtil {
    /**
     * Lazily created by get and reused, so every download shares one client.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    //下载监听
    public interface OnDownloadListener {
        // 下载成功
        void onDownloadSuccess();

        // 下载进度
        void onDownloading(int progress);

        // 下载失败
        void onDownloadFailed();
    }

    //进行下载任务
    public void download(final String url, final String saveDir, String FileNmae, final OnDownloadListener listener) {
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, so listener
        // code that touches views must switch threads itself.
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            //失败
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            //成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An error status (such as 404) brings no file: it is reported as a failure.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // 储存下载文件的目录
                    String savePath = isExistDir(saveDir);
                    Log.d("下载",savePath);
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // A null FileNmae falls back to the URL's last path segment.
                    File file = new File(savePath, getNameFromUrl(url,FileNmae));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 1024 of 4096 bytes read gives 25. The float division keeps the
                        // ratio from truncating to 0 before the multiply.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    // The response and both streams are closed after success or failure, and errors
                    // from close are ignored.
                    response.close();
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                }
            }
        });
    }

    private String isExistDir(String saveDir) throws IOException {
        // saveDir is relative to the external storage root, so "app/apk" becomes <root>/app/apk.
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    //文件名
    private String getNameFromUrl(String url, String FileNmae) {
        // Example: a URL path ending in /files/a.apk with no name given yields a.apk.
        if (FileNmae == null) {
            return url.substring(url.lastIndexOf("/") + 1);
        } else {
            return FileNmae;
        }
    }
}
