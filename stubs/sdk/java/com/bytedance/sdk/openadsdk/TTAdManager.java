/*
 * Stand-in for the Pangle ad SDK's TTAdManager: makes ad loaders (TTAdNative).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative.NoFill();
    }
}
