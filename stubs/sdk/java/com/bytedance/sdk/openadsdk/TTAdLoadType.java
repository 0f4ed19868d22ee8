/*
 * Stand-in for the Pangle ad SDK's TTAdLoadType: how an ad is loaded.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
