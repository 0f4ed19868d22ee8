/*
 * Stand-in for the Tencent COS SDK's TransferManager. The bucket store is a local folder: system
 * property cos.bucket.root (default "target/cos", relative to the working directory); object
 * <bucket>/<key> is the file <root>/<bucket>/<key>. upload copies a local file there, download
 * copies it to savePathDir/savedFileName. Each call returns a task that is already running on a
 * background thread (see COSXMLTask for the callbacks).
 */
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlSimpleService;

import java.io.File;

public class TransferManager {
    private final CosXmlSimpleService service;
    private final TransferConfig config;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(new File(srcPath == null ? "" : srcPath), objectFile(bucket, cosPath));
        task.start();
        return task;
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePathDir, String savedFileName) {
        COSXMLDownloadTask task = new COSXMLDownloadTask(objectFile(bucket, cosPath), new File(savePathDir, savedFileName));
        task.start();
        return task;
    }

    private static File objectFile(String bucket, String cosPath) {
        File root = new File(System.getProperty("cos.bucket.root", "target/cos"));
        String key = cosPath == null ? "" : cosPath;
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return new File(new File(root, bucket), key);
    }
}
