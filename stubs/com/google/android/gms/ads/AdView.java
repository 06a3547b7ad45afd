/*
 * Stand-in for the ads SDK's AdView (the SDK is not served, and no ad network is reached here): a
 * plain placeholder that says it is an ad and shows whether it is paused (a()), running (b()) or
 * destroyed (c()). Loading tells the listener that no ad came (error code 3, no fill).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        if (adListener != null) {
            adListener.onAdFailedToLoad(3);
        }
    }

    /** pause */
    public void a() {
        setText("Ad (paused)");
    }

    /** resume */
    public void b() {
        setText("Ad");
    }

    /** destroy */
    public void c() {
        setText("");
        adListener = null;
    }
}
