/*
 * Stand-in for the Pangle ad SDK's TTAdNative (ad loader). No ad is ever available: every
 * reward-video load answers listener.onError(-1, "no ad"), posted on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public interface TTAdNative {

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    /** The stand-in's only loader: it has no ads. */
    final class NoFill implements TTAdNative {
        NoFill() {
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
            if (listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(-1, "no ad");
                }
            });
        }
    }
}
