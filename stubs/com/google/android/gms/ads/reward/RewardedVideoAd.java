// Stand-in for the ad SDK's RewardedVideoAd: a loaded video shows as a plain dialog; dismissing it counts as watched.
package com.google.android.gms.ads.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) { this.context = context; }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    /**
     * Here loading completes at once and calls onRewardedVideoAdLoaded during the call, unlike the
     * SDK, which fetches the ad in the background and reports later.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        new AlertDialog.Builder(context).setMessage("Rewarded video").setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                listener.onRewarded(new RewardItem() {});
                listener.onRewardedVideoAdClosed();
            }
        }).show();
    }

    public void destroy(Context context) { listener = null; loaded = false; }
}
