package com.solroria.util.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Abstract base class for activities that monitor the state of the data
 * recording service, and respond to changes by updating view and other
 * resources.
 */
public abstract class ActivityStartStop extends ActivityBase {

    @Override
    protected void onStart() {
        super.onStart();
        // Monitor usage change (record on/off) so content can be updated
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceBase.USAGE_STARTED_ACTION);
        filter.addAction(ServiceBase.USAGE_STOPPED_ACTION);
        // Paired with onStop, so the receiver is only registered while the activity is started.
        // Broadcasts sent while it is stopped are missed.
        registerReceiver(usageReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(usageReceiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume to catch state changes whose broadcasts arrived while the
        // activity was stopped.
        updateUsageState();
    }
    
    /**
     * Override for activity specific actions at if data recording state is reported
     * to be changed
     */
    protected abstract void updateUsageState();

    private final BroadcastReceiver usageReceiver = 
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateUsageState();
                }
            };
}
