/*
 * Stand-in for the Tencent COS SDK's COSXMLUploadTask: copies a local file into the local bucket
 * folder (see TransferManager). Behaviour and listeners: COSXMLTask.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

public class COSXMLUploadTask extends COSXMLTask {

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        COSXMLUploadTaskResult() {
        }
    }

    COSXMLUploadTask(File source, File target) {
        super(source, target);
    }

    @Override
    CosXmlResult newResult() {
        return new COSXMLUploadTaskResult();
    }
}
