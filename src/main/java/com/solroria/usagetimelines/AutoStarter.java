/*
 * Receives a broadcast and starts the data service only when the start-at-system-start preference
 * is on; any failure is reported to the crash reporter instead of being thrown.
 */
package com.solroria.usagetimelines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroria.crash.CrashReporter;

public class AutoStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            CrashReporter.init(context);
            if (PreferenceFragment.isStartAtSystemStart(context)) {
                DataService.start(context);
            }
        } catch (Throwable e) {
            CrashReporter.reportException(context, e);
        }
    }

}
