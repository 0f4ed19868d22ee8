/*
 * Stand-in for the Tencent COS SDK's COSXMLDownloadTask: copies an object of the local bucket
 * folder (see TransferManager) to a local file. Behaviour and listeners: COSXMLTask.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

public class COSXMLDownloadTask extends COSXMLTask {

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
        COSXMLDownloadTaskResult() {
        }
    }

    COSXMLDownloadTask(File source, File target) {
        super(source, target);
    }

    @Override
    CosXmlResult newResult() {
        return new COSXMLDownloadTaskResult();
    }
}
