/*
 * Supplies banner ads through the AdProvider interface. createAdView builds an AdView with the
 * unit id taken from AppConfig, loadAd issues a request, and pause, resume and destroy forward the
 * view's lifecycle. Each of these calls ignores any view that is not an AdView, so a null view
 * from NoAdProvider passes through without effect. AppConfig creates this class by name through
 * its implicit no-argument constructor.
 */
package com.solroria.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMgrAdMobGMS implements AdProvider {

    @Override
    public final View createAdView(Activity activity) {
        final AdSize adSize = AdSize.g;
        final AdView adView = new AdView(activity);
		adView.setAdSize(adSize);
		// The id comes from the "AdMobPublisherId" key of the cfg.properties asset.
		adView.setAdUnitId(AppConfig.getProperty("AdMobPublisherId"));
        adView.setAdListener(new AdListener() {

            private final Handler handler = new Handler();
            long timestamp = 0;

            @Override
            public final void a() {
            }

            @Override
            public final void b() {
            }

            @Override
            public final void c() {
            }

            @Override
            public final void d() {
            	timestamp = 0;
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

        });
        
        return adView;
    }

    @Override
    public final void loadAd(View adViewObject) {
        if (adViewObject instanceof AdView) {
            AdView adView = (AdView) adViewObject;

            AdRequest.Builder reqBuilder = new AdRequest.Builder();
            // AdTest defaults to true when the key is absent, so these test devices are registered
            // unless cfg.properties sets AdTest to false.
            if (AppConfig.isAdTest()) {
                reqBuilder
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("6E7F579110B68F45354539D575412667")
                        .addTestDevice("CFFE94B584F9A84546B36AF3DC195DF1")
                        .addTestDevice("A03749698596590B7AFCF760B3C15AED")
                        .addTestDevice("930D0B1BB05A3EFBF0ABE65D15A3471C")
                        .addTestDevice("1F09907F977D2B7776DB6004C82289EA")
                        .addTestDevice("0C98B55001B62EF608A4B441CC068AC0")
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        ;
            }

                // The request is sent whether or not test devices were added.
                adView.loadAd(reqBuilder.build());
        }
    }

    @Override
    public final void pauseAd(View adViewObject) {
        if (adViewObject instanceof AdView) {
            ((AdView) adViewObject).pause();
        }
    }

    @Override
    public final void resumeAd(View adViewObject) {
        if (adViewObject instanceof AdView) {
            ((AdView) adViewObject).resume();
        }
    }

    @Override
    public final void destroyAd(View adViewObject) {
        if (adViewObject instanceof AdView) {
            ((AdView) adViewObject).destroy();
        }
    }

}
