/*
 * Stand-in for the ads SDK's AdListener (an ad service, so no ad network is reached here): the
 * callbacks under the names that AdMgrAdMobGMS overrides. The stand-in loads no ads, so it only
 * calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
