// Stand-in for the ad SDK's MobileAds: nothing to initialize; hands out rewarded videos.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String appId) {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(context); }
}
