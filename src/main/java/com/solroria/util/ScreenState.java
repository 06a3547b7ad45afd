package com.solroria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple class that keeps track of whether the device screen is on or off.
 * 
 */
public class ScreenState extends BroadcastReceiver {

    /**
     * Returns true if the device screen is currently on.
     * 
     * @return true if screen is on
     */
    
    public final boolean isScreenOn() {
        return screenOn.get();
    }

    /**
     * This method is called by the system when the device screen is
     * turned on or off.
     * 
     * @param context the context in which the receiver is running
     * @param intent the intent being received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen on counts as off; the filter only delivers these two.
        screenOn.set(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
    }

    /**
     * Register to receive intents when the device becomes active or times-out.
     * 
     * @param context the context to use for registering the receiver
     */
    public final void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        // Set before the state query, so unregister still works if that query throws.
        registered = true;
        // SDK is a string, so it is parsed. Below level 7 the isScreenOn lookup is skipped and the
        // value stays as it was until the first broadcast.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            PowerManager powerManager=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
            try {
                Method method = powerManager.getClass().getMethod("isScreenOn");
                screenOn.set(((Boolean)method.invoke(powerManager)).booleanValue());
            } catch (Exception e) {
                // should not really happen
                LogFiles.logException(e);
            }
        }
    }
    
    
    /**
     * Unregister to stop receiving intents when the device becomes active or
     * times-out.
     * 
     * @param context the context which was used to register the receiver
     */
    public final void unregister(Context context) {
        // Skips the call when never registered or already unregistered, so calling twice is
        // harmless.
        if (registered) {
            try {
                context.unregisterReceiver(this);
                registered = false;
            } catch (IllegalArgumentException e) {
                // Should not happen
                LogFiles.logException(e);
            }
        }
    }

    /**
     * Starts as on, so isScreenOn reports on until a broadcast arrives or the query in register
     * succeeds. AtomicBoolean makes each set visible to readers on any thread.
     */
    private final AtomicBoolean screenOn = new AtomicBoolean(true);
    private boolean registered = false;
}
