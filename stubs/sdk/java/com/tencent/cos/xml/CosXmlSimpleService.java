/*
 * Stand-in for the Tencent COS SDK's CosXmlSimpleService: the COS client a TransferManager works
 * through. It only holds its settings; the bucket is a local folder (see TransferManager).
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

public class CosXmlSimpleService {
    private final Context context;
    private final CosXmlServiceConfig config;
    private final ShortTimeCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config) {
        this(context, config, null);
    }

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, ShortTimeCredentialProvider credentialProvider) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
        this.credentialProvider = credentialProvider;
    }
}
