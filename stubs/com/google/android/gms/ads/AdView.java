/*
 * Stand-in for the ads SDK's AdView (an ad service, so no ad network is reached here): a plain
 * placeholder that says it is an ad and shows whether it is paused, running or destroyed. Loading
 * tells the listener that no ad came (error code 3, no fill).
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

    public void pause() {
        setText("Ad (paused)");
    }

    public void resume() {
        setText("Ad");
    }

    public void destroy() {
        setText("");
        adListener = null;
    }
}
