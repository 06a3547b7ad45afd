package com.google.android.gms.common;

import android.content.Context;

/**
 * Test double of Play Services' availability check, which TemplateUtils reaches by reflection:
 * Play Services are present, and their licence text holds a dollar sign and a backslash.
 */
public class GoogleApiAvailability {

    public static final String LICENSE_TEXT = "Licences: see $ANDROID_HOME\\licenses";

    public static GoogleApiAvailability getInstance() {
        return new GoogleApiAvailability();
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return LICENSE_TEXT;
    }
}
