// Stand-in for the ad SDK's InterstitialAd: a loaded ad shows as a plain dialog; dismissing it closes the ad.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    // Nothing is fetched, so the unit id is not used.
    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) { loaded = true; }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Ad").setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) { listener.onAdClosed(); }
        }).show();
    }
}
