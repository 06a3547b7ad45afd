package com.solroria.util;

import android.os.Build;

public final class LockscreenSupport {

    /**
     * Notifications can be hidden on the lock screen from Lollipop on.
     */
    public static boolean isAvailable() {
        return isAtLeastLollipop();
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
