/*
 * Stand-in for the Tencent Cloud SDK's ShortTimeCredentialProvider: a secret id/key pair with a
 * lifetime in seconds. The local stand-in bucket checks no credentials, so they are only kept.
 */
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {
    private final String secretId;
    private final String secretKey;
    private final long keyDuration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.keyDuration = keyDuration;
    }
}
