/*
 * An AdProvider that shows nothing: createAdView returns null and the lifecycle calls do nothing.
 * AppConfig returns it when ads are off or the ad class can't be loaded.
 */
package com.solroria.util;

import android.app.Activity;
import android.view.View;

public final class NoAdProvider implements AdProvider {

    @Override
    public final View createAdView(Activity activity) {
        return null;
    }

    @Override
    public final void loadAd(View adViewObject) {
    }

    @Override
    public final void pauseAd(View adViewObject) {
    }

    @Override
    public final void resumeAd(View adViewObject) {
    }

    @Override
    public final void destroyAd(View adViewObject) {
    }

}
