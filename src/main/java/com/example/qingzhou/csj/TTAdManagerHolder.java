/*
 * Hands out the ad SDK's manager; the SDK itself is initialised and started in
 * Activity_MainTabBar.
 */
package com.example.qingzhou.csj;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
