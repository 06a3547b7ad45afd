package com.solroria.util.app;

import android.app.Service;
import android.content.Intent;



/**
 * Abstract base class for services.
 * <p>
 * Provides broadcast ids for the data recording started/stopped broadcasts.
 * <p>
 * Inheriting classes need to implement the onBind method.
 */
abstract public class ServiceBase extends Service {
    
    /**
     * Built from the application name with spaces removed, e.g. "My App" gives
     * "com.solroria.MyApp.UsageDataServiceStarted". Senders and receivers must both use these constants
     * to match.
     */
    public static final String USAGE_STARTED_ACTION = "com.solroria." 
            + AppInfo.getAppName().replaceAll(" ", "") + ".UsageDataServiceStarted";

    public static final String USAGE_STOPPED_ACTION = "com.solroria." 
            + AppInfo.getAppName().replaceAll(" ", "") + ".UsageDataServiceStopped";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
}
