/*
 * Stand-in for the ads SDK's AdSize (an ad service, so no ad network is reached here): only the
 * size that AdMgrAdMobGMS uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize g = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
