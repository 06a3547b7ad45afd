package com.solroria.util;

import android.app.Activity;
import android.view.View;

/**
 * Creates and drives the ad view of an activity. AppConfig.getAdProvider chooses the provider.
 */
public interface AdProvider {

    View createAdView(Activity activity);

    void loadAd(View adView);

    void pauseAd(View adView);

    void resumeAd(View adView);

    void destroyAd(View adView);
}
