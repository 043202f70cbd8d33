// Stand-in for the ad SDK's AdView: a loaded banner is a plain placeholder, as high as its size, with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    // Nothing is fetched, so the unit id is not used.
    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {
        setHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 193, 7));
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void destroy() { setText(null); }
}
