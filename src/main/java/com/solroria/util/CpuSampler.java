/*
 * Keeps the public flag active equal to "started and screen on". start sets started, registers the
 * screen receiver and reads the current screen state; each received broadcast recomputes the flag;
 * stop clears both and unregisters.
 */
package com.solroria.util;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tells whether sampling should go on: active while started and the screen is on.
 */
public final class CpuSampler {

    public final AtomicBoolean active = new AtomicBoolean(false);

    private volatile boolean started = false;

    private final ScreenState screenState = new ScreenState() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            active.set(started && isScreenOn());
        }
    };

    public void start(Context context) {
        started = true;
        screenState.register(context);
        active.set(screenState.isScreenOn());
    }

    public void stop(Context context) {
        started = false;
        active.set(false);
        screenState.unregister(context);
    }
}
